package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import util.DensityUtils;
import common.LayoutIds;
import common.LocaleUtils;
import common.ResourceIds;
import util.ScreenUtils;
import util.ThemeStates;
import util.ViewUtils;

import java.util.List;

/**
 * Builds the dialog body in code as a vertical LinearLayout. The list comes first, then the button
 * row, in the order the views are added.
 */
public class DialogContent extends BaseDialog {

    /**
     * Constructor.
     *
     * @param context Context.
     * @param params  Dialog parameters.
     */
    public DialogContent(Context context,
                         DialogParams params) {
        super(context, params);
    }

    /**
     * Adds positive and negative buttons.
     *
     * @param context Context.
     * @param params  Dialog parameters.
     * @param parent  Parent layout.
     */
    private void addButtons(final Context context,
                            final DialogParams params,
                            final LinearLayout parent) {
        // Dimensions.
        final int buttonHeightRes = DensityUtils.dpToPx(getContext(), 36);
        final int buttonPaddingRes = DensityUtils.dpToPx(getContext(), 8);
        final int buttonMarginRes = DensityUtils.dpToPx(getContext(), 8);
        final int buttonMinWidthRes = DensityUtils.dpToPx(getContext(), 64);

        // Create layouts.
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // setPadding takes absolute left and right values, so the leading-side padding has to be
        // mirrored by hand for right-to-left layouts.
        if (LocaleUtils.isRtl(context)) {
            layout.setPadding(0, 0, buttonMarginRes, 0);
        } else {
            layout.setPadding(buttonMarginRes, 0, 0, 0);
        }
        layout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, buttonHeightRes);
        // The row is a fixed 36dp tall and the margins add to that, so the button area takes 36 +
        // 8 + 8 = 52dp.
        layoutParams.topMargin = layoutParams.bottomMargin = buttonMarginRes;
        parent.addView(layout, layoutParams);

