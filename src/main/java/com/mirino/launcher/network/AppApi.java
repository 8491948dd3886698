/*
 * Declares Retrofit calls that fetch the default home layout and suggested apps, and that post
 * promotion and miscellaneous statistics. Each call returns the raw response body as a String, so
 * the client that creates the service needs a scalars converter, such as the one CloudApiClient
 * registers. Instances come from createService and are run with execute or enqueue.
 */
package com.mirino.launcher.network;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AppApi {
    /**
     * This request declares no parameters of its own, so the server gets only what the client's
     * interceptors add.
     */
    @POST("/app_player/get_default_home_layout")
    Call<String> getDefaultHomeLayout();

    /**
     * With encoded = true, Retrofit sends each value as given without URL-encoding it. Callers
     * must therefore pre-encode strings that contain characters such as &, = or spaces. The int
     * fields are sent as decimal text.
     */
    @FormUrlEncoded
    @POST("/app_player/get_suggested_apps")
    Call<String> getSuggestedApps(@Field(value = "android_google_ad_id", encoded = true) String androidGoogleAdId,
                                      @Field(value = "android_resolution", encoded = true) String androidResolution,
                                      @Field(value = "installed_apps", encoded = true) String installedApps,
                                      @Field(value = "icon_width", encoded = true) int iconWidth,
                                      @Field(value = "icon_height", encoded = true) int iconHeight,
                                      @Field(value = "num_suggestions", encoded = true) int numSuggestions,
                                      @Field(value = "host_user_agent", encoded = true) String hostUserAgent);

    /**
     * Each argument maps to one form key, and Retrofit leaves a null String argument out of the
     * form. For example, a null hashTags sends no hash_tags key.
     */
    @FormUrlEncoded
    @POST("/app_player/promotionstats")
    Call<String> sendPromotionStats(@Field(value = "app_package", encoded = true) String appPackage,
                                        @Field(value = "hash_tags", encoded = true) String hashTags,
                                        @Field(value = "source", encoded = true) String source,
                                        @Field(value = "event_type", encoded = true) String eventType,
                                        @Field(value = "promotion_action", encoded = true) String promotionAction,
                                        @Field(value = "app_position", encoded = true) int appPosition,
                                        @Field(value = "promotion_action_value", encoded = true) String promotionActionValue,
                                        @Field(value = "promotion_type_id", encoded = true) String promotionTypeId,
                                        @Field(value = "app_image_url", encoded = true) String appImageUrl,
                                        @Field(value = "app_label", encoded = true) String appLabel);

    /**
     * The encoding and null rules are the same as for the promotion call above.
     */
    @FormUrlEncoded
    @POST("/app_player/miscellaneousstats")
    Call<String> sendMiscellaneousStats(@Field(value = "event_type", encoded = true) String eventType,
                                            @Field(value = "tag", encoded = true) String tag,
                                            @Field(value = "arg2", encoded = true) String arg2,
                                            @Field(value = "promotion_id", encoded = true) String promotionId,
                                            @Field(value = "package_name", encoded = true) String packageName);

}
