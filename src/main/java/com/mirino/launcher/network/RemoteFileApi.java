/*
 * Declares two GET calls that fetch an absolute URL with caller-supplied User-Agent and
 * Accept-Language headers and return the body as a String. The two methods are declared
 * identically.
 */
package com.mirino.launcher.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface RemoteFileApi {
    @GET
    Call<String> fetchPage(
            @Header("User-Agent") String userAgent,
            @Header("Accept-Language") String acceptLanguage,
            @Url String url);

    @GET
    Call<String> fetchPageEncoded(
            @Header("User-Agent") String userAgent,
            @Header("Accept-Language") String acceptLanguage,
            @Url String url);
}
