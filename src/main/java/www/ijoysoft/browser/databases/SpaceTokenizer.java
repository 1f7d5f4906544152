/*
 * Splits the text of a MultiAutoCompleteTextView at spaces: a token starts after the last space
 * before the cursor, runs to the end of the text, and gets one trailing space when completed.
 */
package www.ijoysoft.browser.databases;

import android.widget.MultiAutoCompleteTextView;

public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public CharSequence terminateToken(CharSequence text) {
        if (text.charAt(text.length() - 1) == ' ') {
            return text;
        } else {
            return text + " ";
        }
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        return text.length();
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        // Example: "ab cd" with the cursor at 5 steps back to 3, the start of "cd".
        int i = cursor;

        while (i > 0 && text.charAt(i - 1) != ' ') {
            i--;
        }
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }

        return i;
    }

}
