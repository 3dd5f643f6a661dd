/*
 * Manages the SDK's lifecycle around a remote algorithm pool service. init records the
 * capabilities the config asks for in mUseResourceAlgorithms. It then checks, on an IO coroutine,
 * the connection, device support, CTA consent, resources and model loading, and rewrites each
 * capability's status code as it goes. updateCallBack groups those codes and reports them on the
 * main thread, and the ready queries read the same map. The download, pause, cancel and
 * update-check methods walk that map too, sharing the name overrides kept by
 * startDownLoadResource, while ServiceConnectionListener moves the shared code field and releases
 * any thread blocked on mCountDownLatch.
 */
package com.alnovia.ai.edge.component

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import androidx.annotation.WorkerThread
import com.alnovia.ai.edge.component.chat.AssistantImpl
import com.alnovia.ai.edge.component.chat.IAssistant
import com.alnovia.ai.edge.component.config.AIEdgeConfig
import com.alnovia.ai.edge.component.embedding.FlymeEmbeddingStore
import com.alnovia.ai.edge.component.flymellm.LLMRouter
import com.alnovia.ai.edge.component.knowledgebase.IKnowledgeBase
import com.alnovia.ai.edge.component.knowledgebase.constants.InitStatus
import com.alnovia.ai.edge.component.knowledgebase.impl.KnowledgeBaseImpl
import com.alnovia.ai.edge.component.model.FlymeAiModelProvider
import com.alnovia.ai.edge.component.model.ModelManager
import com.alnovia.ai.edge.component.utils.LogUtils
import com.alnovia.ai.edge.core.aiservice.FlymeAlgorithmPoolClient
import com.meizu.aiservice.api.IAlgorithmPool
import com.meizu.aiservice.api.IAlgorithmService
import com.meizu.aiservice.api.callback.IBoolCallback
import com.meizu.aiservice.api.download.IDownloadCallback
import com.meizu.aiservice.download.ModelDownloaderBundle
import com.meizu.aiservice.download.RemoteModel
import com.meizu.aiservice.download.RemoteModelBundle
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The object keeps a Context in a static field; init only ever stores the application context
 * there.
 */
@SuppressLint("StaticFieldLeak")
object AIEdge {

  private const val TAG = "AIEdge"
  /**
   * Set by init and passed to every pool fetch; isAllModelLoadFail dereferences it with !!, so
   * init must run before any model loading.
   */
  private var mContext: Context? = null
  private var mAiEdgeConfig: AIEdgeConfig? = null
  private var mFlymeAiModelProvider: FlymeAiModelProvider? = null

  /**
   * Capability key to InitStatus code, filled by resetResourceAlgorithms in the order embedding,
   * reranking, chat, chat-vision, chat-smsparse; the init checks rewrite entries step by step and
   * the callbacks and ready queries read the final codes.
   */
  internal val mUseResourceAlgorithms: MutableMap<String, Int> =
      LinkedHashMap<String, Int>()  // 需要使用的能力实际状态
  internal var mOnInitListener: OnInitListener? = null

  /**
   * Replaced on each CTA check; the connection listener counts it down so a blocked check can
   * finish when the service goes away.
   */
  internal var mCountDownLatch: CountDownLatch? = null

  /**
   * Whole-SDK status kept apart from the per-capability map: init resets it to
   * RESOURCE_INIT_START, sets AI_SERVICE_DISCONNECTED when no pool is available, and the
   * connection listener flips it between disconnected and reconnected.
   */
  var code = InitStatus.RESOURCE_INIT_START.code // 默认初始化单元，方便后续判断初始化状态

  /**
   * Capability key to the model name used for downloads; written by startDownLoadResource and read
   * by pause and cancel so all three address the same downloader, and null means every key names
   * itself.
   */
  private var mDownLoadAlgorithmNames: Map<String, String>? = HashMap()

  /**
   * Returns the shared AssistantImpl instance whether or not init loaded a chat model; isLLMReady
   * tells whether one did.
   */
  @JvmStatic
  val assistant: IAssistant
    get() = AssistantImpl.getInstance()

  @JvmStatic
  val config: AIEdgeConfig?
    get() = mAiEdgeConfig

  @JvmStatic
  val flymeAiModelProvider: FlymeAiModelProvider?
    get() = mFlymeAiModelProvider

  /**
   * Calls fetchIAlgorithmPool on every read instead of caching, so the result follows the current
   * connection and may be null.
   */
  @JvmStatic
  val iAlgorithmPool: IAlgorithmPool?
    get() = FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(mContext)

  @JvmStatic
  val knowledgeBase: IKnowledgeBase
    get() = KnowledgeBaseImpl

  val context: Context?
    get() = mContext

  /**
   * Same as the two-argument form with no overrides, which also clears any overrides a previous
   * call stored.
   */
  @JvmStatic
  fun startDownLoadResource(callback: IDownloadCallback.Stub) {
    startDownLoadResource(null, callback)
  }

