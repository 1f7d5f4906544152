/*
 * Has no layout or views of its own; it gets only the base window setup, and the base fixes it to
 * portrait on resume.
 */
package com.prisario.browser.activity;

import android.os.Bundle;

public class ActivityQrcode extends ActivityBase {

    /**
     * 不设置布局
     */
    @Override
    protected final int getLayoutId() {
        return -1;
    }

    @Override
    protected final void initViews(Bundle savedInstanceState) {

    }
}
