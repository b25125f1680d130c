/*
 * Holds the server's JSON reply for one promoted icon, which GsonHelper maps into the four string
 * fields by their serialized names. It also keeps the endpoint, the request key and the preference
 * names that the icon classes share.
 */
package com.renvinor.promotion.lib.icon;

import com.renvinor.promotion.lib.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class IconResponse extends BaseResponse {
    /**
     * Name of the preferences file: AdIconView reads the counter from it and IconFetchTask writes
     * the counter to it.
     */
    public static final String promotionDB = "myiconAds";
    public static final String promoIconCounter = "myiconCounter";
    public static final String promoIconTimeCounter = "myiconTimeCounter";

    // Attributes
    @SerializedName("index")
    public String index;

    /**
     * IconFetchTask uses this package both to check whether the app is installed and to build the
     * store link.
     */
    @SerializedName("pkgName")
    public String pkgName;

    /**
     * Stored as text; IconFetchTask parses it, and index, with Integer.parseInt.
     */
    @SerializedName("timer")
    public String timer;

    /**
     * Image address, which IconFetchTask passes to AdUtils.decodeBitmap.
     */
    @SerializedName("url")
    public String url;

    // URL
    // //////////////////////////////////////////////////////////////////
    public static final String JSON_URL = "http://promo.example/selfpro/icon/icon_web_services.php";
    public static final String INDEX = "index";
    public static final String PKG_NAME = "pkgName";
    public static final String TIMER = "timer";
    public static final String URL = "url";

    // Request params key
    // ////////////////////////////////////////////////////////////////////
    public static String idKey = "id";

    // Getter
    public final String getIndex() {
        return index;
    }

    public final String getPkgName() {
        return pkgName;
    }

    public final String getTimer() {
        return timer;
    }

    public final String getUrl() {
        return url;
    }
}
