/*
 * Declares the Retrofit endpoints for suggested apps and the default home layout. Instances come
 * from HomeServiceClient.create, and both calls yield the raw response body as a String.
 */
package com.mirino.launcher.network;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SuggestionApi {

    /**
     * encoded = true sends the form values as given, so callers must percent-encode them
     * themselves.
     */
    @FormUrlEncoded
    @POST("/app_player/get_suggested_apps")
    Call<String> fetchSuggestedApps(@Field(encoded = true, value = "android_google_ad_id") String android_google_ad_id, @Field(encoded = true, value = "android_resolution") String resolution, @Field(encoded = true, value = "installed_apps") String installedApps, @Field(encoded = true, value = "icon_width") int iconWidth, @Field(encoded = true, value = "icon_height") int iconHeight, @Field(encoded = true, value = "num_suggestions") int numberOfSuggestions);


    @POST("/app_player/get_default_home_layout")
    Call<String> fetchDefaultHomeLayout();
}