  /**
   * Runs on an IO coroutine and returns at once. For each capability whose checkUpdate(false)
   * returns 1 it builds a downloader for the resolved model name, registers callback under the
   * capability key and starts it; any other result, including a missing pool, skips that key, and
   * an exception stops the remaining keys.
   */
  @JvmStatic
  fun startDownLoadResource(map: Map<String, String>?, callback: IDownloadCallback.Stub) {
    CoroutineScope(Dispatchers.IO).launch {
      try {
        LogUtils.d(TAG,
            "startDownLoadResource() map = $map, mUseResourceAlgorithms = $mUseResourceAlgorithms")
        // Stored before the loop so later pause and cancel calls resolve names the same way; with
        // map {chat=m1}, key chat downloads model m1 while embedding, absent from the map,
        // downloads embedding.
        mDownLoadAlgorithmNames = map
        for (entry in mUseResourceAlgorithms.entries) {
          val checkUpdate = FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(mContext)
              ?.getModelManager(entry.key)?.checkUpdate(false)
          LogUtils.d(TAG, "startDownLoadResource() " + entry.key + ", checkUpdate = " + checkUpdate)
          if (checkUpdate == 1) {
            // 有更新
            val algorithmName = if (
                mDownLoadAlgorithmNames?.containsKey(entry.key) ?: false) {
              // 下载名称字段中，有这个字段用下载名称的key，否则用内部提供的
              mDownLoadAlgorithmNames?.get(entry.key)
            } else {
              entry.key
            }
            val bundle = ModelDownloaderBundle().setModelName(algorithmName)
            val downloader =
                FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(mContext)
                    ?.getModelManager(entry.key)?.getDownloader(bundle.bundle)
            // Registered under the capability key, which pause and cancel later use to unregister
            // it.
            downloader?.registerCallback(entry.key, callback)
            downloader?.start(null)
          }
        }
      } catch (exception: Exception) {
        LogUtils.e(TAG, "startDownLoadResource() catch_Exception", exception)
      }
    }
  }

  /**
   * Fetches the pool on IO and discards the result, so the call only affects the client's
   * connection state.
   */
  @JvmStatic
  fun bindService() {
    LogUtils.d(TAG, "bindService()")
    CoroutineScope(Dispatchers.IO).launch {
      FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(mContext)
    }
  }

  /**
   * Runs on IO; rebuilds each downloader exactly as startDownLoadResource does, then cancels and
   * unregisters it only when its status is 4 or lower, while a null status from a missing pool or
   * downloader skips that key and an exception ends the loop.
   */
  @JvmStatic
  fun cancelDownLoadResource() {
    CoroutineScope(Dispatchers.IO).launch {
      try {
        LogUtils.d(TAG,
            "cancelDownLoadResource() mDownLoadAlgorithmNames = $mDownLoadAlgorithmNames, mUseResourceAlgorithms = $mUseResourceAlgorithms")
        for (entry in mUseResourceAlgorithms.entries) {
          val algorithmName = if (
              mDownLoadAlgorithmNames?.containsKey(entry.key) ?: false) {
            // 下载名称字段中，有这个字段用下载名称的key，否则用内部提供的
            mDownLoadAlgorithmNames?.get(entry.key)
          } else {
            entry.key
          }
          val bundle = ModelDownloaderBundle().setModelName(algorithmName)
          val downloader =
              FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(mContext)
                  ?.getModelManager(entry.key)?.getDownloader(bundle.bundle)
          val status = downloader?.status
          LogUtils.d(TAG, "cancelDownLoadResource() " + entry.key + ", status = " + status)
          if (status == null) {
            // 错误
            continue
          }
          // Statuses above 4 are left alone here; pause uses the tighter limit of 3.
          if (status <= 4) {
            downloader.cancel(null)
            downloader.unregisterCallback(entry.key)
          }
        }
      } catch (exception: Exception) {
        LogUtils.e(TAG, "cancelDownLoadResource() catch_Exception", exception)
      }
    }
  }

