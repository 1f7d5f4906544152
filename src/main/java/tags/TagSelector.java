/*
 * Builds clickable chips for the feedback form from a string array named by the manager's config,
 * and mirrors the manager's selected-tag collection in a second layout. Every tap toggles the tag
 * in that collection and then calls refreshTags, which re-marks the full list and rebuilds the
 * selected list from scratch. The manager's collection is the only state both layouts follow.
 */
package tags;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.explore.web.browser.R;
import com.google.android.flexbox.FlexboxLayout;

import helper.FeedbackManager;

/**
 * The feedback form's tags: a tap on a tag chooses it or lets it go; the chosen ones are kept in
 * the manager and listed apart, where a tap lets one go.
 */
public class TagSelector implements View.OnClickListener {
    private final FeedbackManager manager;
    private final FlexboxLayout tagsLayout;
    private final FlexboxLayout selectedLayout;

    public TagSelector(FeedbackManager manager, FlexboxLayout tagsLayout, FlexboxLayout selectedLayout) {
        this.manager = manager;
        this.tagsLayout = tagsLayout;
        this.selectedLayout = selectedLayout;
    }

    /**
     * Call this once the manager's config is set; removing the old views first lets it run again
     * without duplicating chips.
     */
    public void initTags() {
        tagsLayout.removeAllViews();
        for (String tag : tagsLayout.getResources().getStringArray(manager.getConfig().tagsArray)) {
            tagsLayout.addView(createTag(tagsLayout, tag));
        }
        refreshTags();
    }

    public void refreshTags() {
        for (int i = 0; i < tagsLayout.getChildCount(); i++) {
            View view = tagsLayout.getChildAt(i);
            // Each chip's view tag holds its text, which is what the selected collection is
            // matched against.
            view.setSelected(manager.getSelectedTags().contains(view.getTag()));
        }
        // The selected list is rebuilt rather than updated, so its order is the collection's
        // iteration order.
        selectedLayout.removeAllViews();
        for (String tag : manager.getSelectedTags()) {
            View view = createTag(selectedLayout, tag);
            view.setSelected(true);
            selectedLayout.addView(view);
        }
    }

    private View createTag(FlexboxLayout parent, String tag) {
        TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_tag, parent, false);
        view.setText(tag);
        view.setTag(tag);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        // remove returns false when the tag was not chosen, so one call both deselects and detects
        // a new pick; a chip in either layout toggles the same entry.
        if (!manager.getSelectedTags().remove(tag)) {
            manager.getSelectedTags().add(tag);
        }
        refreshTags();
    }
}
