/*
 * Parses an HTTP response body with Gson into the subclass's type argument and hands the parsed
 * value to a one-argument onSuccess.
 */
package com.torrono.sdk.callback;

import com.torrono.sdk.http.BaseCallback;
import com.torrono.sdk.model.HttpResponse;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import w.d0;

public abstract class JsonCallback<T> extends BaseCallback<T> {
    /**
     * Reads T from the first generic interface. If that throws, for example when there are no
     * interfaces, it falls back to the generic superclass, and a subclass that leaves T unresolved
     * makes that cast throw too.
     */
    private Type getType() {
        Class clazz = getClass();
        Type type = clazz;
        try {
            Type[] types = clazz.getGenericInterfaces();
            type = ((ParameterizedType) types[0]).getActualTypeArguments()[0];
        } catch (Throwable e) {
            type = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
        }

        return type;
    }

    @Override
    public T convertResponse(d0 response) {
        JsonReader jsonReader = new JsonReader(response.h.c());
        Gson gson = new Gson();
        // The response is closed after parsing, also when parsing fails; a new Gson is built per call.
        try {
            return (T) gson.fromJson(jsonReader, this.getType());
        } finally {
            response.close();
        }
    }

    /**
     * Unwraps the HttpResponse and forwards only its body.
     */
    @Override
    public void onSuccess(HttpResponse<T> response) {
        this.onSuccess(response.body);
    }

    public abstract void onSuccess(T data);
}
