package com.lornenix.hdwallsappdesigns.api;

import android.content.Context;

import com.android.objects.ImageData;
import com.loopj.android.http.RequestParams;

/**
 * URLs and POST params of the app's server. The base URL is read on every call from the system
 * property "app.server.url", so a run or test can point the app at its own server.
 */
public class UrlBuilder {

    private static String getBaseUrl() {
        return System.getProperty("app.server.url", "http://127.0.0.1:8080");
    }

    public static String getAppDataUrl() {
        return getBaseUrl() + "/api/app_data";
    }

    public static RequestParams getParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        return params;
    }

    /** One endpoint serves every list; the "category" param names the list. */
    public static String getImageListUrl() {
        return getBaseUrl() + "/api/images";
    }

    private static RequestParams buildListParams(String category, String offset, String count) {
        RequestParams params = new RequestParams();
        params.put("category", category);
        params.put("offset", offset);
        params.put("count", count);
        return params;
    }

    /** Wallpapers (My Ideas and its viewer). */
    public static RequestParams getImageListParams(Context context, String offset, String count) {
        return buildListParams("wallpapers", offset, count);
    }

    public static RequestParams getFrameListParams(Context context, String offset, String count) {
        return buildListParams("frames", offset, count);
    }

    public static RequestParams getStickerListParams(Context context, String offset, String count) {
        return buildListParams("stickers", offset, count);
    }

    public static String getImageUrl(ImageData imageData) {
        return getBaseUrl() + "/images/" + imageData.path;
    }
}
