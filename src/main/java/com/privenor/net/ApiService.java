/*
 * Retrofit interface for three endpoints, each returning the raw body as a String. Two are token
 * requests with query parameters from a map; the third is a form-encoded POST with an integer type
 * header, extra headers and form fields.
 */
package com.privenor.net;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/*
 @Get就是http请求的get方法。
 @FormUrlEncoded  用于Post请求
 */
public interface ApiService {

    @GET("/mps/token/get")
    Call<String> getToken(@QueryMap Map<String, String> data);

    @GET("/smpapi/token/v2")
    Call<String> getTokenV2(@QueryMap Map<String, String> data);

    @FormUrlEncoded
    @POST("/mps/vcoin/draw")
    Call<String> drawVcoin(@Header("type") int type, @HeaderMap Map<String, String> header, @FieldMap Map<String, String> data);

}
