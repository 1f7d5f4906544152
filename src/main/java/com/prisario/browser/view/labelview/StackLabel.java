/*
 * A ViewGroup that shows a list of strings as rows of labels that wrap onto new lines.
 * setLabelList rebuilds the children by inflating one item per string. onMeasure and onLayout
 * place the children left to right and start a new row when the next child would cross the right
 * padding. In editable mode each label is selected and shows a delete icon, and tapping that icon
 * removes the label view and its string from the stored list. Theme colors are read at
 * construction, and applyTheme can push new ones onto existing children.
 */
package com.prisario.browser.view.labelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import attrs.Styleables;

import com.android.ijoysoftlib.view.square.FilletImageView;
import com.explore.web.browser.R;

import java.util.List;

import labellistener.OnLabelClickListener;
import labellistener.OnLabelLongClickListener;

import theme.ThemeManager;

import util.DensityUtils;
import util.LogUtils;

public class StackLabel extends ViewGroup {

    /**
     * The caller's list itself is stored without a copy, and this view mutates it: delete removes
     * strings, and a later setLabelList clears it.
     */
    private List<String> labels;
    private OnLabelClickListener clickListener;
    private Context context;
    private int textColor = 0;
    private int textSize = 0;
    private int verticalPadding = 0;
    private int horizontalPadding = 0;
    private boolean editable = false;
    /**
     * A drawable resource id, the night or day state-list selector picked in applyTheme.
     */
    private int labelBackground;
    private OnLabelLongClickListener longClickListener;

