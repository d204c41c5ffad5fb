/*
 * Handles the game web view's file input, window.open and camera requests. A file pick travels
 * through CoreMainActivity, whose filePathCallback field holds the one pending answer until
 * onActivityResult delivers it. A new window is a web view that is never shown and that turns its
 * first navigation into a browser chooser. Camera access follows Android's CAMERA permission, and
 * the page asks again once the user has answered.
 */
package com.pelmemex.corelib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

/**
 * The game web view's chrome client: file input, window.open and the page's camera.
 */
public class MyChromeClients extends WebChromeClient {
    /**
     * The activity that new windows and the permission request are built on; onShowFileChooser
     * uses MyContext.AppActivity instead, because the pending callback is a field of
     * CoreMainActivity.
     */
    private Activity _act;

    public MyChromeClients(Activity act) {
        _act = act;
    }

    /**
     * CoreMainActivity.onActivityResult answers the callback; an earlier unanswered one gets null
     * first, as the web view needs.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        CoreMainActivity act = MyContext.AppActivity;
        if (act.filePathCallback != null) {
            act.filePathCallback.onReceiveValue(null);
        }
        act.filePathCallback = filePathCallback;
        // Returning true tells the web view that the callback will be answered here, so it waits
        // for that answer.
        act.startActivityForResult(fileChooserParams.createIntent(), MyConst.FILE_CHOOSER_RESULT_CODE);
        return true;
    }

    /**
     * window.open: the new window's first URL opens in the system browser, the game page stays.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The new web view is never added to a layout; its only job is to receive the window's
        // first navigation.
        WebView newWebView = new WebView(_act);
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                _act.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, request.getUrl()), "Choose browser"));
                // true keeps the URL from loading in the hidden view, so only the chooser receives
                // it.
                return true;
            }
        });
        // resultMsg.obj carries the transport, and sending the message after setWebView hands the
        // new view back to the web view that asked for the window.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    /**
     * Camera: granted when Android's CAMERA permission is; else it is asked for and this request
     * denied, so the page asks again (CoreMainActivity.onRequestPermissionsResult answers).
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (!Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
            super.onPermissionRequest(request);
            return;
        }
        if (ContextCompat.checkSelfPermission(_act, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Only video capture is granted, even when the request also lists other resources.
            request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
        } else {
            ActivityCompat.requestPermissions(_act, new String[]{Manifest.permission.CAMERA}, MyConst.CAMERA_REQUEST_CODE);
            request.deny();
        }
    }
}
