/*
 * Exposes cl_callback to page JavaScript once an instance is added to a WebView; each call shows a
 * short toast.
 */
package www.ijoysoft.browser.utilities;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class ClJavaScriptInterface {

	private Context context;

	public ClJavaScriptInterface(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void cl_callback() {
		Toast.makeText(context, "JS回调完成", Toast.LENGTH_SHORT).show();
	}

}
