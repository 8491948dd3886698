package com.mirino.launcher.network;

import i.a0.b_2;
import i.a0.l;

/**
 * Every call yields a String, so callers parse the response themselves. All form fields are marked
 * encoded = true, the int parameters included.
 */
public interface AppApi {
    @l("/app_player/get_default_home_layout")
    i.d_2<String> getDefaultHomeLayout();

    @i.a0.d_2
    @l("/app_player/get_suggested_apps")
    i.d_2<String> getSuggestedApps(@b_2(value = "android_google_ad_id", encoded = true) String androidGoogleAdId,
                                      @b_2(value = "android_resolution", encoded = true) String androidResolution,
                                      @b_2(value = "installed_apps", encoded = true) String installedApps,
                                      @b_2(value = "icon_width", encoded = true) int iconWidth,
                                      @b_2(value = "icon_height", encoded = true) int iconHeight,
                                      @b_2(value = "num_suggestions", encoded = true) int numSuggestions,
                                      @b_2(value = "host_user_agent", encoded = true) String hostUserAgent);

    @i.a0.d_2
    @l("/app_player/promotionstats")
    i.d_2<String> sendPromotionStats(@b_2(value = "app_package", encoded = true) String appPackage,
                                        @b_2(value = "hash_tags", encoded = true) String hashTags,
                                        @b_2(value = "source", encoded = true) String source,
                                        @b_2(value = "event_type", encoded = true) String eventType,
                                        @b_2(value = "promotion_action", encoded = true) String promotionAction,
                                        @b_2(value = "app_position", encoded = true) int appPosition,
                                        @b_2(value = "promotion_action_value", encoded = true) String promotionActionValue,
                                        @b_2(value = "promotion_type_id", encoded = true) String promotionTypeId,
                                        @b_2(value = "app_image_url", encoded = true) String appImageUrl,
                                        @b_2(value = "app_label", encoded = true) String appLabel);

    @i.a0.d_2
    @l("/app_player/miscellaneousstats")
    i.d_2<String> sendMiscellaneousStats(@b_2(value = "event_type", encoded = true) String eventType,
                                            @b_2(value = "tag", encoded = true) String tag,
                                            @b_2(value = "arg2", encoded = true) String arg2,
                                            @b_2(value = "promotion_id", encoded = true) String promotionId,
                                            @b_2(value = "package_name", encoded = true) String packageName);

}
