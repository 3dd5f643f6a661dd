/*
 * Obtains remote chat, SMS-parse chat, vision chat, embedding and reranking interfaces from an
 * algorithm pool returned by FlymeAlgorithmPoolClient, and caches each in its own field. The pool
 * loads each one by a fixed algorithm name, and the returned binder is wrapped with the matching
 * Stub.asInterface. Every getter has two modes. With a fetcher, it looks up or loads the interface
 * on the caller's thread or on a new thread, then reports through onGet or onError. Without a
 * fetcher, it returns the cache, loads synchronously when async is false, and otherwise returns
 * null. release frees each named algorithm in the pool before dropping the local references.
 */
package com.alnovia.ai.edge.component.model

import android.content.Context

import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.core.aiservice.FlymeAlgorithmPoolClient
import com.meizu.aiservice.algorithm.chat.IChat
import com.meizu.aiservice.algorithm.embedding.IEmbedding
import com.meizu.aiservice.algorithm.reranking.IReranking
import com.meizu.aiservice.args.LoadParamBundle

/**
 * Holds one cached binder per kind, chat, SMS and vision each in its own slot, until releaseBinder
 * clears them.
 */
class FlymeAiModelProvider(val context: Context) : IAiModelProvider {
    private val TAG = "FlymeAiServiceProvider"

    override fun getIChat(async: Boolean, fetcher: IAiModelProvider.IFetcher<IChat?>?): IChat? {
        // With a fetcher, the result arrives only through its callbacks, and the method itself
        // always ends at the final return null, even on a cache hit.
        if (null != fetcher) {
            doAsyncOrNot(async) {
                val iChat: IChat? = mIChat
                if (null == iChat) {
                    // The pool is fetched here only to tell a bind failure apart from a load
                    // failure; loadChat fetches it again before loading.
                    if (null == FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(context)) {
                        fetcher.onError("bindService failed")
                        return@doAsyncOrNot
                    }
                    mIChat = loadChat("chat")
                } else {
                    mIChat = iChat
                }
                // Checked after the load, so a null from loadChat, including one caused by a
                // caught exception, reaches onError instead of onGet.
                if (null == mIChat) {
                    fetcher.onError("loadAlgorithm failed")
                    return@doAsyncOrNot
                }
                fetcher.onGet(mIChat!!)
            }
        } else {
            // Without a fetcher, a cached chat is returned in either mode. On a miss, async=false
            // loads on the calling thread and caches the result, even a null one, while async=true
            // returns null and starts no load.
            val iChat: IChat? = mIChat
            if (null != iChat) {
                return iChat
            }
            if (async.not()) {
                mIChat = loadChat("chat")
                return mIChat
            }
        }
        return null
    }

    /**
     * Same flow as getIChat but loads and caches "chat-smsparse".
     */
    override fun getSMSIChat(
        async: Boolean,
        fetcher: IAiModelProvider.IFetcher<IChat?>?
    ): IChat? {
        if (null != fetcher) {
            doAsyncOrNot(async) {
                val iChat: IChat? = mISMSChat
                if (null == iChat) {
                    if (null == FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(context)) {
                        fetcher.onError("bindService failed")
                        return@doAsyncOrNot
                    }
                    // Cached only in mISMSChat, so a loaded plain chat is never handed out here,
                    // nor this one by getIChat.
                    mISMSChat = loadChat("chat-smsparse")
                } else {
                    mISMSChat = iChat
                }
                if (null == mISMSChat) {
                    fetcher.onError("loadAlgorithm failed")
                    return@doAsyncOrNot
                }
                fetcher.onGet(mISMSChat!!)
            }
        } else {
            val iChat: IChat? = mISMSChat
            if (null != iChat) {
                return iChat
            }
            if (async.not()) {
                mISMSChat = loadChat("chat-smsparse")
                return mISMSChat
            }
        }
        return null
    }

