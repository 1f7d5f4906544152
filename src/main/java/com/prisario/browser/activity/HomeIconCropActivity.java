/*
 * A crop screen that reuses CropImageActivity, changing only its layout to the home-icon one.
 */
package com.prisario.browser.activity;

import com.explore.web.browser.R;

public class HomeIconCropActivity extends CropImageActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_icon_crop;
    }
}
