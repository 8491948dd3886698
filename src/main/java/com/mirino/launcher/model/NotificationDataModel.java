/*
 * Mutable holder for one notification's display and click-action data, read and written only
 * through its getters and setters, with no validation or parsing of its own. The text fields start
 * empty rather than null, tag starts null and the red-dot flag starts false. toString renders all
 * thirteen fields.
 */
package com.mirino.launcher.model;

import org.json.JSONArray;

public class NotificationDataModel {
    /**
     * The fields are package-private, so classes in this package can read or set them directly
     * without the accessors.
     */
    String title = "";
    String message = "";
    String queryParams = "";
    String clickGenericAction = "";
    String clickActionValue = "";
    String clickActionPackagename = "";
    String clickActionTitle = "";
    /**
     * tag is the only reference field with no default, so getTag returns null and toString prints
     * tag='null' until setTag is called.
     */
    JSONArray tag;
    String menuImageUrl = "";
    String promotionId = "";
    boolean showRedDotOnRewardCenter;
    String packageName = "";
    String appName = "";

    public String getAppName() {
        return appName;
    }

    public String getClickActionPackagename() {
        return clickActionPackagename;
    }

    public String getClickActionTitle() {
        return clickActionTitle;
    }

    public String getClickActionValue() {
        return clickActionValue;
    }

    public String getClickGenericAction() {
        return clickGenericAction;
    }

    public String getMenuImageUrl() {
        return menuImageUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public String getQueryParams() {
        return queryParams;
    }

    public JSONArray getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowRedDotOnRewardCenter() {
        return showRedDotOnRewardCenter;
    }

    /**
     * Setters store the argument as given, so passing null replaces that field's empty-string
     * default with null.
     */
    public void setAppName(String str) {
        this.appName = str;
    }

    public void setClickActionPackagename(String str) {
        this.clickActionPackagename = str;
    }

    public void setClickActionTitle(String str) {
        this.clickActionTitle = str;
    }

    public void setClickActionValue(String str) {
        this.clickActionValue = str;
    }

    public void setClickGenericAction(String str) {
        this.clickGenericAction = str;
    }

    public void setMenuImageUrl(String str) {
        this.menuImageUrl = str;
    }

    public void setMessage(String str) {
        this.message = str;
    }

    public void setPackageName(String str) {
        this.packageName = str;
    }

    public void setPromotionId(String str) {
        this.promotionId = str;
    }

    public void setQueryParams(String str) {
        this.queryParams = str;
    }

    public void setShowRedDotOnRewardCenter(boolean showRedDotOnRewardCenter) {
        this.showRedDotOnRewardCenter = showRedDotOnRewardCenter;
    }

    public void setTag(JSONArray tag) {
        this.tag = tag;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    /**
     * Every value is wrapped in single quotes, the boolean and the tag array too, for example
     * showRedDotOnRewardCenter='false'. The tag appears as its JSON text, and a string field set
     * to null appears as null.
     */
    public String toString() {
        return "NotificationDataModel{title='" + this.title + '\'' + ", message='" + this.message + '\'' + ", queryParams='" + this.queryParams + '\'' + ", clickGenericAction='" + this.clickGenericAction + '\'' + ", clickActionValue='" + this.clickActionValue + '\'' + ", clickActionPackagename='" + this.clickActionPackagename + '\'' + ", clickActionTitle='" + this.clickActionTitle + '\'' + ", menuImageUrl='" + this.menuImageUrl + '\'' + ", promotionId='" + this.promotionId + '\'' + ", showRedDotOnRewardCenter='" + this.showRedDotOnRewardCenter + '\'' + ", tag='" + this.tag + '\'' + ", packageName='" + this.packageName + '\'' + ", appName='" + this.appName + '\'' + '}';
    }
}
