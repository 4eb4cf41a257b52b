/*
 * Base for the app's full-screen dialogs. It records for subclasses whether the app name is
 * IsraBike, centres the window at full size, lets a touch outside cancel the dialog, consumes key
 * presses and ignores show() while already showing.
 */
package com.dorvetec.ohbike.GUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zendesk.sdk.R;

public class BaseDialog extends Dialog {
    protected boolean isIsraBike = false;


    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // Exact, case-sensitive comparison against the app_name string.
        isIsraBike = context.getResources().getString(R.string.app_name).equals("IsraBike");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayoutParams();
    }

    private void initLayoutParams() {
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        this.getWindow().getWindowManager();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        this.getWindow().setAttributes(p);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


    }

    /**
     * Returning true for every key skips Dialog's own back-key handling, so the back key does not
     * close the dialog; a touch outside still does.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return true;
    }

    @Override
    public void show() {
        if (!(this.isShowing())) {
            super.show();
        }
    }
}