    /**
     * Same flow as getIChat but loads and caches "chat-vision".
     */
    override fun getVLMIChat(async: Boolean, fetcher: IAiModelProvider.IFetcher<IChat?>?): IChat? {
        if (null != fetcher) {
            doAsyncOrNot(async) {
                val iChat: IChat? = mIVLMChat
                if (null == iChat) {
                    if (null == FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(context)) {
                        fetcher.onError("bindService failed")
                        return@doAsyncOrNot
                    }
                    // Cached only in mIVLMChat, separate from the plain and SMS chat slots.
                    mIVLMChat = loadChat("chat-vision")
                } else {
                    mIVLMChat = iChat
                }
                if (null == mIVLMChat) {
                    fetcher.onError("loadAlgorithm failed")
                    return@doAsyncOrNot
                }
                fetcher.onGet(mIVLMChat!!)
            }
        } else {
            val iChat: IChat? = mIVLMChat
            if (null != iChat) {
                return iChat
            }
            if (async.not()) {
                mIVLMChat = loadChat("chat-vision")
                return mIVLMChat
            }
        }
        return null
    }

    /**
     * Same two modes as getIChat, using loadEmbedding and the mIEmbedding slot; a cache hit
     * without a fetcher is also logged.
     */
    override fun getIEmbedding(async: Boolean, fetcher: IAiModelProvider.IFetcher<IEmbedding?>?): IEmbedding? {
        if (null != fetcher) {
            doAsyncOrNot(async) {
                val iEmbedding: IEmbedding? = mIEmbedding
                if (null == iEmbedding) {
                    if (null == FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(context)) {
                        fetcher.onError("bindService failed")
                        return@doAsyncOrNot
                    }
                    mIEmbedding = loadEmbedding()
                } else {
                    mIEmbedding = iEmbedding
                }
                if (null == mIEmbedding) {
                    fetcher.onError("loadAlgorithm failed")
                    return@doAsyncOrNot
                }
                fetcher.onGet(mIEmbedding!!)
            }
        } else {
            val iEmbedding: IEmbedding? = mIEmbedding
            if (null != iEmbedding) {
                LogUtils.d(TAG, "getIEmbedding: use the cache. mIEmbedding = $iEmbedding ")
                return mIEmbedding
            }
            if (async.not()) {
                mIEmbedding = loadEmbedding()
                return mIEmbedding
            }
        }
        return null
    }

    /**
     * Same two modes as getIChat, using loadReranking and the mIReranking slot.
     */
    override fun getIReranking(
        async: Boolean,
        fetcher: IAiModelProvider.IFetcher<IReranking?>?
    ): IReranking? {
        if (null != fetcher) {
            doAsyncOrNot(async) {
                val iReranking: IReranking? = mIReranking
                if (null == iReranking) {
                    if (null == FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(context)) {
                        fetcher.onError("bindService failed")
                        return@doAsyncOrNot
                    }
                    mIReranking = loadReranking()
                } else {
                    mIReranking = iReranking
                }
                if (null == mIReranking) {
                    fetcher.onError("loadAlgorithm failed")
                    return@doAsyncOrNot
                }

                fetcher.onGet(mIReranking!!)
            }
        } else {
            val iReranking: IReranking? = mIReranking
            if (null != iReranking) {
                LogUtils.d(TAG, "getIReranking: use the cache. mIReranking = $iReranking ")
                return mIReranking
            }
            if (async.not()) {
                mIReranking = loadReranking()
                return mIReranking
            }
        }
        return null
    }


    // Runs the action on a new thread when async is true, else on the calling thread.
    fun doAsyncOrNot(async: Boolean, action: () -> Unit) {
        // The new thread is not joined, so with async true the caller continues and the getter
        // returns before the fetcher is called.
        if (async) Thread { action() }.start() else action()
    }


    /**
     * One slot per algorithm; null means not yet loaded, a failed load, or cleared by
     * releaseBinder. These plain vars are read and written from whichever thread doAsyncOrNot runs
     * on.
     */
    private var mIEmbedding: IEmbedding? = null
    private var mIReranking: IReranking? = null
    private var mIChat: IChat? = null
    private var mISMSChat: IChat? = null
    private var mIVLMChat: IChat? = null


