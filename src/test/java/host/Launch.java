package host;
import org.junit.Test; import org.junit.runner.RunWith;
import org.robolectric.Robolectric; import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import android.app.Activity; import android.content.Intent;
import android.graphics.Bitmap; import android.graphics.Canvas; import android.view.View; import android.view.ViewGroup; import android.widget.TextView;
import java.io.FileOutputStream;
@RunWith(RobolectricTestRunner.class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  @Test public void launch() throws Exception {
    Class<? extends Activity> c = Class.forName(System.getProperty("activity", "com.prisario.browser.activity.WelcomeActivity")).asSubclass(Activity.class);
    Activity a = Robolectric.buildActivity(c).setup().get();
    View v = a.getWindow().getDecorView(); v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); v.layout(0,0,1080,1920);
    dump(v, ""); Bitmap b = Bitmap.createBitmap(1080,1920,Bitmap.Config.ARGB_8888); v.draw(new Canvas(b));
    try (FileOutputStream o = new FileOutputStream("target/screen.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
  }
  static void dump(View v, String in) { if (v instanceof TextView && v.getVisibility()==View.VISIBLE) System.out.println(in + ((TextView) v).getText());
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), in + " "); }
}
