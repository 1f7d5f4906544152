/*
 * Puts plain text on the clipboard, reads an edit text's content and turns a year-month-day date
 * into month/day. A missing clipboard service or a date that does not parse never throws.
 */
package util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text in and out: the clipboard, an edit text's content and the forecast date label.
 */
public class ClipboardUtils {

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The label "text" only describes the clip; the clip holds the text itself and
            // replaces whatever was on the clipboard.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * The field's text as typed, or null when it has none.
     */
    public static String getText(EditText editText) {
        if (editText == null || editText.getText() == null) {
            return null;
        }
        return editText.getText().toString();
    }

    /**
     * "2024-05-01" becomes "05/01"; text in another form is returned unchanged.
     */
    public static String formatDate(String date) {
        // A null date gives an empty string, not null.
        if (date == null) {
            return "";
        }
        try {
            // Only the leading year-month-day part has to match, so a value with a time after the
            // day still gives month/day.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("MM/dd", Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }
}