    /**
     * Asks the pool to load the named algorithm with init strategy 0 and wraps the returned binder
     * as IChat. It returns null when the pool is unavailable, when no binder comes back, or when
     * any exception is thrown.
     */
    fun loadChat(algorithm: String): IChat? {
        var filter: IChat? = null
        try {
            LogUtils.i(TAG, "loadChat: algorithm = $algorithm")
            // The chained ?.let calls leave filter null, without throwing, when either the pool or
            // the binder is null.
            FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(context)?.let { iAlgorithmPool ->
                filter =
                    iAlgorithmPool.loadAlgorithmWith(algorithm,
                        LoadParamBundle().setInitStrategy(0).bundle)
                        ?.let { binder -> IChat.Stub.asInterface(binder) }
            }
            // Reading maxTokenLimit goes through the wrapped interface; if it throws, the catch
            // returns null and discards an interface that was already obtained.
            filter?.let {
                LogUtils.i(TAG, "loadChat: chatBinder = $it")
                LogUtils.i(TAG, "loadChat: MAX_TOKEN_LIMIT = ${it.maxTokenLimit}")
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "loadChat($algorithm) catch_Exception", e)
            return null
        }
        return filter
    }

    /**
     * Same steps as loadChat with the fixed name "embedding" and the IEmbedding wrapper.
     */
    fun loadEmbedding(): IEmbedding? {
        var filter: IEmbedding? = null
        try {
            LogUtils.i(TAG, "loadEmbedding: start")
            FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(context)?.let { iAlgorithmPool ->
                filter =
                    iAlgorithmPool.loadAlgorithmWith("embedding",
                        LoadParamBundle().setInitStrategy(0).bundle)
                        ?.let { binder -> IEmbedding.Stub.asInterface(binder) }
            }
            filter?.let {
                LogUtils.i(TAG, "loadEmbedding: end. embeddingBinder = $it")
                LogUtils.i(TAG, "loadEmbedding: MAX_TOKEN_LIMIT = ${it.maxTokenLimit}")
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "loadEmbedding() catch_Exception", e)
            return null
        }
        return filter
    }

    /**
     * Same steps as loadChat with the fixed name "reranking" and the IReranking wrapper.
     */
    fun loadReranking(): IReranking? {
        var filter: IReranking? = null
        try {
            LogUtils.i(TAG, "loadReranking: start")
            FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(context)?.let { iAlgorithmPool ->
                filter =
                    iAlgorithmPool.loadAlgorithmWith("reranking",
                        LoadParamBundle().setInitStrategy(0).bundle)
                        ?.let { binder -> IReranking.Stub.asInterface(binder) }
            }
            filter?.let {
                LogUtils.i(TAG, "loadReranking: end. rerankingBinder = $it")
                LogUtils.i(TAG, "loadReranking: MAX_TOKEN_LIMIT = ${it.maxTokenLimit}")
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "loadReranking() catch_Exception", e)
            return null
        }
        return filter
    }


    /**
     * Frees every algorithm name in the pool first, then drops the local references. Each
     * releaseModel catches its own exception, so one failing name does not stop the others or
     * releaseBinder.
     */
    fun release() {
        releaseEembedding()
        releaseReranking()
        releaseChatModel()
        releaseBinder()
    }

    /**
     * Clears only the local cache; algorithms loaded in the pool stay loaded, and the next getter
     * calls loadAlgorithmWith again.
     */
    fun releaseBinder() {
        LogUtils.d(TAG, "releaseBinder()")
        mIEmbedding = null
        mIReranking = null
        mIChat = null
        mISMSChat = null
        mIVLMChat = null
    }

    /**
     * All three chat names are released, one for each chat slot.
     */
    fun releaseChatModel() {
        releaseModel("chat")
        releaseModel("chat-vision")
        releaseModel("chat-smsparse")
    }

    fun releaseEembedding() {
        // The name must match the one passed to loadAlgorithmWith in loadEmbedding, or nothing is
        // released.
        releaseModel("embedding")
    }

    fun releaseReranking() {
        // Matches the name used by loadReranking.
        releaseModel("reranking")
    }

    /**
     * When the pool cannot be fetched, the ?. skips the call without any log of failure. Thrown
     * exceptions are logged and swallowed, so callers never see a release error.
     */
    private fun releaseModel(algorithm: String) {
        try {
            LogUtils.d(TAG, "IAlgorithmPool?.releaseAlgorithm(algorithm = $algorithm)")
            FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(context)
                ?.releaseAlgorithm(algorithm, null)
        } catch (e: Exception) {
            LogUtils.e(TAG, "IAlgorithmPool?.releaseAlgorithm(algorithm = $algorithm). catch_Exception", e)
        }
    }
}
