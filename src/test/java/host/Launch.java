/*
 * Starts one screen outside any assertions, to show what a user would see. The activity name comes
 * from the activity system property, and an optional weather.server property points WeatherCache
 * at another server. launch follows any chain of screens that finish and start another, gives
 * background work about two seconds, then measures the final window at 1080×1920. It prints every
 * visible text, indented by depth, and writes a PNG of the window to target/screen.png. Run
 * through AppRunner, the named activity decides which app's resources are loaded.
 */
package host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: creates the screen named by -Dactivity as Android would (Application
 * first, launcher intent), follows a screen that hands on to another and finishes, prints the
 * visible texts and draws the window into target/screen.png.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "com.prisario.browser.activity.WelcomeActivity");
        // -Dweather.server: the weather server's base URL (the weather_server setting).
        String weatherServer = System.getProperty("weather.server", "");
        // Empty means the cache keeps its own server URL.
        if (!weatherServer.isEmpty()) {
            app.weather.WeatherCache.getInstance().setServerUrl(weatherServer);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        Activity a = create(name, intent);
        Intent next = shadowOf(a).getNextStartedActivity();
        // A screen that finishes and starts another is replaced by the started one, repeating
        // until a screen stays or starts nothing.
        while (a.isFinishing() && next != null) {
            a = create(next.getComponent().getClassName(), next);
            next = shadowOf(a).getNextStartedActivity();
        }
        // Images load on background threads and post back: give them a moment, as a screen would.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
        View v = a.getWindow().getDecorView();
        // EXACTLY fixes the window at the 1080×1920 size of the bitmap below.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        dump(v, "");
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    // As Android does, a screen that finished in onCreate is neither started nor resumed.
    static Activity create(String name, Intent intent) throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).create();
        // Only a screen still running after onCreate goes through start, postCreate, resume and
        // visible.
        return c.get().isFinishing() ? c.get() : c.start().postCreate(null).resume().visible().get();
    }

    static void dump(View v, String in) {
        // Skips an invisible view together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty text view prints its hint in brackets, so empty fields can still be told
            // apart.
            System.out.println(in + t.getText() + (t.getText().length() == 0 && t.getHint() != null ? "[" + t.getHint() + "]" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Each level of nesting adds one space of indent.
                dump(((ViewGroup) v).getChildAt(i), in + " ");
            }
        }
    }
}