        // Negative button.
        if (params.negativeText != null) {
            final TextView negativeButton = new TextView(context);
            negativeButton.setTextColor(params.negativeTextColor);
            // Sizes are in pixels because createListParams already converted them from sp.
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.messageTextSize);
            negativeButton.setText(params.negativeText);
            negativeButton.setText(params.allCaps ? params.negativeText.toUpperCase() : params.negativeText);
            negativeButton.setSingleLine();
            negativeButton.setGravity(Gravity.CENTER);
            negativeButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            if (params.buttonTypeface != null) {
                negativeButton.setTypeface(params.buttonTypeface);
            }
            negativeButton.setPadding(buttonPaddingRes, 0, buttonPaddingRes, 0);
            negativeButton.setMinWidth(buttonMinWidthRes);
            ViewUtils.setBackground(negativeButton, params.negativeBackground);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                /**
                 * Negative button click listener.
                 *
                 * @param sender Sender.
                 */
                @Override
                public void onClick(final View sender) {
                    // Send event.
                    if (params.negativeListener != null) {
                        // A supplied listener replaces the default dismiss, so it must dismiss the
                        // dialog itself if that is wanted.
                        params.negativeListener.onClick(DialogContent.this, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dismiss();
                    }
                }
            });
            LinearLayout.LayoutParams buttonLayoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            // Each button gets an 8dp end margin, so neighbouring buttons are 8dp apart and the
            // last one sits 8dp from the end edge.
            buttonLayoutParams.setMarginEnd(buttonMarginRes);
            // The negative button is added first, so it appears on the start side of the positive
            // button in both layout directions.
            layout.addView(negativeButton, buttonLayoutParams);
        }

        // Positive button.
        if (params.positiveText != null) {
            final TextView positiveButton = new TextView(context);
            positiveButton.setTextColor(params.positiveTextColor);
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.messageTextSize);
            positiveButton.setText(params.positiveText);
            positiveButton.setSingleLine();
            if (params.buttonTypeface != null) {
                positiveButton.setTypeface(params.buttonTypeface);
            }
            positiveButton.setText(params.allCaps ? params.positiveText.toUpperCase() : params.positiveText);
            positiveButton.setPadding(buttonPaddingRes, 0, buttonPaddingRes, 0);
            positiveButton.setGravity(Gravity.CENTER);
            positiveButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            positiveButton.setMinWidth(buttonMinWidthRes);
            ViewUtils.setBackground(positiveButton, params.positiveBackground);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                /**
                 * Positive button click listener.
                 *
                 * @param sender Sender.
                 */
                @Override
                public void onClick(final View sender) {
                    // Send event.
                    if (params.positiveListener != null) {
                        // As with the negative button, a listener here suppresses the automatic
                        // dismiss.
                        params.positiveListener.onClick(DialogContent.this, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dismiss();
                    }
                }
            });
            LinearLayout.LayoutParams buttonLayoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            buttonLayoutParams.setMarginEnd(buttonMarginRes);
            layout.addView(positiveButton, buttonLayoutParams);
        }
    }

    /**
     * Adds custom view to dialog.
     *
     * @param context Context.
     * @param params  Dialog parameters.
     * @param parent  Parent layout.
     */
    public void addCustomView(final Context context,
                              final DialogParams params,
                              final LinearLayout parent) {
        throw null;
    }

    /**
     * Adds list view to dialog.
     *
     * @param context Context.
     * @param params  Dialog parameters.
     * @param parent  Parent layout.
     */
    private void addListView(final Context context,
                             final DialogParams params,
                             final LinearLayout parent) {
        // Create list view.
        final ListView listView = new ListView(context);
        // A transparent divider colour removes the divider entirely, with zero height, instead of
        // drawing an invisible 1px gap. Any other colour gives a 1px (not 1dp) line.
        if (params.dividerColor == Color.TRANSPARENT) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        } else {
            listView.setDivider(new ColorDrawable(params.dividerColor));
            listView.setDividerHeight(1);
        }
        // The default adapter is stored back into params, so later calls with the same params
        // reuse it.
        if (params.adapter == null) {
            // Create adapter.
            params.adapter = new DialogContent.ItemAdapter(context, params);
        }
        listView.setAdapter(params.adapter);

        // Setup view.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);

        // Click listener.
        listView.setOnItemClickListener(params.itemClickListener);

        // Long click listener.
        listView.setOnItemLongClickListener(params.itemLongClickListener);

        // Scroll to selection.
        if (params.selectedIndex >= 0 && params.selectedIndex < params.adapter.getCount()) {
            listView.setSelection(params.selectedIndex);
        }

        // Get the height; an empty list has no row to measure.
        int height = 0;
        if (params.adapter.getCount() > 0) {
            View child = params.adapter.getView(0, null, null);
            child.measure(0, 0);
            height = child.getMeasuredHeight() * Math.max(1, params.adapter.getCount());
        }

        // Set dialog layout parameters.
        final int maxHeight = 2 * ScreenUtils.getScreenHeight(getContext()) /
                (ScreenUtils.isTablet(getContext()) ? 4 : 3);
        // Below the cap the list wraps its content; at or above it the list gets exactly the cap
        // height and scrolls.
        final int screenHeight = (height < maxHeight) ? ViewGroup.LayoutParams.WRAP_CONTENT : maxHeight;
        final LinearLayout.LayoutParams listViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        listViewLayoutParams.topMargin = listViewLayoutParams.bottomMargin =
                DensityUtils.dpToPx(context, 8);
        listViewLayoutParams.leftMargin = listViewLayoutParams.rightMargin = 0;
        parent.addView(listView, listViewLayoutParams);
    }

    /**
     * Creates view.
     *
     * @param context Context.
     * @param params  Dialog parameters.
     * @return View.
     */
    @Override
    protected View createView(final Context context,
                              final BaseParams params) {
        // Only DialogParams is accepted here; any other BaseParams subclass fails with
        // ClassCastException.
        DialogParams dialogParams = (DialogParams) params;

        // Main layout.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dialogParams.paddingLeft, dialogParams.paddingTop,
                dialogParams.paddingRight, dialogParams.paddingBottom);

        if (dialogParams.title != null) {
            addCustomView(context, dialogParams, layout);
        }

        // An adapter alone is enough to show the list, even when items is null.
        if (dialogParams.items != null || dialogParams.adapter != null) {
            addListView(context, dialogParams, layout);
        }

        // Buttons.
        if (dialogParams.positiveText != null || dialogParams.negativeText != null) {
            addButtons(context, dialogParams, layout);
        }

        return layout;
    }

    /**
     * Dialog parameters.
     */
    public static class DialogParams extends BaseParams {

        /**
         * Selected index.
         */
        public int selectedIndex = -1;

        /**
         * Adapter.
         */
        public BaseAdapter adapter;
        /**
         * Title.
         */
        public String title;
        /**
         * Item list.
         */
        public List<String> items;
        /**
         * Item text color.
         */
        public int textColor;
        /**
         * Item text size.
         */
        public int itemTextSize;
        /**
         * Item minimum height.
         */
        public int itemMinHeight;
        /**
         * Item icon resource id.
         */
        public int iconResId;
        /**
         * Icon position.
         */
        public int iconPosition;
        /**
         * Background color.
         */
        public int backgroundColor;
        /**
         * Accent color.
         */
        public int accentColor;
        /**
         * Negative text color.
         */
        public int negativeTextColor;
        /**
         * Positive text color.
         */
        public int positiveTextColor;
        /**
         * Divider color.
         */
        public int dividerColor;
        /**
         * Title text size.
         */
        public int titleSize;
        /**
         * Message text size.
         */
        public float messageTextSize;
        /**
         * Secondary typeface.
         */
        public Typeface secondaryTypeface;
        /**
         * Button typeface.
         */
        public Typeface buttonTypeface;
        /**
         * Positive button text.
         */
        public String positiveText;
        /**
         * Negative button text.
         */
        public String negativeText;
        /**
         * Positive button listener.
         */
        public DialogInterface.OnClickListener positiveListener;
        /**
         * Negative button listener.
         */
        public DialogInterface.OnClickListener negativeListener;
        /**
         * Negative button background.
         */
        public Drawable negativeBackground;
        /**
         * Positive button background.
         */
        public Drawable positiveBackground;
        /**
         * Determines whether item text is single line.
         */
        public boolean singleLine;
        /**
         * Click listener.
         */
        public AdapterView.OnItemClickListener itemClickListener;
        /**
         * Long click listener.
         */
        public AdapterView.OnItemLongClickListener itemLongClickListener;

        /**
         * Constructor.
         */
        public DialogParams() {
            // Initialize members.
            this.allCaps = true;
            this.cancelable = true;
        }

        /**
         * Defaults for a list dialog. Text sizes are converted from sp to pixels here, so every
         * consumer applies them with COMPLEX_UNIT_PX.
         */
        public static DialogParams createListParams(final Context context,
                                                    final List<String> items) {
            DialogParams params = new DialogParams();

            params.width = -10;
            params.items = items;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Parameters.
            params.titleSize = DensityUtils.spToPx(context, 20);
            params.itemTextSize = DensityUtils.spToPx(context, 16);
            params.messageTextSize = DensityUtils.spToPx(context, 14);
            // Both typefaces share one instance.
            params.buttonTypeface = params.secondaryTypeface =
                    Typeface.create("sans-serif-medium", Typeface.NORMAL);

            // Visual.
            params.background = new ColorDrawable(Color.WHITE);
            params.dividerColor = Color.TRANSPARENT;
            params.textColor = 0xff666666;
            params.accentColor = 0xff1a9ef1;
            params.dimBackground = true;
            params.shadow = true;
            params.singleLine = true;

            // Dim amount.
            params.dimAmount = 0.35f;

            // Negative button.
            params.negativeBackground = ThemeStates.createRippleDrawable(Color.TRANSPARENT, 0x1a1a9ef1);
            // Button text colours copy accentColor when this method runs. Changing accentColor
            // afterwards does not update them.
            params.negativeTextColor = params.accentColor;

            // Positive button.
            params.positiveBackground = ThemeStates.createRippleDrawable(Color.TRANSPARENT, 0x1a1a9ef1);
            params.positiveTextColor = params.accentColor;

            // Background color.
            params.backgroundColor = 0xff000000;

            return params;
        }
    }

    /**
     * View holder.
     */
    public static class ViewHolder {

        /**
         * View root.
         */
        private final View root;

        /**
         * Item text.
         */
        private final TextView textView;

        /**
         * Left icon.
         */
        private final ImageView leftIcon;

        /**
         * Right icon.
         */
        private final ImageView rightIcon;

        /**
         * Dialog parameters.
         */
        private final DialogParams params;

        /**
         * Constructor.
         *
         * @param view   The view.
         * @param params The dialog params.
         */
        public ViewHolder(final View view,
                          final DialogParams params) {
            // Initialize members.
            this.params = params;
            this.root = view;
            this.leftIcon = root.findViewById(ResourceIds.leftIcon);
            this.rightIcon = root.findViewById(ResourceIds.rightIcon);
            this.textView = root.findViewById(ResourceIds.itemText);
            // singleLine is read once per inflated row, so later changes affect only new rows.
            this.textView.setSingleLine(params.singleLine);
        }

        /**
         * Gets view.
         *
         * @return View.
         */
        public View getRoot() {
            return root;
        }

        /**
         * Gets left icon.
         *
         * @return Left icon.
         */
        public ImageView getLeftIcon() {
            return leftIcon;
        }

        /**
         * Gets right icon.
         *
         * @return Right icon.
         */
        public ImageView getRightIcon() {
            return rightIcon;
        }

        /**
         * Gets text view.
         *
         * @return Text view.
         */
        public TextView getTextView() {
            return textView;
        }
    }

    /**
     * List item adapter.
     */
    public static class ItemAdapter extends BaseAdapter {
        /**
         * Context.
         */
        protected final Context context;
        /**
         * Parameters.
         */
        protected DialogParams params;
        /**
         * Color when item is pressed.
         */
        protected int pressedColor;

        /**
         * Constructor.
         *
         * @param context Context.
         * @param params  Dialog parameters.
         */
        public ItemAdapter(final Context context,
                           final DialogParams params) {
            this.context = context;
            this.params = params;

            // The pressed colour is taken from the first non-zero of accent, positive text,
            // negative text and background colour, then black. A value of 0 is treated as unset.
            int color = this.params.accentColor;
            if (color == 0) {
                color = this.params.positiveTextColor;
            }
            if (color == 0) {
                color = this.params.negativeTextColor;
            }
            if (color == 0) {
                color = this.params.backgroundColor;
            }
            if (color == 0) {
                color = Color.BLACK;
            }
            // Keeps the RGB of the chosen colour with alpha 0x1a (about 10%), e.g. accent
            // 0xff1a9ef1 gives 0x1a1a9ef1.
            this.pressedColor = Color.argb(0x1a, Color.red(color), Color.green(color), Color.blue(color));
        }

        /**
         * Returns the number of items in the data set.
         *
         * @return The item count
         */
        @Override
        public int getCount() {
            // A null item list counts as empty.
            return (params.items != null) ? params.items.size() : 0;
        }

        /**
         * Returns the data item associated with the specified position in the data set.
         *
         * @param position Position.
         * @return Item name.
         */
        @Override
        public String getItem(final int position) {
            return params.items.get(position);
        }

        /**
         * Returns the row id associated with the specified position in the list.
         *
         * @param position Position.
         * @return Row id.
         */
        @Override
        public long getItemId(final int position) {
            // Row ids are positions, so they are not stable when items are inserted or removed.
            return position;
        }

        /**
         * Updates item.
         *
         * @param holder   View holder.
         * @param position Item position.
         */
        protected void updateItem(final ViewHolder holder,
                                  final int position) {
            // The selected state is set on every bind because recycled rows carry the state of the
            // item they showed before. It drives the state colour lists applied in styleItem.
            holder.getLeftIcon().setSelected(position == params.selectedIndex);
            holder.getRightIcon().setSelected(position == params.selectedIndex);
            holder.getTextView().setSelected(position == params.selectedIndex);
            holder.getTextView().setText(getItem(position));
        }

        /**
         * Style item adapter.
         *
         * @param holder       View holder.
         * @param pressedColor Pressed color.
         */
        protected void styleItem(final ViewHolder holder,
                                 final int pressedColor) {
            if (params.iconResId != 0) {
                // iconPosition 0 selects the left icon; any other value selects the right one.
                ImageView imageView = params.iconPosition == 0 ?
                        holder.getLeftIcon() : holder.getRightIcon();
                // The icon tint starts from textColor at alpha 0x99 (about 60%) and is paired with
                // accentColor in the state list.
                int startColor = ColorUtils.setAlphaComponent(params.textColor, 0x99);
                imageView.setImageResource(params.iconResId);
                ImageViewCompat.setImageTintList(imageView, ThemeStates.getStateColor(startColor, params.accentColor));
                imageView.setVisibility(View.VISIBLE);
            }
            // Zero or negative values keep the layout's own minimum height.
            if (params.itemMinHeight > 0) {
                holder.root.setMinimumHeight(params.itemMinHeight);
            }
            holder.getTextView().setTextColor(ThemeStates.getStateColor(params.textColor, params.accentColor));
            holder.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, params.itemTextSize);

            // Set background drawable.
            ViewUtils.setBackground(
                    holder.getRoot(),
                    ThemeStates.createRippleDrawable(Color.TRANSPARENT, pressedColor));
        }

        /**
         * Gets a view that displays the data at the specified position in the data set.
         *
         * @param position The position of the item within the adapter's data set of the item.
         * @param view     The old view to reuse, if possible.
         * @param parent   The parent that this view will eventually be attached to.
         * @return A View corresponding to the data at the specified position.
         */
        @Override
        public View getView(final int position,
                            View view,
                            final ViewGroup parent) {
            // styleItem runs only when a row is inflated here. Recycled rows keep the style they
            // were given and only go through updateItem, so styling changes in params reach only
            // newly inflated rows.
            ViewHolder viewHolder = null;

            // Get view from list view.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(LayoutIds.listItem, null);
                viewHolder = new ViewHolder(view, params);
                styleItem(viewHolder, pressedColor);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Update the item.
            updateItem(viewHolder, position);

            return view;
        }
    }
}
