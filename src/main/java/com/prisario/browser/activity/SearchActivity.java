/*
 * Search screen. initView wires the editor action and two buttons, focuses the input and raises
 * the keyboard. Both the keyboard action and the go button run search, which trims the text, hands
 * it to BrowserController to open as an address or a query, and then finishes. Any other click,
 * such as the back button, finishes without searching.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import search.BrowserController;
import util.KeyboardUtils;

/**
 * The search screen: one input. The typed address or search words open in the browser and the
 * screen closes.
 */
public class SearchActivity extends WebBaseActivity implements View.OnClickListener {
    private EditText input;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        input = findViewById(R.id.search_input);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        findViewById(R.id.search_back).setOnClickListener(this);
        findViewById(R.id.search_go).setOnClickListener(this);
        // Focus is given first, because the soft keyboard opens for the focused view.
        input.requestFocus();
        KeyboardUtils.showKeyboard(input, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_go) {
            search();
        } else {
            finish();
        }
    }

    /**
     * Blank input keeps the screen open.
     */
    private void search() {
        // The text is trimmed, so input made only of spaces counts as blank too.
        String query = input.getText().toString().trim();
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // The keyboard is put away before the screen closes.
        KeyboardUtils.hideKeyboard(input, this);
        BrowserController.getInstance().openUrlOrQuery(query, false);
        finish();
    }
}
