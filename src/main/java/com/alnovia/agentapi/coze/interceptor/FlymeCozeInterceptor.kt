/*
 * An OkHttp interceptor that adds a device-info value and a signature to outgoing requests, except
 * those whose root URL equals CozeClient.FEEDBACK_URL. POST requests with a form or multipart body
 * are rebuilt with a leading dvInfo field followed by the original fields. GET requests get dvInfo
 * as a query parameter instead. Both paths add timestamp, traceId and sign headers, where sign is
 * computed from those values, dvInfo and the encoded path using SIGN_KEY. Any other request passes
 * through unchanged.
 */
package com.alnovia.agentapi.coze.interceptor

import com.alnovia.agentapi.coze.CozeClient
import com.alnovia.agentapi.coze.util.DvUtil
import com.alnovia.agentapi.coze.util.SignUtils
import java.io.IOException
import java.util.UUID
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.Response

/*
 *  Coze Interceptor.
 */

class FlymeCozeInterceptor : Interceptor {

    val TAG = "FlymeCozeInterceptor"

    // key for the request signature
    val SIGN_KEY = "YOUR_SIGN_KEY"


    // key passed to DvUtil when building dvInfo
    val AES_KEY = "YOUR_AES_KEY"


    /**
     * Current time in milliseconds as a decimal string, sent as a header and signed, so both hold
     * the same value.
     */
    private fun getTimestamp():String{
        return "${System.currentTimeMillis()}"
    }

    /**
     * A fresh random UUID per call, so every signed request carries its own trace id.
     */
    private fun getTraceId():String{
        return UUID.randomUUID().toString()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body
        val baseUrl = chain.request().url.newBuilder("/")!!
            .port(chain.request().url.port)
            .username(chain.request().url.username)
            .password(chain.request().url.password)
            .build().toString()


        // no need sign
        if (baseUrl == CozeClient.FEEDBACK_URL) {
            return chain.proceed(request)
        }

        if(request.method == "POST"){
            // If the body or its content type is null, this branch returns nothing and the request
            // falls through unchanged to the final proceed.
            val bodyType:MediaType? = requestBody?.contentType()
            if(requestBody != null && bodyType != null){
                val traceId:String = getTraceId()
                // Only the encoded path is signed, without the query, for example /v1/chat.
                val uri:String = chain.request().url.encodedPath
                val timestamp:String = getTimestamp()
                val dvInfo:String = DvUtil.getDvInfo(CozeClient.instance.context, AES_KEY)

                val newRequestBody : RequestBody?

                if(bodyType.toString() == "application/x-www-form-urlencoded"){
                    val builder = FormBody.Builder()
                    builder.add("dvInfo", dvInfo)

                    // The content type matched, but fields are copied only if the body is really a
                    // FormBody; otherwise the new body holds dvInfo alone.
                    if (request.body != null && request.body is FormBody) {
                        val body: FormBody = request.body as FormBody
                        for (i in 0 until body.size) {
                            builder.add(body.name(i), body.value(i))
                        }
                    }

                    newRequestBody = builder.build()
                } else if ((bodyType.type == "multipart") && (bodyType.subtype == "form-data")){
                    // The new multipart body has dvInfo as its first part, then every original
                    // part in order.
                    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    builder.addFormDataPart("dvInfo", dvInfo)

                    if (request.body != null && request.body is MultipartBody) {
                        val multiBody = request.body as MultipartBody

                        multiBody.run {
                            for (i in 0 until size) {
                                builder.addPart(part(i))
                            }
                        }
                    }

                    newRequestBody = builder.build()
                } else {
                    // A null here keeps the original body (see the post call below), but the
                    // request is still signed.
                    newRequestBody = null
                }

                val requestBuilder = chain.request().newBuilder()

                // addHeader appends rather than replaces, so a header already on the request would
                // be sent twice.
                requestBuilder.addHeader("timestamp", timestamp)
                requestBuilder.addHeader("traceId", traceId)
                // The four values go to SignUtils in this insertion order, which the LinkedHashMap
                // preserves.
                requestBuilder.addHeader("sign",  SignUtils.signUrl(LinkedHashMap<String, String>().apply {
                    put("traceId", traceId)
                    put("timestamp", timestamp)
                    put("dvInfo", dvInfo)
                    put("uri", uri)
                }, SIGN_KEY))
                // post() also forces the method to POST on the rebuilt request.
                requestBuilder.post(newRequestBody ?: requestBody)

                return chain.proceed(requestBuilder.build())
            }
        } else if(request.method == "GET"){
            val traceId:String = getTraceId()
            val uri:String = chain.request().url.encodedPath
            val timestamp:String = getTimestamp()
            val dvInfo:String = DvUtil.getDvInfo(CozeClient.instance.context, AES_KEY)

            // dvInfo goes into the query here, but the signed uri was taken from the path before
            // this change.
            val newUrl = chain.request().url.newBuilder()
                .addQueryParameter("dvInfo", dvInfo)
                .build()

            val requestBuilder = chain.request().newBuilder()

            requestBuilder.url(newUrl)

            requestBuilder.addHeader("timestamp", timestamp)
            requestBuilder.addHeader("traceId", traceId)
            requestBuilder.addHeader("sign",  SignUtils.signUrl(LinkedHashMap<String, String>().apply {
                put("traceId", traceId)
                put("timestamp", timestamp)
                put("dvInfo", dvInfo)
                put("uri", uri)
            }, SIGN_KEY))

            return  chain.proceed(requestBuilder.build())
        }

        // This is reached for methods other than POST and GET, and for POST requests without a
        // body or content type.
        return chain.proceed(request)
    }

    companion object {
        const val DEBUG_COZE = false
    }
}