  /**
   * 检查联网更新
   */
  @JvmStatic
  fun checkResourceUpdate(onResourceUpdateListener: OnResourceUpdateListener?) {
    // Runs on IO and always ends with one listener call on the main thread. Only a
    // checkUpdate(true) result of 2 marks an update, unlike the value 1 that startDownLoadResource
    // tests with checkUpdate(false). Exceptions are caught per key, so if every check fails the
    // listener gets false and an empty list.
    CoroutineScope(Dispatchers.IO).launch {
      val remoteModels = ArrayList<RemoteModel>()
      var hasNewVersion = false
      for (entry in mUseResourceAlgorithms.entries) {
        try {
          val checkUpdate = FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(mContext)
              ?.getModelManager(entry.key)?.checkUpdate(true)
          LogUtils.d(TAG,
              "checkResourceUpdate() " + entry + ", checkUpdate = " + checkUpdate)
          if (checkUpdate == null) {
            // 错误
            continue
          }
          if (checkUpdate == 2) {  // 有更新
            hasNewVersion = true
            val update = FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(mContext)
                ?.getModelManager(entry.key)?.getUpdate(true, true)
            // RemoteModelBundle unwraps the getUpdate result; models from several capabilities
            // accumulate in one list.
            remoteModels.addAll(RemoteModelBundle(update).models)
          } else {
            // 无更新
            continue
          }
        } catch (e: Exception) {
          LogUtils.e(TAG, "checkResourceUpdate catch_Exception", e)
        }
      }
      LogUtils.d(TAG,
          "hasNewVersion = $hasNewVersion, remoteModels = $remoteModels")
      withContext(Dispatchers.Main) {
        onResourceUpdateListener?.onResourceUpdate(hasNewVersion, remoteModels)
      }
    }
  }

  /**
   * 初始化SDK、判断资源是否下载、模型是否加载成功，等。
   */
  @JvmStatic
  @SuppressLint("ObsoleteSdkInt")
  fun init(
      context: Context,
      aiEdgeConfig: AIEdgeConfig,
      onInitListener: OnInitListener?
  ) {
    // Steps run in order and each failure ends init: remote-only chat routing reports at once, a
    // service version below 30000000 or a missing package reports the version error, then the IO
    // coroutine checks connection, support, CTA, resources and model loading. The version and CTA
    // errors call onError directly with a null list; every other outcome goes through
    // updateCallBack.
    LogUtils.d(TAG, "init(): aiEdgeConfig = $aiEdgeConfig")
    mOnInitListener = onInitListener
    code = InitStatus.RESOURCE_INIT_START.code
    // Only the application context is kept, so the object never holds the caller's Activity or
    // Service.
    mContext = context.applicationContext
    mAiEdgeConfig = aiEdgeConfig

    // Rebuilds the map from the new config before any check writes to it, so a second init starts
    // every capability again from RESOURCE_INIT_START.
    resetResourceAlgorithms()
    // 给 AssistantImpl 初始化 context
    AssistantImpl.getInstance().initContext(mContext)

    // Example: config asks only for chat and routing prefers remote, so chat is marked
    // DEVICE_NOT_SUPPORT and the listener gets onError(DEVICE_NOT_SUPPORT, ..., [chat]) without
    // the service being contacted.
    if (isOnlyUseRemoteLLM()) {
      LogUtils.d(TAG, "onlyUseRemoteLLM")
      updateCallBack()
      return
    }

    // 判断AIService版本号是否满足最低要求
    try {
      // getPackageInfo throws when the package is absent; that case lands in the catch below and
      // reports the same version error.
      val versionCode =
          context.packageManager.getPackageInfo(IAlgorithmService.PACKAGE_NAME, 0).versionCode
      if (versionCode < 30000000) {
        LogUtils.d(TAG, "AIService version code is not support:versionCode = $versionCode")
        onInitListener?.onError(InitStatus.AI_SERVICE_VERSION_CODE_NOT_SUPPORT.code,
            InitStatus.AI_SERVICE_VERSION_CODE_NOT_SUPPORT.description,
            null)
        return
      }
    } catch (exception: Exception) {
      LogUtils.e(TAG, "packageManager.getPackageInfo() catch_Exception", exception)
      onInitListener?.onError(InitStatus.AI_SERVICE_VERSION_CODE_NOT_SUPPORT.code,
          InitStatus.AI_SERVICE_VERSION_CODE_NOT_SUPPORT.description,
          null)
      return
    }
    CoroutineScope(Dispatchers.IO).launch {
      // Registered before the first fetch so disconnects during the rest of init, including a
      // blocked CTA check, reach the listener.
      FlymeAlgorithmPoolClient.INSTANCE.registerListener(ServiceConnectionListener)
      // 拿到 实例
      LogUtils.d(TAG, "init(): fetchIAlgorithmPool()")
      val iAlgorithmPool = FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(mContext)
      LogUtils.d(TAG, "init(): fetchIAlgorithmPool() iAlgorithmPool= $iAlgorithmPool")
      // With no pool nothing else can be checked; keys still at RESOURCE_INIT_START fall in no
      // group of updateCallBack, so for them the caller learns the outcome only through code.
      if (iAlgorithmPool == null) {
        code = InitStatus.AI_SERVICE_DISCONNECTED.code
        updateCallBack()
        return@launch
      }

      // 判断设备能力是否支持
      if (isAllAlgorithmsNotSupport()) {
        updateCallBack()
        return@launch
      }

      // 判断CTA是否允许使用AIService的能力
      if (!isCTAAllowed()) { // 只管AIService的能力使用，与模型无关
        LogUtils.d(TAG, "mOnInitListener.onError(). CTA_NOT_ALLOW")
        if (mOnInitListener != null) {
          mOnInitListener!!.onError(InitStatus.CTA_NOT_ALLOW.code,
              InitStatus.CTA_NOT_ALLOW.description, null)
        }
        return@launch
      }

      // 判断目标能力下的模型资源是否下载好，再加载模型
      if (isAllResourceNotReady() || isAllModelLoadFail()) {
        updateCallBack()
        return@launch
      }

      // embedding
      if (mUseResourceAlgorithms.containsKey("embedding")
          && mUseResourceAlgorithms["embedding"] == InitStatus.RESOURCE_INIT_SUCCESS.code) {
        KnowledgeBaseImpl.init(context)
      }
      // chat
      if (mUseResourceAlgorithms.containsKey("chat")
          && mUseResourceAlgorithms["chat"] == InitStatus.RESOURCE_INIT_SUCCESS.code) {
        AssistantImpl.getInstance().init(context)
        updateCallBack()
        return@launch
      }
      if (mUseResourceAlgorithms.containsKey("chat-vision")
          && mUseResourceAlgorithms["chat-vision"] == InitStatus.RESOURCE_INIT_SUCCESS.code) {
        AssistantImpl.getInstance().init(context)
        updateCallBack()
        return@launch
      }
      if (mUseResourceAlgorithms.containsKey("chat-smsparse")
          && mUseResourceAlgorithms["chat-smsparse"] == InitStatus.RESOURCE_INIT_SUCCESS.code) {
        AssistantImpl.getInstance().init(context)
      }

      updateCallBack()
    }
  }