    public StackLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StackLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // No labels exist yet, so applyTheme only sets textColor and labelBackground and then
        // returns early. Styled attributes below may still override the color.
        applyTheme();
        textSize = DensityUtils.sp2px(context, 12.0f);
        verticalPadding = DensityUtils.dp2px(context, 8.0f);
        horizontalPadding = DensityUtils.dp2px(context, 12.0f);
        editable = false;
        // Each getter falls back to the value set just above, so a missing attribute keeps the
        // theme color or the 12 sp / 8 dp / 12 dp defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.STACK_LABEL);
        textColor = a.getColor(3, textColor);
        textSize = a.getDimensionPixelOffset(4, textSize);
        verticalPadding = a.getDimensionPixelOffset(2, verticalPadding);
        horizontalPadding = a.getDimensionPixelOffset(1, horizontalPadding);
        editable = a.getBoolean(0, editable);
        a.recycle();
    }

    public void applyTheme() {
        textColor = ThemeManager.getInstance().getTextColor();
        boolean night = ThemeManager.getInstance().isNightMode();
        labelBackground = night ? R.drawable.shape_label_btn_night_selector : R.drawable.shape_label_btn_day_selector;
        // The colors above are updated even when this returns, so labels created later still pick
        // them up.
        if (labels == null || labels.isEmpty()) {
            return;
        }
        int count = getChildCount();
        if (count > 0) {
            for (int index = 0; index < count; index++) {
                View itemLayout = getChildAt(index);
                TextView label = itemLayout.findViewById(R.id.item_title);
                FilletImageView deleteIcon = itemLayout.findViewById(R.id.item_delete_icon);
                if (label != null) {
                    label.setBackgroundResource(labelBackground);
                    // Sets a 250 ms cross-fade for selected/pressed state changes on the selector
                    // background.
                    if (label.getBackground() instanceof StateListDrawable) {
                        StateListDrawable stateListDrawable = (StateListDrawable) label.getBackground();
                        stateListDrawable.setEnterFadeDuration(250);
                        stateListDrawable.setExitFadeDuration(250);
                    }
                    label.setTextColor(textColor);
                }
                if (deleteIcon != null) {
                    deleteIcon.setBackgroundColor(
                            ThemeManager.getInstance().isNightMode() ? 0xFF4C525C : 0xFFA6ACB3);
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private void createLabelViews() {
        if (labels == null || labels.isEmpty()) {
            return;
        }
        for (int index = 0; index < labels.size(); index++) {
            // The item is inflated without a parent, so its root layout params are dropped.
            // addView then gives it the ViewGroup default of wrap_content in both directions.
            View itemLayout = LayoutInflater.from(context).inflate(R.layout.layout_label, null, false);
            View contentLayout = itemLayout.findViewById(R.id.item_layout);
            TextView label = itemLayout.findViewById(R.id.item_title);
            FilletImageView deleteIcon = itemLayout.findViewById(R.id.item_delete_icon);
            String text = labels.get(index);
            contentLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            label.setBackgroundResource(labelBackground);
            if (label.getBackground() instanceof StateListDrawable) {
                StateListDrawable stateListDrawable = (StateListDrawable) label.getBackground();
                stateListDrawable.setEnterFadeDuration(250);
                stateListDrawable.setExitFadeDuration(250);
            }
            label.setSelected(editable);
            label.setText(text);
            label.setTextColor(textColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            deleteIcon.setBackgroundColor(
                    ThemeManager.getInstance().isNightMode() ? 0xFF4C525C : 0xFFA6ACB3);
            deleteIcon.setVisibility(editable ? VISIBLE : INVISIBLE);
            // The label text serves as the key for the delete click. With duplicate strings,
            // indexOf and remove both act on the first equal entry.
            deleteIcon.setTag(text);
            deleteIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = (String) v.getTag();
                    if (isEditable()) {
                        // The view is removed before the string because child order matches list
                        // order, so indexOf still gives the child position.
                        removeView(getChildAt(labels.indexOf(text)));
                        labels.remove(text);
                    }
                    // The click listener is notified in both modes and receives the delete icon as
                    // the view.
                    if (null != clickListener) {
                        clickListener.onLabelClick(v, text);
                    }
                }
            });
            contentLayout.setTag(text);
            contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = (String) v.getTag();
                    if (null != clickListener) {
                        clickListener.onLabelClick(v, text);
                    }
                }
            });
            contentLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onLabelLongClick(v, (String) v.getTag());
                    }
                    // Returns true even with no listener, so the long press is consumed.
                    return true;
                }
            });
            addView(itemLayout);
        }
    }

    /**
     * Toggles selection and delete-icon visibility on existing children in place, without
     * re-inflating them.
     */
    private void updateChildStates() {
        for (int index = 0; index < getChildCount(); index++) {
            View itemLayout = getChildAt(index);
            itemLayout.findViewById(R.id.item_title).setSelected(editable);
            itemLayout.findViewById(R.id.item_delete_icon).setVisibility(editable ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int mustWidth = getMeasuredWidth();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Wrap rule, shared with onMeasure. With width 300, 10 px padding each side and
            // children 120 px wide, the first two sit at x 10 and 130. The third needs 120 + 250 +
            // 10 = 380 > 300, so it moves to x 10 on the next row, and y grows by the tallest
            // height in the row just ended.
            if (child.getMeasuredWidth() + x + getPaddingRight() > mustWidth) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Children are measured first with the parent's own specs, because the row walk below
            // needs their measured sizes.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        LogUtils.debug("JanDoeLog", "WidthMode = " + MeasureSpec.toString(widthMeasureSpec) + "; HeightMode = " + MeasureSpec.toString(heightMeasureSpec));
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int outMeasuredWidth = 0;
        int outMeasuredHeight = 0;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Uses the spec size as the available width, whereas onLayout uses the final measured
            // width.
            if (child.getMeasuredWidth() + x + getPaddingRight() > maxWidth) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // Width is the widest row plus right padding. In the example above the rows end at x
            // 250 and 130, which gives 260.
            outMeasuredWidth = Math.max(outMeasuredWidth, x + getPaddingRight());
            // Height so far is top padding plus the completed rows, without bottom padding. Bottom
            // padding is added below.
            outMeasuredHeight = y + rowHeight;
        }
        if (getChildCount() == 0) {
            setMeasuredDimension(0, 0);
        }
        if (widthMode == MeasureSpec.AT_MOST) {
            // A wrap_content width shrinks to the widest row computed above.
            widthMeasureSpec = outMeasuredWidth;
        }
        // Wrap-content or unconstrained height takes the summed row heights, including top and
        // bottom padding.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = outMeasuredHeight + getPaddingBottom();
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 是否是编辑状态
     *
     * @return true，编辑状态
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * 设置是否编辑
     *
     * @param editable true，可编辑
     */
    public void setEditable(boolean editable) {
        // Existing children are updated at once. Children created later read the same flag in
        // createLabelViews.
        this.editable = editable;
        updateChildStates();
    }

    public void setOnLabelClickListener(OnLabelClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnLabelLongClickListener(OnLabelLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * 设置数据
     *
     * @param labels 数据集合
     */
    public void setLabelList(List<String> labels) {
        // If a different list is passed, the previous list object is emptied. Passing the same
        // list again rebuilds the views without clearing it. Passing null leaves the view empty.
        removeAllViews();
        if (this.labels != null && this.labels != labels) {
            this.labels.clear();
        }
        this.labels = labels;
        createLabelViews();
    }
}
