/*
 * Builds a pull-down refresh container: the inflated header sits at index 0 of this vertical
 * layout and a ScrollView at index 1, and children added without an index go into a vertical
 * layout inside that ScrollView. The header is measured once in the constructor and hidden by a
 * top padding equal to minus its height. A HeaderTouchListener on the ScrollView receives this
 * layout and can reach its package-visible fields, and updateHeader redraws the header for the
 * current state value, from 0 to 3. startRefresh runs a new RefreshTask for a layout, and reset
 * returns the header to the hidden state 3.
 */
package yong.desk.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class DropLayout extends LinearLayout {
    private LinearLayout contentLayout;
    LinearLayout headerLayout;
    /**
     * Measured once in the constructor; the hidden state uses its negative as the header's top
     * padding.
     */
    int headerHeight;
    /**
     * Target for refresh callbacks; stays null until setListener is called.
     */
    RefreshListener listener;

    private LayoutInflater inflater;
    private ProgressBar progressBar;
    /**
     * Starts at 3, the hidden state, which matches the negative padding the constructor applies.
     */
    int state = 3;
    private TextView statusText;
    private TextView timeText;
    private ImageView arrowImage;
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;
    /**
     * updateHeader plays the flip-down animation in state 1 only while this is true, then clears
     * it.
     */
    boolean flipped;
    /**
     * Current top padding of the header: minus headerHeight hides it, 0 shows all of it.
     */
    int headerPadding;
    ScrollView scrollView;

    public DropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(VERTICAL);
        scrollView.addView(contentLayout);
        // Inflating with a null parent leaves the header without layout params, hence the fallback
        // below.
        headerLayout = (LinearLayout) inflater.inflate(R.layout.drop_header, null);
        ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The header is not laid out yet, so it is measured here to learn its height.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        // A fixed positive height is measured exactly; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
        // not positive, so they measure UNSPECIFIED and the header takes its natural height.
        int height = layoutParams.height;
        int heightSpec;
        if (height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        headerLayout.measure(widthSpec, heightSpec);
        headerHeight = headerLayout.getMeasuredHeight();
        // For a header measuring 120 px the top padding becomes -120, pushing all its content
        // above its own top edge so nothing shows.
        headerPadding = -1 * headerHeight;
        headerLayout.setPadding(0, headerPadding, 0, 0);
        headerLayout.invalidate();
        // Explicit indexes 0 and 1 skip the addView override, which reroutes only index -1, so
        // both views land in this layout itself.
        addView(headerLayout, 0);
        addView(scrollView, 1);
        // These lookups search this layout's tree, so they work only after the header has been
        // added.
        progressBar = ((ProgressBar) findViewById(R.id.drop_progress));
        arrowImage = ((ImageView) findViewById(R.id.drop_arrow));
        arrowImage.setMinimumHeight(50);
        arrowImage.setMinimumWidth(50);
        statusText = ((TextView) findViewById(R.id.drop_status));
        timeText = ((TextView) findViewById(R.id.drop_time));
        // Rotates 180 degrees around the arrow's centre. fillAfter keeps the final angle.
        flipUpAnimation = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(200L);
        flipUpAnimation.setFillAfter(true);
        // Starts at -180 so it undoes flipUpAnimation and brings the arrow back to 0 degrees.
        flipDownAnimation = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200L);
        flipDownAnimation.setFillAfter(true);
        scrollView.setOnTouchListener(new HeaderTouchListener(this));
    }

    final void updateHeader() {
        switch (state) {
            case 0:
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                // Clearing first makes the flip restart from 0 even if an earlier one is still
                // running.
                arrowImage.startAnimation(flipUpAnimation);
                statusText.setText(getResources().getString(R.string.drop_state_ready));
                return;
            case 1:
                if (flipped) {
                    flipped = false;
                    arrowImage.startAnimation(flipDownAnimation);
                    statusText.setText(getResources().getString(R.string.drop_state_idle));
                }
                // The idle text is set whether or not the arrow was flipped.
                statusText.setText(getResources().getString(R.string.drop_state_idle));
                return;
            case 2:
                // Zero padding reveals the whole header while loading.
                headerPadding = 0;
                headerLayout.setPadding(0, headerPadding, 0, 0);
                headerLayout.invalidate();
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                // INVISIBLE keeps the arrow's space, so the status text does not shift.
                arrowImage.setVisibility(View.INVISIBLE);
                statusText.setText(getResources().getString(R.string.drop_state_loading));
                timeText.setVisibility(View.VISIBLE);
                return;
            case 3:
                headerPadding = -1 * headerHeight;
                headerLayout.setPadding(0, headerPadding, 0, 0);
                headerLayout.invalidate();
                progressBar.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);
                statusText.setText(getResources().getString(R.string.drop_state_idle));
                timeText.setVisibility(View.VISIBLE);
                return;
        }
    }

    /**
     * Each call creates a new RefreshTask for the given layout.
     */
    static void startRefresh(DropLayout layout) {
        new RefreshTask(layout, (byte) 0).execute(new Void[0]);
    }

    public final void reset() {
        state = 3;
        updateHeader();
    }

    public final void setTimeText(String text) {
        timeText.setText(text);
    }

    public final void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Index -1 is what addView(child) and layout inflation use, so children declared for this
        // layout end up inside the scrolling content layout.
        if (index == -1) {
            contentLayout.addView(child, params);
            return;
        }
        super.addView(child, index, params);
    }

    public final void setStatusText(String text) {
        statusText.setText(text);
    }
}
