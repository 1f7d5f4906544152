/*
 * Fills the field's dropdown with the addresses from HistoryManager once, when the helper is made,
 * and hooks the keyboard's Go and Search keys to search. search passes the typed text to
 * ActivityMain.loadUrl, so the activity must be an ActivityMain.
 */
package com.prisario.browser.module.web;

import android.app.Activity;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.prisario.browser.activity.ActivityMain;

import java.util.ArrayList;
import java.util.List;

import data.HistoryManager;
import com.android.webviewlib.entity.UserHistoryItem;

/**
 * The address field of the older main screen: shows the page's address, suggests visited
 * addresses, and opens what is typed (an address as it is, other text searched with the chosen
 * engine) when Go is pressed.
 */
public class UrlSuggestionHelper {
    private final Activity activity;
    private final AutoCompleteTextView input;

    public UrlSuggestionHelper(Activity activity, AutoCompleteTextView input) {
        this.activity = activity;
        this.input = input;
        List<String> urls = new ArrayList<>();
        for (UserHistoryItem item : HistoryManager.getInstance().getHistoryItems()) {
            urls.add(item.getUrl());
        }
        // The suggestions are a list built now; later visits don't appear until a new helper is
        // made.
        input.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, urls));
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(input.getText().toString());
                // Returning true marks the key as handled; other actions keep their default
                // behaviour.
                return true;
            }
            return false;
        });
    }

    public void setUrl(String url) {
        // false stops the field from filtering, so setting the address doesn't open the dropdown.
        input.setText(url, false);
    }

    /**
     * Empty text opens nothing.
     */
    public void search(String text) {
        // Null or whitespace-only text just returns; other text is passed on untrimmed after the
        // dropdown is closed.
        if (TextUtils.isEmpty(text == null ? null : text.trim())) {
            return;
        }
        input.dismissDropDown();
        ((ActivityMain) activity).loadUrl(text);
    }
}
