package com.torrono.sdk.okgo.client;

import w.y_2;

@Deprecated
public class HttpClientProxy {
    public static interface ICreateBuilder extends com.torrono.sdk.core.data.network.HttpClientProxy.ICreateBuilder {
    }

    public static void setCreateBuilder(ICreateBuilder builder) {
        com.torrono.sdk.core.data.network.HttpClientProxy.INSTANCE.setCreateBuilder(builder);
    }

    public static y_2.b createABuilder() {
        return com.torrono.sdk.core.data.network.HttpClientProxy.createABuilder();
    }
}