  /**
   * Maps the pool's checkResources code to a flag: 0, 3, 4 and 5 count as not ready and any other
   * value as ready, and an exception also counts as not ready.
   */
  private fun isAlgorithmResourceReady(algorithmName: String): Boolean {
    try {
      val checkResources = FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(mContext)
          ?.checkResources(algorithmName)
      LogUtils.d(TAG, "")
      return if (checkResources == 0) {
        false
      } else if (checkResources == 3) {
        false
      } else if (checkResources == 4) {
        false
      } else checkResources != 5
    } catch (exception: Exception) {
      LogUtils.e(TAG, "isAlgorithmResourceReady() catch_Exception", exception)
      return false
    }
  }

  /**
   * Marks every key the device rejects as DEVICE_NOT_SUPPORT and returns true only if no key
   * passed; keys that pass keep their previous code.
   */
  private fun isAllAlgorithmsNotSupport(): Boolean {
    var isAllAlgorithmsNotSupport = true
    for (entry in mUseResourceAlgorithms.entries) {
      if (!isSupportAlgorithms(entry.key)) {
        mUseResourceAlgorithms[entry.key] = InitStatus.DEVICE_NOT_SUPPORT.code
      } else {
        isAllAlgorithmsNotSupport = false
      }
    }

    return isAllAlgorithmsNotSupport
  }

