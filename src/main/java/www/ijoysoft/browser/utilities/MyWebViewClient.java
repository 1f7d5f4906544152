/*
 * Hooks page loading in a WebView so that, whenever Utils.getNight() is true, each finished page
 * is recolored by injected JavaScript.
 */
package www.ijoysoft.browser.utilities;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        if (Utils.getNight()) {
            final String jsStr = "function le() {document.bgColor=\"#000000\";var fontColor = document.getElementsByTagName(\"*\");if(!fontColor) {return; }for(var i=0;i<fontColor.length;i++){fontColor[i].style.color=\"blue\";fontColor[i].style.backgroundColor=\"black\";}}";
            // The first loadUrl only defines the function le in the page and the second calls it,
            // so this order must hold.
            view.loadUrl("javascript:" + jsStr);
            view.loadUrl("javascript:le()");
        }

        Log.i("changle-finish", "" + url);
        super.onPageFinished(view, url);
    }
}
