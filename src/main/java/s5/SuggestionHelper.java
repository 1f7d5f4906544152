package s5;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.prisario.browser.activity.MainActivity;

import util.KeyboardUtils;

/**
 * The address bar: the go key or enter opens what was typed, an address or a search; the bar
 * shows the current page's address, all of it selected when the bar is tapped.
 */
public class SuggestionHelper implements TextView.OnEditorActionListener {
    private final MainActivity activity;
    private final AutoCompleteTextView urlInput;

    public SuggestionHelper(MainActivity activity, AutoCompleteTextView urlInput) {
        this.activity = activity;
        this.urlInput = urlInput;
        urlInput.setSelectAllOnFocus(true);
        urlInput.setOnEditorActionListener(this);
    }

    /**
     * Hides the keyboard and opens text in the current tab. Empty text opens nothing.
     */
    public void search(String text) {
        KeyboardUtils.hideKeyboard(urlInput, activity);
        urlInput.clearFocus();
        if (text == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        activity.loadQuery(text.trim());
    }

    /**
     * Shows url in the bar; no completion list opens for it.
     */
    public void setUrl(String url) {
        urlInput.setText(url, false);
    }

    /**
     * A hardware enter reaches here twice, on key down and key up; only the key down searches,
     * both are consumed.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                search(v.getText().toString());
            }
            return true;
        }
        if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_NEXT) {
            search(v.getText().toString());
            return true;
        }
        return false;
    }
}
