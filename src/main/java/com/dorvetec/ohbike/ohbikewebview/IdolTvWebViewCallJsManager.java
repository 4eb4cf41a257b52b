/*
 * Calls a JavaScript function in the given web view by loading a javascript: URL of the form
 * funcName('p1','p2'). The URL is loaded on the UI thread, and mContext must be an Activity
 * because it is cast to one for runOnUiThread.
 */
package com.dorvetec.ohbike.ohbikewebview;

import android.app.Activity;
import android.content.Context;

import org.xwalk.core.XWalkView;

public class IdolTvWebViewCallJsManager {

    public static void CallJavascript(final Context mContext, final XWalkView webview, final String funcName, final String[] params) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuffer url = new StringBuffer("javascript:");
                url.append(funcName + "(");
                // A null params array gives a call with no arguments, such as funcName().
                int len = params == null ? 0: params.length;
                for (int i = 0; i < len; i++) {
                    // Each argument is quoted and separated by commas; for example, params
                    // {"a","b"} with funcName f yield javascript:f('a','b').
                    if (i == 0)
                        url.append("'" + escapeJs(params[i]) + "'");
                    else
                        url.append(",'" + escapeJs(params[i]) + "'");
                }
                url.append(")");
                webview.load(url.toString(), null);
            }
        });
    }

    // 转义参数，使其只能作为 JS 单引号字符串的内容
    private static String escapeJs(String param) {
        // String.valueOf turns a null element into the text null. Backslashes are escaped first so
        // that the backslashes added before quotes and line breaks are not doubled; for example,
        // it's becomes it\'s.
        return String.valueOf(param).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
