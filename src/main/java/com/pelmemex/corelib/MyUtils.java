/*
 * Static helpers for the app version, a persistent install id, stored preferences, the device
 * language, a date check, and URL building. One private SharedPreferences file is shared by
 * SavePrefs, GetPrefs and GetUUID, so the generated id survives restarts. The pixel and ad URL
 * builders read the first clipboard item through ReadFromClipboard and append channel or fbclid
 * query parameters to a base URL the caller passes in. GetAdjustUrl appends its own token
 * parameters in the same way.
 */
package com.pelmemex.corelib;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

public class MyUtils {
    public static final String TAG = "MY_APP_DATA";
    /**
     * The single preferences file every helper here uses. Renaming it would make previously stored
     * values, including the UUID, unreachable.
     */
    private static final String PREFS_NAME = "__APP_DATA";
    private static final String KEY_UUID = "__KEY_UUID";

    public static String GetVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Reads this app's own package. If the package is not found, the empty initial value
            // is returned.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }


    public static String GetUUID(Context context) {
        // On the first call the stored value is empty, so a random UUID is generated and saved,
        // and later calls return that same value.
        String uuid = GetPrefs(context, KEY_UUID);
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SavePrefs(context, KEY_UUID, uuid);
        }
        return uuid;
    }

    // 方法：保存数据到SharedPreferences
    public static void SavePrefs(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously but updates the in-memory copy at once, so an
        // immediate GetPrefs already sees the value.
        editor.apply();
    }

    public static String GetPrefs(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as an empty string, which is how GetUUID detects that no id exists
        // yet.
        return sharedPreferences.getString(key, "");
    }

    // 获取当前系统语言
    public static String GetCurLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Takes the primary locale from the configuration. getLanguage returns a lowercase code
        // such as "en".
        Locale locale = config.locale;
        String language = locale.getLanguage();
        Log.i("GetCurLanguage", "GetCurLanguage: " + language);
        return language;
    }

    /**
     * Returns true when the yyyy-MM-dd date is before the current moment, and also true when the
     * text cannot be parsed. The parsed date means local midnight, so today's date returns true
     * and any future date returns false.
     */
    public static boolean Check(String d) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date inputDate = inputFormat.parse(d);
            java.util.Date today = new java.util.Date();
            return inputDate.before(today);
        } catch (ParseException e) {
            return true;
        }
    }

    // 生成 URL 的函数
    public static String GetUrl(String host, String code, String lang, int org) {
        return String.format("https://%s/index/news?id=%s/lang=%s/org=%d",
                host, code, lang, org);
    }
    // 生成 PixelUrl 的函数
    public static String GetPixelUrl(Context context, String url) {
        // Clipboard text such as a=1&fbclid=XY gives url?fbclid=XY. Without an fbclid the url is
        // returned unchanged. A '?' is always added, so the base url is expected to have no query.
        String fbclid = GetFbclidFromClipboard(context);
        if (fbclid.isEmpty()) {
            url = String.format("%s", url);
        } else {
            url = String.format("%s?fbclid=%s", url, fbclid);
        }
        return url;
    }
    // 生成 AdUrl 的函数
    public static String GetAdUrl(Context context, String url, String channel) {
        // The clipboard is expected to hold JSON such as {"channel":"c1","fbclid":"f1"}. Text that
        // fails to parse is ignored by the catch below.
        String adData = ReadFromClipboard(context);
        Log.d(MyUtils.TAG, "GetAdUrl: " + adData);
        String clipChannel = "", fbclid = "";
        // A channel of "0" counts as no explicit channel, which lets the clipboard channel be
        // used.
        if (channel.equals("0")) {
            channel = "";
        }
        if (adData.isEmpty()) {
            clipChannel = "";
        } else {
            try {
                JSONObject adObject = JSONObject.parseObject(adData);
                if (adObject.containsKey("channel")) {
                    clipChannel = adObject.getString("channel");
                }
                if (adObject.containsKey("fbclid")) {
                    fbclid = adObject.getString("fbclid");
                }
                // a null value in the clipboard data falls back to the plain channel URL
                if (fbclid == null || (clipChannel == null && channel.isEmpty())) {
                    clipChannel = "";
                    fbclid = "";
                }
            } catch (Exception e) {
            }
        }
        // If clipChannel is still null here, channel is non-empty and is tested first, so
        // clipChannel.isEmpty() is never reached. An explicit channel always wins. For example,
        // channel 7 with the clipboard above gives url?channel=7&fbclid=f1, while channel "0"
        // gives url?channel=c1&fbclid=f1.
        if (fbclid.isEmpty()) {
            if (!channel.isEmpty())
                url = String.format("%s?channel=%s", url, channel);
            else if (!clipChannel.isEmpty())
                url = String.format("%s?channel=%s", url, clipChannel);
        } else {
            if (!channel.isEmpty())
                url = String.format("%s?channel=%s&fbclid=%s", url, channel, fbclid);
            else if (!clipChannel.isEmpty())
                url = String.format("%s?channel=%s&fbclid=%s", url, clipChannel, fbclid);
            else
                url = String.format("%s?fbclid=%s", url, fbclid);
        }
        return url;
    }
    public static String GetAdjustUrl(String url, String ad_token, String gps_adid) {
        // Both values are required. If either is null or empty, the url is returned unchanged.
        if (ad_token == null || gps_adid == null || ad_token.isEmpty() || gps_adid.isEmpty()) {
            return url;
        }
        // The separator follows any existing query, so x?channel=7 becomes
        // x?channel=7&ad_app_token=T&gps_adid=G. Values are inserted as given.
        if (url.contains("?")) {
            return String.format("%s&ad_app_token=%s&gps_adid=%s", url, ad_token, gps_adid);
        } else {
            return String.format("%s?ad_app_token=%s&gps_adid=%s", url, ad_token, gps_adid);
        }
    }
    public static String ReadFromClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first item's text is read. No clip, no items or non-text content all give an
        // empty string, so callers never receive null.
        if (clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                CharSequence text = item.getText();
                if (text != null) {
                    return text.toString();
                }
            }
        }
        return "";
    }
    public static String GetFbclidFromClipboard(Context context) {
        String fbclid = "";
        String text = ReadFromClipboard(context);
        if (text == null || text.isEmpty()) return fbclid; // 无内容
        // The clipboard text is read as a query string, split on '&' and then on '='. Pairs
        // without exactly one '=' are skipped, so "fbclid=" yields nothing. The first match wins:
        // x=1&fbclid=AB&fbclid=CD returns AB.
        String[] pairs = text.split("&");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            if (keyValue.length == 2) {
                String key = keyValue[0];
                String value = keyValue[1];
                if (key.equals("fbclid"))
                    return value;
            }
        }
        return fbclid;
    }
    public static String base64Encode(String input) {
        byte[] encodedBytes = input.getBytes(StandardCharsets.UTF_8);
        // NO_WRAP keeps long output on one line, with no inserted newlines.
        return Base64.encodeToString(encodedBytes, Base64.NO_WRAP);
    }
}