  /**
   * Loads models for keys still at RESOURCE_INIT_START and writes RESOURCE_INIT_SUCCESS or
   * LOAD_MODULE_FAIL for each; keys in other states are left as they are. Returns true when
   * nothing loaded, including when no key was at START. Synchronized on the object, so concurrent
   * init coroutines load one at a time and share one provider.
   */
  @WorkerThread
  @Synchronized
  private fun isAllModelLoadFail(): Boolean {
    var isAllLoadFail = true
    LogUtils.d(TAG, "###startLoadModel: start")
    // Created once and reused; release() clears it so the next init builds a new one.
    if (mFlymeAiModelProvider == null) {
      mFlymeAiModelProvider = FlymeAiModelProvider(mContext!!)
    }
    for (entry in mUseResourceAlgorithms.entries) {
      val key = entry.key
      val value = entry.value
      when (key) {  // embedding =================================================================
        "embedding" -> {
          if (key == "embedding" && value == InitStatus.RESOURCE_INIT_START.code) {
            LogUtils.d(TAG, "startLoadModel: initEmbeddingModel start")
            val initEmbeddingResult =
                ModelManager.instance.initEmbeddingModel(mFlymeAiModelProvider!!)
            if (initEmbeddingResult) {
              mUseResourceAlgorithms[key] = InitStatus.RESOURCE_INIT_SUCCESS.code
              isAllLoadFail = false
            } else {
              mUseResourceAlgorithms[key] = InitStatus.LOAD_MODULE_FAIL.code
            }
            LogUtils.d(TAG,
                "startLoadModel: initEmbeddingModel end. initEmbeddingResult = $initEmbeddingResult")
            continue
          }
        }

        "chat" ->  // 普通chat =================================================================
          if (key == "chat" && value == InitStatus.RESOURCE_INIT_START.code) {
            LogUtils.d(TAG, "startLoadModel: FlymeAiModelProvider.getIChat() start")
            // A null chat instance is the only failure signal for the chat variants; embedding and
            // reranking use the boolean from ModelManager instead.
            val iChat = mFlymeAiModelProvider?.getIChat(false, null)
            if (iChat == null) {
              mUseResourceAlgorithms[key] = InitStatus.LOAD_MODULE_FAIL.code
            } else {
              mUseResourceAlgorithms[key] = InitStatus.RESOURCE_INIT_SUCCESS.code
              isAllLoadFail = false
            }
            LogUtils.d(TAG,
                "startLoadModel: FlymeAiModelProvider.getIChat() end. result : iChat = $iChat")
            continue
          }

        "reranking" ->  // reranking =================================================================
          if (key == "reranking" && value == InitStatus.RESOURCE_INIT_START.code) {
            LogUtils.d(TAG, "startLoadModel: initRerankerModel start")
            val initRerankerResult =
                ModelManager.instance.initRerankerModel(mFlymeAiModelProvider!!)
            if (initRerankerResult) {
              mUseResourceAlgorithms[key] = InitStatus.RESOURCE_INIT_SUCCESS.code
              isAllLoadFail = false
            } else {
              mUseResourceAlgorithms[key] = InitStatus.LOAD_MODULE_FAIL.code
            }
            LogUtils.d(TAG,
                "startLoadModel: initRerankerModel end. initRerankerResult = $initRerankerResult")
            continue
          }

        "chat-vision" ->  // vlm chat =================================================================
          if (key == "chat-vision" && value == InitStatus.RESOURCE_INIT_START.code) {
            LogUtils.d(TAG, "startLoadModel: FlymeAiModelProvider.getVLMIChat() start")
            val iChat = mFlymeAiModelProvider?.getVLMIChat(false, null)
            if (iChat == null) {
              mUseResourceAlgorithms[key] = InitStatus.LOAD_MODULE_FAIL.code
            } else {
              mUseResourceAlgorithms[key] = InitStatus.RESOURCE_INIT_SUCCESS.code
              isAllLoadFail = false
            }
            LogUtils.d(TAG,
                "startLoadModel: FlymeAiModelProvider.getVLMIChat() end. result : iChat = $iChat")
            continue
          }

        "chat-smsparse" ->  // sms chat =================================================================
          if (key == "chat-smsparse" && value == InitStatus.RESOURCE_INIT_START.code) {
            LogUtils.d(TAG, "startLoadModel: FlymeAiModelProvider.getSMSIChat() start")
            val smsChat = mFlymeAiModelProvider?.getSMSIChat(false, null)
            if (smsChat == null) {
              mUseResourceAlgorithms[key] = InitStatus.LOAD_MODULE_FAIL.code
            } else {
              mUseResourceAlgorithms[key] = InitStatus.RESOURCE_INIT_SUCCESS.code
              isAllLoadFail = false
            }
            LogUtils.d(TAG,
                "startLoadModel: FlymeAiModelProvider.getSMSIChat() end. result : iChat = $smsChat")
            continue
          }

        else -> {}
      }
    }
    LogUtils.d(TAG, "###startLoadModel() end, isAllLoadFail = $isAllLoadFail")
    return isAllLoadFail
  }

  /**
   * Skips keys already marked DEVICE_NOT_SUPPORT, marks the rest RESOURCE_NOT_READY when their
   * resources are missing, and returns true only if no checked key was ready; with embedding
   * unsupported and chat missing resources it returns true and init reports both without loading.
   */
  private fun isAllResourceNotReady(): Boolean {
    var isAllResourceNotReady = true
    for (entry in mUseResourceAlgorithms.entries) {
      val key = entry.key
      val value = entry.value
      if (value == InitStatus.DEVICE_NOT_SUPPORT.code) {
        continue
      }
      if (!isAlgorithmResourceReady(key)) {
        mUseResourceAlgorithms[key] = InitStatus.RESOURCE_NOT_READY.code
      } else {
        isAllResourceNotReady = false
      }
    }
    return isAllResourceNotReady
  }

