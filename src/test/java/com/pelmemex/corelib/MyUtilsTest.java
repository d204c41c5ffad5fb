/*
 * Checks under Robolectric how MyUtils builds ad, Adjust, pixel and news URLs from a default
 * channel and clipboard text, and what its date, language and UUID helpers, EncryptUtil.getMD5 and
 * CoreMainActivity.hasNavBar return. Each GetAdUrl or GetPixelUrl assertion reads whatever Clip
 * set last, so the order of steps matters.
 */
package com.pelmemex.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {
    private static final String URL = "http://localhost:8080/game";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets the primary clip that GetAdUrl and GetPixelUrl read.
     */
    private void Clip(String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("ad", text));
    }

    @Test
    public void adUrlTakesChannelAndFbclidFromDefaultOrClipboard() {
        // Default "0" with nothing clipped adds no channel, while "5" is added as channel=5.
        assertEquals(URL, MyUtils.GetAdUrl(context, URL, "0"));
        assertEquals(URL + "?channel=5", MyUtils.GetAdUrl(context, URL, "5"));
        Clip("{\"channel\":\"c7\",\"fbclid\":\"F1\"}");
        // The default 5 wins over the clipped c7, and the clipped fbclid is still appended.
        assertEquals(URL + "?channel=5&fbclid=F1", MyUtils.GetAdUrl(context, URL, "5"));
        Clip("{\"channel\":\"c7\"}");
        assertEquals(URL + "?channel=c7", MyUtils.GetAdUrl(context, URL, "0"));
        Clip("{\"fbclid\":\"F1\"}");
        assertEquals(URL + "?fbclid=F1", MyUtils.GetAdUrl(context, URL, "0"));
        // a null value, or text that is no JSON, falls back to the plain URL
        Clip("{\"channel\":\"c7\",\"fbclid\":null}");
        assertEquals(URL, MyUtils.GetAdUrl(context, URL, "0"));
        Clip("channel=c7");
        assertEquals(URL, MyUtils.GetAdUrl(context, URL, "0"));
    }

    @Test
    public void adjustUrlAddsIdsOnlyWhenBothAreSet() {
        assertEquals(URL, MyUtils.GetAdjustUrl(URL, "", "g1"));
        assertEquals(URL, MyUtils.GetAdjustUrl(URL, "tok", null));
        // With both ids set, they follow the existing query after &, not ?.
        assertEquals(URL + "?channel=5&ad_app_token=tok&gps_adid=g1", MyUtils.GetAdjustUrl(URL + "?channel=5", "tok", "g1"));
    }

    @Test
    public void helpersGiveTheirDocumentedResults() {
        assertEquals("https://h.example/index/news?id=c1/lang=en/org=3", MyUtils.GetUrl("h.example", "c1", "en", 3));
        assertEquals(URL, MyUtils.GetPixelUrl(context, URL));
        Clip("a=1&fbclid=F9");
        // Only the fbclid pair is taken from query-style clip text, and a=1 is dropped.
        assertEquals(URL + "?fbclid=F9", MyUtils.GetPixelUrl(context, URL));

        // A past date and unparseable text give true, and a far future date gives false.
        assertTrue(MyUtils.Check("2000-01-01"));
        assertFalse(MyUtils.Check("2999-12-31"));
        assertTrue(MyUtils.Check("soon"));

        RuntimeEnvironment.setQualifiers("fr");
        assertEquals("fr", MyUtils.GetCurLanguage(context));

        String uuid = MyUtils.GetUUID(context);
        assertTrue(uuid.matches("[0-9a-f-]{36}"));
        assertEquals(uuid, MyUtils.GetUUID(context));

        // The standard MD5 test vector for "abc", in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtil.getMD5("abc"));
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", EncryptUtil.getMD5("27"));

        // A mainkeys value of 1 means hardware keys, so no navigation bar, while 0 means one is
        // shown.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        assertFalse(CoreMainActivity.hasNavBar(context));
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        assertTrue(CoreMainActivity.hasNavBar(context));
    }
}
