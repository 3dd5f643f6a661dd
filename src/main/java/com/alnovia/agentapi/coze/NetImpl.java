/*
 * Builds one OkHttp client and one Retrofit instance per base URL. create hands out service
 * interfaces bound to them, and both getters return that same client. Each request passes
 * FlymeCozeInterceptor first and then the redirect interceptor. The redirect reads the property
 * anew on every request, so setting or clearing it takes effect without a rebuild.
 */
package com.alnovia.agentapi.coze;

import com.alnovia.agentapi.coze.interceptor.FlymeCozeInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit (Gson) over one OkHttp client with FlymeCozeInterceptor, shared by CozeClient, LlmClient
 * and the app's own Api. timeOut is in seconds. When the system property aicy.server.url is set
 * (e.g. http://127.0.0.1:8080/), every request goes to that server instead of the code's own URLs.
 */
public class NetImpl {
    public static final String SERVER_URL_PROPERTY = "aicy.server.url";

    private final String baseUrl;
    private final OkHttpClient okHttpClient;
    private final Retrofit retrofit;

    public NetImpl(String url, long timeOut) {
        baseUrl = url;
        // OkHttp treats a timeout of 0 as no timeout, so timeOut 0 lets calls wait without limit.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)
                .addInterceptor(new FlymeCozeInterceptor())
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String server = System.getProperty(SERVER_URL_PROPERTY);
                    // A value that HttpUrl cannot parse counts as unset, and the request goes out
                    // unchanged.
                    HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
                    if (target == null) return chain.proceed(request);
                    HttpUrl url1 = request.url().newBuilder()
                            .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    return chain.proceed(request.newBuilder().url(url1).build());
                })
                .build();
        // Retrofit rejects a base URL whose path does not end in a slash, so the constructor
        // throws for such a url.
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public OkHttpClient getChatOkHttpClient() {
        return okHttpClient;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