  /**
   * Reads the cta property; any value other than the string true shows the consent dialog and
   * blocks until it is answered. Returns false when the pool is missing at that point, on refusal,
   * on exception, or when a disconnect releases the latch before an answer.
   */
  private fun isCTAAllowed(): Boolean {
    try {
      // Created before the dialog callback is registered so both onCall and the connection
      // listener count down this call's latch.
      mCountDownLatch = CountDownLatch(1)
      var isCTASuccess = true
      val isCTAAllowed =
          FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(mContext)?.getProperties("cta")
      LogUtils.d(TAG,
          "isCTAAllowed: IAlgorithmPool.getProperties(IAlgorithmProperties.IS_CTA_ALLOWED); result = $isCTAAllowed")
      if (isCTAAllowed != "true") {
        LogUtils.d(TAG, "isCTAAllowed: IAlgorithmPool.showCTADialog() start")

        // An unanswered dialog, ended by a lost service, counts as refused.
        isCTASuccess = false
        val pool = FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(mContext) ?: return false
        pool.showCTADialog(object: IBoolCallback.Stub() {
          override fun onCall(value: Boolean) {
            LogUtils.d(TAG,
                "isCTAAllowed: IAlgorithmPool.showCTADialog() onCall: value = $value")
            // 为false，用户拒绝了CTA协议
            isCTASuccess = value
            mCountDownLatch!!.countDown()
          }
        })
        // Blocks this IO thread until the dialog callback, or a lost service connection, counts the
        // latch down, so isCTASuccess is read only after the user has answered or the service is gone.
        mCountDownLatch!!.await()
        LogUtils.d(TAG, "isCTAAllowed: isCTASuccess = $isCTASuccess")
      }
      return isCTASuccess
    } catch (exception: Exception) {
      LogUtils.e(TAG, "isCTAAllowed() try_catch Exception", exception)
      return false
    }
  }

  /**
   * True only after init loaded the embedding model; false before init and after release clears
   * the map.
   */
  @JvmStatic
  fun isEmbeddingReady(): Boolean {
    if (mUseResourceAlgorithms.containsKey("embedding")) {
      val value = mUseResourceAlgorithms["embedding"]
      if (value == InitStatus.RESOURCE_INIT_SUCCESS.code) {
        return true
      }
    }
    return false
  }

  /**
   * True if any of the three chat variants reached RESOURCE_INIT_SUCCESS; variants marked
   * unsupported for remote routing never count.
   */
  @JvmStatic
  fun isLLMReady(): Boolean {
    var isReady = false
    for (entry in mUseResourceAlgorithms.entries) {
      val key = entry.key
      val value = entry.value
      if (!(key == "chat"
            || key == "chat-vision"
            || key == "chat-smsparse") || value != InitStatus.RESOURCE_INIT_SUCCESS.code) {
        continue
      }
      isReady = true
    }
    return isReady
  }

  private fun isLoadedModel(): Boolean {
    return mFlymeAiModelProvider != null
  }

  /**
   * When routing prefers the remote model, every configured chat variant is marked
   * DEVICE_NOT_SUPPORT even if this then returns false. It returns true only when some chat
   * variant was configured and neither embedding nor reranking was, because then nothing is left
   * for the local service.
   */
  private fun isOnlyUseRemoteLLM(): Boolean {
    var isOnlyUseRemoteLLM = false
    if (LLMRouter.shouldUseRemoteLLM()) {
      var isChat = false
      if (mUseResourceAlgorithms.containsKey("chat-smsparse")) {
        isChat = true
        mUseResourceAlgorithms["chat-smsparse"] = InitStatus.DEVICE_NOT_SUPPORT.code
      }
      if (mUseResourceAlgorithms.containsKey("chat")) {
        isChat = true
        mUseResourceAlgorithms["chat"] = InitStatus.DEVICE_NOT_SUPPORT.code
      }
      if (mUseResourceAlgorithms.containsKey("chat-vision")) {
        isChat = true
        mUseResourceAlgorithms["chat-vision"] = InitStatus.DEVICE_NOT_SUPPORT.code
      }
      if (isChat && !mUseResourceAlgorithms.containsKey("embedding")
          && !mUseResourceAlgorithms.containsKey("reranking")) {
        isOnlyUseRemoteLLM = true
      }
    }
    return isOnlyUseRemoteLLM
  }

  /**
   * Same rule as isEmbeddingReady, applied to the reranking key.
   */
  @JvmStatic
  fun isRerankingReady(): Boolean {
    if (mUseResourceAlgorithms.containsKey("reranking")) {
      val value = mUseResourceAlgorithms["reranking"]
      if (value == InitStatus.RESOURCE_INIT_SUCCESS.code) {
        return true
      }
    }
    return false
  }

  // try_catch Exception处理
  private fun isSupportAlgorithms(algorithmName: String): Boolean {
    // A null pool or an exception counts as unsupported.
    try {
      val isDeviceSupported =
          FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(mContext)
              ?.isDeviceSupported(algorithmName)
      LogUtils.d(TAG,
          "isDeviceSupported = $isDeviceSupported, AlgorithmsName = $algorithmName")
      return isDeviceSupported ?: false
    } catch (exception: Exception) {
      LogUtils.e(TAG, "isSupportAlgorithms() catch_Exception = $exception")
    }
    return false
  }

