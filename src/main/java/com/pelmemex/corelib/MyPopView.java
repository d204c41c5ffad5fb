/*
 * Shows a second web view in a full-screen dialog over the game. The dialog and its web view are
 * built on the first LoadPopView and reused for every later page. Closing only hides the dialog,
 * and its dismiss listener resumes mainWV and applies the activity's exitOrientation.
 */
package com.pelmemex.corelib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Pop-up web view (layout activity_pop) over the game. The close button, the back key and
 * Dismiss all close it the same way: mainWV resumes and the exit orientation is applied.
 */
public class MyPopView {
    /**
     * Must be set before the dialog closes, since the dismiss listener calls onResume on it.
     */
    public WebView mainWV;
    private Activity _act;
    private Dialog _dialog;
    private WebView _popWV;

    /**
     * MyJSA creates this on the bridge thread: the views are made on the UI thread, in LoadPopView.
     */
    public MyPopView(Activity act) {
        _act = act;
    }

    private void CreateDialog() {
        _dialog = new Dialog(_act, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The layout and view ids are looked up by name through MyContext, so the layout must hold
        // views named popWV and imageButtonExit.
        _dialog.setContentView(MyContext.GetLayoutResourceId("activity_pop"));
        _popWV = _dialog.findViewById(MyContext.GetIdResourceId("popWV"));
        _popWV.getSettings().setJavaScriptEnabled(true);
        // pages open inside the pop-up instead of the system browser
        _popWV.setWebViewClient(new WebViewClient());
        _dialog.findViewById(MyContext.GetIdResourceId("imageButtonExit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dismiss();
            }
        });
        _dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mainWV.onResume();
                MyContext.AppActivity.setOrientation(MyContext.AppActivity.exitOrientation);
            }
        });
    }

    public void LoadPopView(String url) {
        // Later calls reuse the same dialog, and loadUrl replaces whatever page it showed before.
        if (_dialog == null) {
            CreateDialog();
        }
        _dialog.show();
        _popWV.loadUrl(url);
    }

    public void Dismiss() {
        _dialog.dismiss();
    }
}
