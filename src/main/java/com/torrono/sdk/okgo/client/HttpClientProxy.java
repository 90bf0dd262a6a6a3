/*
 * A deprecated facade over the core network HttpClientProxy. Its nested interface extends the core
 * one, so builders set here pass straight through to the core singleton.
 */
package com.torrono.sdk.okgo.client;

import okhttp3.OkHttpClient;

@Deprecated
public class HttpClientProxy {
    public static interface ICreateBuilder extends com.torrono.sdk.core.data.network.HttpClientProxy.ICreateBuilder {
    }

    public static void setCreateBuilder(ICreateBuilder builder) {
        com.torrono.sdk.core.data.network.HttpClientProxy.INSTANCE.setCreateBuilder(builder);
    }

    public static OkHttpClient.Builder createABuilder() {
        return com.torrono.sdk.core.data.network.HttpClientProxy.createABuilder();
    }
}
