package com.zalritix.videoplus.client.jxsdk.api.http;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 接口数据的转换：请求体转为JSON；返回为 String 时原样返回，其他类型按JSON解析
 */
public class JsonConverter extends Converter.Factory {
    /**
     * The charset is part of the content type, so the server reads the Gson text as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    private final Gson gson = new Gson();

    public static JsonConverter create() {
        return new JsonConverter();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations,
            Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    String body = value.string();
                    // A String return type gets the raw body text untouched, so callers can keep
                    // or cache it. Every other type is parsed by Gson.
                    if (type == String.class) {
                        return body;
                    }
                    return gson.fromJson(body, type);
                } finally {
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                // Every request body becomes JSON, whatever its declared type or annotations.
                return RequestBody.create(JSON, gson.toJson(value));
            }
        };
    }
}
