/*
 * Builds the overlay in code and handles the keyboard's Go action. Empty input is ignored;
 * otherwise the keyboard is hidden, the fragment removes itself and the activity loads the text.
 * The starting text comes from the "title" argument and is fully selected, so typing replaces it.
 */
package com.prisario.browser.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.explore.web.browser.R;
import com.prisario.browser.activity.ActivityMain;

import theme.ThemeManager;
import util.KeyboardUtils;

/**
 * The search overlay of the older main screen: its field starts with the page's address; Go
 * opens what is typed (an address, or a search with the chosen engine) and closes the overlay.
 */
public class FragmentSearch extends Fragment {
    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Clickable so that taps on the overlay do not reach the views beneath it.
        root.setClickable(true);
        root.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? 0xFF22252A : 0xFFFFFFFF);
        input = new EditText(getContext());
        input.setSingleLine();
        input.setHint(R.string.search_or_type_url);
        input.setImeOptions(EditorInfo.IME_ACTION_GO);
        Bundle args = getArguments();
        if (args != null && args.getString("title") != null) {
            input.setText(args.getString("title"));
            input.selectAll();
        }
        input.setOnEditorActionListener((v, actionId, event) -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) {
                // Returning true consumes the action, so with empty input the overlay stays and
                // nothing is loaded.
                return true;
            }
            onDismiss();
            // State loss is allowed so that Go still closes the overlay after the activity has
            // saved its state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            ((ActivityMain) getActivity()).loadUrl(text);
            return true;
        });
        root.addView(input);
        // input must exist before focusInput or onDismiss is called, because both use it without a
        // null check.
        focusInput();
        return root;
    }

    public void focusInput() {
        input.requestFocus();
    }

    /**
     * The overlay is going: the keyboard goes with it.
     */
    public void onDismiss() {
        KeyboardUtils.hideSoftInput(input, getActivity());
    }
}
