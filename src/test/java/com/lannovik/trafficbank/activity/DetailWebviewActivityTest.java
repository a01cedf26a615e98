/*
 * Starts the web detail screen with url and title extras, checks the title text and that the
 * embedded WebView loaded exactly that url, then checks that the back button finishes the
 * activity.
 */
package com.lannovik.trafficbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lannovik.trafficbank.App;
import com.lannovik.trafficbank.AppRunner;
import com.lannovik.trafficbank.custom.WebViewWithProgress;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class DetailWebviewActivityTest {
    @Test
    public void showsTitleLoadsUrlAndBackCloses() {
        String url = "http://app.portal.example/act/act1.html"; // extras as Utils.goDetailWeb puts them
        Activity web = new App(DetailWebviewActivity.class, new Intent().putExtra("url", url).putExtra("web_title", "签到有礼")).current();
        assertTrue(App.screen(web).contains("title_name_text: 签到有礼"));
        // getWebView unwraps the progress wrapper so the Robolectric shadow can report the last
        // loaded url.
        assertEquals(url, shadowOf(((WebViewWithProgress) App.view(web, "detail_webview")).getWebView()).getLastLoadedUrl());
        App.view(web, "back_btn").performClick();
        assertTrue(web.isFinishing());
    }
}
