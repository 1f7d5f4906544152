package com.prisario.browser.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.explore.web.browser.R;
import com.prisario.browser.module.web.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldMainTest extends ScreenTest {
    /** The older main screen is started by its class once the program has started. */
    private ActivityMain open() {
        launch(new Intent(Intent.ACTION_MAIN));
        ActivityMain main = start(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String shown(ActivityMain main) {
        return shadowOf(main.getWebController().getCustomWebView()).getLastLoadedUrl();
    }

    @Test
    public void homeShowsAndATypedQueryLoads() {
        ActivityMain main = open();
        assertTrue(main.isWebHidden());
        assertEquals("file:///android_asset/home/home_page.html", shown(main));
        ((AutoCompleteTextView) main.findViewById(R.id.main_title_url)).setText("red cats");
        main.findViewById(R.id.main_icon_go).performClick();
        assertEquals("https://www.google.com/search?q=red+cats", shown(main));
    }
}