  /**
   * Runs on IO; resolves each downloader as startDownLoadResource does and pauses and unregisters
   * it only at status 3 or lower, skipping null statuses, so a status of 4 is left alone here but
   * cancelled by cancelDownLoadResource.
   */
  @JvmStatic
  fun pauseDownLoadResource() {
    CoroutineScope(Dispatchers.IO).launch {
      try {
        LogUtils.d(TAG,
            "pauseDownLoadResource() mDownLoadAlgorithmNames = " + mDownLoadAlgorithmNames + ", mUseResourceAlgorithms = " + mUseResourceAlgorithms)
        for (entry in mUseResourceAlgorithms.entries) {
          val algorithmName = if (
              mDownLoadAlgorithmNames?.containsKey(entry.key) ?: false) {
            // 下载名称字段中，有这个字段用下载名称的key，否则用内部提供的
            mDownLoadAlgorithmNames?.get(entry.key)
          } else {
            entry.key
          }
          val bundle = ModelDownloaderBundle().setModelName(algorithmName)
          val downloader =
              FlymeAlgorithmPoolClient.INSTANCE.fetchIAlgorithmPool(mContext)
                  ?.getModelManager(entry.key)?.getDownloader(bundle.bundle)
          val status = downloader?.status
          LogUtils.d(TAG, "pauseDownLoadResource() " + entry + ", status = " + status)
          if (status == null) {
            // 错误
            continue
          }
          if (status <= 3) {
            downloader.pause(null)
            downloader.unregisterCallback(entry.key)
          }
        }
      } catch (exception: Exception) {
        LogUtils.e(TAG, "pauseDownLoadResource() catch_Exception", exception)
      }
    }
  }

  /**
   * 释放矢量库、模型及AIService连接等资源。
   */
  @JvmStatic
  fun release() {
    // Clears the capability map, so every ready query returns false afterwards; code and the init
    // listener are kept as they are.
    LogUtils.d(TAG, "release()")
    CoroutineScope(Dispatchers.IO).launch {
      // 矢量库
      FlymeEmbeddingStore.release()
      // 模型
      if (mFlymeAiModelProvider != null) {
        mFlymeAiModelProvider!!.release()
        mFlymeAiModelProvider = null
      }
      mUseResourceAlgorithms.clear()
      FlymeAlgorithmPoolClient.INSTANCE.releaseClient(mContext)
    }
  }

  // 释放模型持有的Binder
  private fun resetIAlgorithmPool() {
    // Only an existing provider is told to drop its binder; the provider itself is kept, unlike in
    // release.
    if (mFlymeAiModelProvider != null) {
      mFlymeAiModelProvider!!.releaseBinder()
    }
  }

  /**
   * Adds one RESOURCE_INIT_START entry per enabled config flag; this insertion order fixes the
   * order of the lists passed to the listener.
   */
  private fun resetResourceAlgorithms() {
    mUseResourceAlgorithms.clear()
    if (mAiEdgeConfig?.useEmbeddingModel == true) {
      mUseResourceAlgorithms["embedding"] = InitStatus.RESOURCE_INIT_START.code
    }
    if (mAiEdgeConfig?.useRerankerModel == true) {
      mUseResourceAlgorithms["reranking"] = InitStatus.RESOURCE_INIT_START.code
    }
    if (mAiEdgeConfig?.useStreamingChatLanguageModel == true) {
      mUseResourceAlgorithms["chat"] = InitStatus.RESOURCE_INIT_START.code
    }
    if (mAiEdgeConfig?.useVLMChatLanguageModel == true) {
      mUseResourceAlgorithms["chat-vision"] = InitStatus.RESOURCE_INIT_START.code
    }
    if (mAiEdgeConfig?.useSMSChatLanguageModel == true) {
      mUseResourceAlgorithms["chat-smsparse"] = InitStatus.RESOURCE_INIT_START.code
    }
  }

  @JvmStatic
  fun unBindService() {
    LogUtils.d(TAG, "unBindService()")
    // After releasing the client it invokes the disconnect handler directly, so the listener gets
    // AI_SERVICE_DISCONNECTED and any pending CTA wait is released even on a deliberate unbind.
    CoroutineScope(Dispatchers.IO).launch {
      FlymeAlgorithmPoolClient.INSTANCE.releaseClient(mContext)
      ServiceConnectionListener.onServiceDisconnected(null)
    }
  }

