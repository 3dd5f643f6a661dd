package com.alnovia.ai.edge.component.model

import android.os.IInterface
import com.meizu.aiservice.algorithm.chat.IChat
import com.meizu.aiservice.algorithm.embedding.IEmbedding
import com.meizu.aiservice.algorithm.reranking.IReranking

/**
 * Each getter takes an async flag and an optional fetcher. It returns the interface directly or
 * null, and the fetcher reports either onGet or onError. The SMS and VLM getters hand out IChat
 * instances that are separate from the general getIChat.
 */
interface IAiModelProvider {

    /**
     * 获取本地LLM能力
     * @param async 是否异步获取
     * @param fetcher 结果回调
     */
    fun getIChat(async: Boolean, fetcher: IFetcher<IChat?>?): IChat?

    /**
     * 获取向量模型
     * @param async 是否异步获取
     * @param fetcher 结果回调
     */
    fun getIEmbedding(async: Boolean, fetcher: IFetcher<IEmbedding?>?): IEmbedding?

    /**
     * 获取重排模型
     * @param async 是否异步获取
     * @param fetcher 结果回调
     */
    fun getIReranking(async: Boolean, fetcher: IFetcher<IReranking?>?): IReranking?

    /**
     * 获取短信解析LLM服务
     * @param async 是否异步获取
     * @param fetcher 结果回调
     */
    fun getSMSIChat(async: Boolean, fetcher: IFetcher<IChat?>?): IChat?

    /**
     * 获取VLM服务
     * @param async 是否异步获取
     * @param fetcher 结果回调
     */
    fun getVLMIChat(async: Boolean, fetcher: IFetcher<IChat?>?): IChat?

    /**
     * 统一获取模型接口
     */
    interface IFetcher<T : IInterface?> {

        /**
         * 获取成功回调
         */
        fun onGet(iInterface: T)

        /**
         * 获取失败
         */
        fun onError(msg: String)
    }
}
