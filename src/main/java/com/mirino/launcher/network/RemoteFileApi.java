package com.mirino.launcher.network;

import i.a0.h_2;
import i.a0.u;

/**
 * Each call takes the full target URL and the User-Agent and Accept-Language values as arguments.
 */
public interface RemoteFileApi {
    @i.a0.e_2
    i.d_2<String> fetchPage(
            @h_2("User-Agent") String userAgent,
            @h_2("Accept-Language") String acceptLanguage,
            @u String url);

    @i.a0.e_2
    i.d_2<String> fetchPageEncoded(
            @h_2("User-Agent") String userAgent,
            @h_2("Accept-Language") String acceptLanguage,
            @u String url);
}