  /**
   * Groups keys by status on the main thread: success first through onSuccess, then one onError
   * per non-empty group in the order device, resource, load, while keys at any other code are
   * reported nowhere. Example: {embedding=SUCCESS, chat=LOAD_MODULE_FAIL} gives
   * onSuccess([embedding]) then onError(LOAD_MODULE_FAIL, ..., [chat]).
   */
  private fun updateCallBack() {
    CoroutineScope(Dispatchers.Main).launch {
      // 按初始化状态分组回调
      val deviceNotSupportList = ArrayList<String>()
      val resourceNotReadyList = ArrayList<String>()
      val loadModuleFailList = ArrayList<String>()
      val applySuccessList = ArrayList<String>()
      for (entry in mUseResourceAlgorithms.entries) {
        if (entry.value == InitStatus.DEVICE_NOT_SUPPORT.code) {
          deviceNotSupportList.add(entry.key)
          continue
        }
        if (entry.value == InitStatus.RESOURCE_NOT_READY.code) {
          resourceNotReadyList.add(entry.key)
          continue
        }
        if (entry.value == InitStatus.LOAD_MODULE_FAIL.code) {
          loadModuleFailList.add(entry.key)
          continue
        }
        if (entry.value == InitStatus.RESOURCE_INIT_SUCCESS.code) {
          applySuccessList.add(entry.key)
        }
      }
      if (!applySuccessList.isEmpty()) {
        LogUtils.d(TAG, "mOnInitListener.onSuccess(). successList = $applySuccessList")
        mOnInitListener?.onSuccess(applySuccessList)
      }
      if (!deviceNotSupportList.isEmpty()) {
        LogUtils.d(TAG,
            "mOnInitListener.onError(): deviceNotSupportList = $deviceNotSupportList")
        mOnInitListener?.onError(InitStatus.DEVICE_NOT_SUPPORT.code,
            InitStatus.DEVICE_NOT_SUPPORT.description, deviceNotSupportList)
      }
      if (!resourceNotReadyList.isEmpty()) {
        LogUtils.d(TAG,
            "mOnInitListener.onError(): resourceNotReadyList = $resourceNotReadyList")
        mOnInitListener?.onError(InitStatus.RESOURCE_NOT_READY.code,
            InitStatus.RESOURCE_NOT_READY.description, resourceNotReadyList)
      }
      if (!loadModuleFailList.isEmpty()) {
        LogUtils.d(TAG,
            "mOnInitListener.onError(): loadModuleFailList = $loadModuleFailList")
        mOnInitListener?.onError(InitStatus.LOAD_MODULE_FAIL.code,
            InitStatus.LOAD_MODULE_FAIL.description, loadModuleFailList)
      }
    }
  }

  /**
   * Registered by init; its callbacks update the shared code field and release mCountDownLatch so
   * a blocked CTA check does not wait on a lost service.
   */
  object ServiceConnectionListener : FlymeAlgorithmPoolClient.ServiceConnectionListener {

    override fun onServiceConnected(iAlgorithmPool: IAlgorithmPool?) {
      LogUtils.d(TAG, "OnServiceConnectionListener: onServiceConnected(). code = $code")
      // Only a reconnect after a recorded disconnect is reported, so the first connection during
      // init produces no callback; the reconnect arrives through onError with a null list.
      if (code == InitStatus.AI_SERVICE_DISCONNECTED.code) {
        // 连接上：更改初始化状态
        code = InitStatus.AI_SERVICE_RECONNECTED.code
        LogUtils.d(TAG, "mOnInitListener.onError(). AI_SERVICE_RECONNECTED")
        mOnInitListener?.onError(InitStatus.AI_SERVICE_RECONNECTED.code,
            InitStatus.AI_SERVICE_RECONNECTED.description, null)
      }
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
      LogUtils.d(TAG, "OnServiceConnectionListener: onServiceDisconnected()")
      // 释放资源
      resetIAlgorithmPool()
      // Counting down a latch already at zero has no effect, so this does nothing when no CTA
      // dialog is waiting.
      mCountDownLatch?.countDown()

      // 断开连接：更改初始化状态
      code = InitStatus.AI_SERVICE_DISCONNECTED.code
      LogUtils.d(TAG, "mOnInitListener.onError(). AI_SERVICE_DISCONNECTED")
      mOnInitListener?.onError(InitStatus.AI_SERVICE_DISCONNECTED.code,
          InitStatus.AI_SERVICE_DISCONNECTED.description, null)
    }

    /**
     * Only releases a waiting CTA check; code and the listener are left to onServiceDisconnected.
     */
    override fun onBinderDied() {
      LogUtils.d(TAG, "OnServiceConnectionListener: onBinderDied()")
      mCountDownLatch?.countDown()
    }
  }


  /**
   * 初始化监听
   */
  interface OnInitListener {

    /**
     * @param algorithmList null:表示整体的，非null: 代表单个能力的
     */
    fun onError(errorCode: Int, errorMsg: String?, algorithmList: List<String>?)

    /**
     * Receives the keys that reached RESOURCE_INIT_SUCCESS, in config order.
     */
    fun onSuccess(algorithmList: List<String>?)
  }

  /**
   * Called once per checkResourceUpdate on the main thread with the models collected from every
   * capability that reported an update.
   */
  interface OnResourceUpdateListener {

    fun onResourceUpdate(hasNewVersion: Boolean, remoteModels: List<RemoteModel>?)
  }
}
