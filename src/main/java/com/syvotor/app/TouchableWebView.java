/*
 * A WebView subclass that adds no behaviour; it has only the two-argument constructor that layout
 * inflation calls.
 */
package com.syvotor.app;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 游戏页面所用的WebView，由布局创建
 */
public class TouchableWebView extends WebView {

    public TouchableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
