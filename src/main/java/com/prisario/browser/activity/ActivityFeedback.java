/*
 * Shows a feedback form where the user types a message, picks tags and attaches files, then hands
 * everything to a FeedbackManager to submit. The manager owns the attachment list and the tag
 * state; the anonymous listeners change that list and push it back into the adapter. The submit
 * button turns on only once the text holds five non-whitespace characters. On a night-mode change
 * the layout is inflated again and initView binds the new views while reusing the manager, adapter
 * and listeners held in fields, so what the user entered carries over to the new screen.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.explore.web.browser.R;
import com.google.android.flexbox.FlexboxLayout;
import com.prisario.browser.activity.base.WebBaseActivity;

import listener.ItemClickListener;

import adapter.AttachmentAdapter;

import feedback.FeedbackConfigs;

import util.ClipboardUtils;
import util.DensityUtils;
import util.FilePicker;
import util.IntentUtils;
import util.LogUtils;
import util.ShapeUtils;
import util.ThemeUtils;
import util.ViewUtils;

import helper.FeedbackManager;
import helper.GradientColors;

import tags.TagSelector;

import dialog.FeedbackDialog;

import task.TaskQueue;

import theme.ThemeManager;

public class ActivityFeedback extends WebBaseActivity {

    private FeedbackManager feedbackManager;
    private TagSelector tagSelector;
    private FlexboxLayout tagsLayout;

    private EditText inputEditText;
    private TextView submitButton;
    private RecyclerView attachmentRecycler;
    private Toolbar toolbar;
    private AttachmentAdapter attachmentAdapter;

    /**
     * Adds each picked file to the manager's list, resets the adapter from that same list, and
     * scrolls to the adapter's last position. Results reach it only through onActivityResult.
     */
    private final FilePicker.PickCallback<Uri> attachmentPickListener = new FilePicker.PickCallback<Uri>() {
        @Override
        public void onAttachmentPicked(Uri uri) {
            feedbackManager.getAttachments().add(uri);
            attachmentAdapter.setItems(feedbackManager.getAttachments());
            attachmentRecycler.scrollToPosition(attachmentAdapter.getItemCount() - 1);
        }
    };

    /**
     * Held in a field and added by initView to each newly inflated EditText, so the enable rule
     * always follows the input on screen.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts only non-whitespace characters. " ab c " gives 3 and leaves submit disabled,
            // while "ab cde" gives 5 and enables it.
            int length = countNonWhitespace(s);
            submitButton.setEnabled(length >= 5);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        // Returns 0 for null. Otherwise each character that Character.isWhitespace rejects adds
        // one, so spaces, tabs and newlines never count.
        private int countNonWhitespace(CharSequence s) {
            if (s == null) {
                return 0;
            }
            int length = 0;
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    length++;
                }
            }
            return length;
        }
    };

    /**
     * The adapter's ADD_PLACEHOLDER entry opens the manager's picker. Tapping any other entry
     * removes that Uri from the manager's list and resets the adapter from it.
     */
    private final ItemClickListener<Uri> attachmentClickListener = new ItemClickListener<Uri>() {
        @Override
        public void onAttachmentClicked(Uri uri, View view, int position) {
            if (AttachmentAdapter.ADD_PLACEHOLDER.equals(uri)) {
                feedbackManager.showPicker();
            } else {
                feedbackManager.getAttachments().remove(uri);
                attachmentAdapter.setItems(feedbackManager.getAttachments());
            }
        }
    };

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onSubmitClicked(View view) {
        submitFeedback();
    }

    /**
     * Trims leading and trailing whitespace before storing the content. The enable rule ignores
     * whitespace anywhere, but only the ends are removed from what is sent.
     */
    private void submitFeedback() {
        String content = ClipboardUtils.getText(inputEditText).trim();
        feedbackManager.setContent(content);
        feedbackManager.submit();
    }

    public static void start(Activity activity) {
        IntentUtils.startActivity(activity, new Intent(activity, ActivityFeedback.class));
    }

    @Override
    protected int getLayoutId() {
        // Picks a separate layout in landscape. Both layouts must supply every id that initView
        // looks up.
        return landscape ? R.layout.activity_feedback_land : R.layout.activity_feedback;
    }

    /**
     * Notifies only the adapter's last position and leaves the other rows as they are.
     */
    public void refreshAttachments() {
        // The null check lets a refresh arriving before initView has built the adapter pass
        // without effect.
        if (attachmentAdapter != null) {
            attachmentAdapter.notifyItemChanged(attachmentAdapter.getItemCount() - 1);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
        toolbar.setTitle(R.string.feedback);
        // The toolbar arrow goes through onBackPressed, so it behaves like the system back key.
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        ViewUtils.setCornerRadius(findViewById(R.id.feedback_banner), DensityUtils.dpToPx(this, 10));

        // initView runs again on every night-mode change. Creating the manager only once keeps
        // its attachments and tags across re-inflation.
        if (feedbackManager == null) {
            feedbackManager = new FeedbackManager(this)
                    .setAppName(getString(R.string.app_name))
                    .setVersion("5.6.3")
                    .setAuthorities(getString(R.string.file_provider_authorities))
                    .setConfig(FeedbackConfigs.create());
        }

        tagsLayout = findViewById(R.id.feedback_tags);
        // The selector is rebuilt on each initView call because its layouts are new views, but
        // it gets the same manager.
        tagSelector = new TagSelector(feedbackManager, tagsLayout, (FlexboxLayout) findViewById(R.id.feedback_flex_selected_tags));
        tagSelector.initTags();

        submitButton = findViewById(R.id.feedback_submit);
        // Starts disabled on every inflation. inputWatcher reconsiders it only when the text
        // changes.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this::onSubmitClicked);

        inputEditText = findViewById(R.id.feedback_input);
        inputEditText.addTextChangedListener(inputWatcher);

        // 附件相关
        attachmentRecycler = findViewById(R.id.feedback_attachment_recycler);
        attachmentRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Built once, like the manager, so its rows and click listener carry over to the new
        // layout. Only the LayoutManager and setAdapter are redone for each new RecyclerView.
        if (attachmentAdapter == null) {
            attachmentAdapter = new AttachmentAdapter(getLayoutInflater());
            attachmentAdapter.setItems(null);
            attachmentAdapter.setOnItemClickListener(attachmentClickListener);
        }
        attachmentRecycler.setAdapter(attachmentAdapter);
    }

    @Override
    protected void onNightModeChanged(boolean night) {
        super.onNightModeChanged(night);

        // Detaches the reused adapter from the old RecyclerView before initView attaches it to
        // the new one.
        attachmentRecycler.setAdapter(null);
        // Keeps the old input's Editable, because the new inflation creates an empty EditText.
        Editable inputText = inputEditText.getText();

        View oldView = rootView;
        // The new root is shown before the old one is detached from its parent, and rootView is
        // updated to the view now on screen.
        View newView = getLayoutInflater().inflate(getLayoutId(), null);
        rootView = newView;
        if (rootView != null) {
            setContentView(rootView);
        }
        ViewUtils.removeFromParent(oldView);
        // An empty Bundle stands in for saved state; initView here does not read its argument.
        // initData and onThemeChanged then restyle the fresh views.
        initView(new Bundle());
        initData();
        onThemeChanged();

        // Runs after initView reset submit to disabled. setText fires inputWatcher, which
        // recomputes the enabled state from the restored text.
        inputEditText.setText(inputText);
        // Runs last, after initView has rebuilt tagSelector on the new tag layouts.
        tagSelector.refreshTags();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (LogUtils.DEBUG) {
            Log.e("FeedbackManager", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        }
        // A picker result is consumed here and routed to attachmentPickListener; nothing else runs
        // for it.
        if (feedbackManager.handleActivityResult(requestCode, resultCode, data, attachmentPickListener)) {
            return;
        }

        // A result the manager accepts as a dialog result reopens FeedbackDialog through a
        // TaskQueue task named "showFeedbackDialog". Any other result goes to the superclass.
        if (feedbackManager.handleDialogResult(requestCode, resultCode, data)) {
            runTask(new TaskQueue.Task("showFeedbackDialog") {
                @Override
                public void run() {
                    FeedbackDialog.getInstance().show(getSupportFragmentManager(), null);
                }
            }, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getBackgroundColor() {
        // Fixed ARGB backgrounds for night and day, chosen from ThemeManager each time this is
        // called.
        return ThemeManager.getInstance().isNightMode() ? 0xFF171B21 : 0xFFF1F1F3;
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbar(toolbar);

        // These null checks let onThemeChanged run before initView has bound the views.
        if (submitButton != null) {
            submitButton.setBackground(ThemeUtils.createGradientBackground(GradientColors.getStartColor(), GradientColors.getEndColor()));
            submitButton.setTextColor(ThemeUtils.createTextColor(0xFFFFFFFF, 0x80FFFFFF));
        }

        if (tagsLayout != null) {
            boolean isNight = ThemeManager.getInstance().isNightMode();
            int unselectTextColor = ThemeManager.getInstance().getTextColor();
            // Selected tag text is black at night and white by day. The tag fill colors are
            // translucent white at night and translucent black by day.
            int selectTextColor = isNight ? 0xFF000000 : 0xFFFFFFFF;
            int strokeColor = ThemeManager.getInstance().getThemeColor();
            int firstColor = isNight ? 0x0DFFFFFF : 0x08000000;
            int lastColor = isNight ? 0x33FFFFFF : 0x1A000000;

            // Styles only TextView children. Each gets a two-color text state list and a state
            // drawable made from two round rects with a 48dp corner radius.
            for (int i = 0; i < tagsLayout.getChildCount(); i++) {
                View view = tagsLayout.getChildAt(i);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(ThemeUtils.createTextColorStateList(unselectTextColor, selectTextColor));
                    float cornerSize = DensityUtils.dpToPx(view.getContext(), 48);

                    Drawable defaultDrawable = ThemeUtils.createStateDrawable(
                            ShapeUtils.createRoundRect(firstColor, lastColor, cornerSize),
                            ShapeUtils.createRoundRect(strokeColor, 0x33FFFFFF, cornerSize),
                            null
                    );
                    view.setBackground(defaultDrawable);
                }
            }
        }
    }
}
