/*
 * Starts screens directly by their class and drives them as a user would: the feedback form, the
 * video page and the SSL-error choices. open builds an explicit intent for each screen. picture
 * writes a small PNG so the feedback screen gets a real file back from the picker. attachment lays
 * out the attachment list before asking for a row. The SSL test sets the stored flags to 0 before
 * and after it runs, since other screens read them.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.explore.web.browser.R;
import com.google.android.flexbox.FlexboxLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import store.PreferenceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens of the main version that nothing in it starts, each started by its class.
 */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest extends ScreenTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T open(Class<T> type) {
        // An explicit intent with no extras, so each screen starts in its plain state.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * A picture on the device, as a picker hands it back.
     */
    private static Uri picture() throws Exception {
        // The file lives in the app's cache directory, which the test can write without any
        // permission.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // An 8 by 8 bitmap is written as PNG at quality 100, so the file holds a readable
            // image.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static RecyclerView.ViewHolder attachment(ActivityFeedback screen, int position) {
        RecyclerView list = screen.findViewById(R.id.feedback_attachment_recycler);
        // The list is measured and laid out at 1000 by 200 first. A RecyclerView creates no view
        // holders until layout, so the lookup would otherwise return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void feedbackTakesTagsTextAndAPictureAndSendsThem() throws Exception {
        ActivityFeedback screen = open(ActivityFeedback.class);
        FlexboxLayout tags = screen.findViewById(R.id.feedback_tags);
        // The tag at index 3 is expected to be Crashes. Selecting it both marks the tag and adds a
        // chip to the selected-tags row.
        tags.getChildAt(3).performClick();
        assertTrue(tags.getChildAt(3).isSelected());
        assertEquals("Crashes", ((TextView) ((FlexboxLayout) screen.findViewById(R.id.feedback_flex_selected_tags)).getChildAt(0)).getText());

        // Under five letters the form cannot be sent.
        EditText input = screen.findViewById(R.id.feedback_input);
        TextView submit = screen.findViewById(R.id.feedback_submit);
        input.setText("  b a d ");
        assertFalse(submit.isEnabled());

        // The add button picks a picture; a tap on an attached picture takes it off again.
        attachment(screen, 0).itemView.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = picture();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // One picture plus the add button makes two items. After the tap on position 0 removes the
        // picture, one is left.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.feedback_attachment_recycler)).getAdapter().getItemCount());
        attachment(screen, 0).itemView.performClick();
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.feedback_attachment_recycler)).getAdapter().getItemCount());
        attachment(screen, 0).itemView.performClick();
        // Attaches the same picture again, so the message that is sent carries it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));

        input.setText("The page froze");
        assertTrue(submit.isEnabled());
        submit.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent message = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, message.getAction());
        // The sent text starts with the chosen tags in brackets, then a blank line, then the typed
        // text.
        assertTrue(message.getStringExtra(Intent.EXTRA_TEXT).startsWith("[Crashes]\n\nThe page froze"));
        ArrayList<Uri> sent = message.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(picture, sent.get(0));

        // Coming back from the chooser shows the thanks dialog, whatever the chooser returned.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.feedback_thanks)));
    }

    @Test
    public void feedbackLaysItsFormSideBySideInLandscape() {
        RuntimeEnvironment.setQualifiers("+land");
        ActivityFeedback screen = open(ActivityFeedback.class);
        View tags = screen.findViewById(R.id.feedback_tags);
        View input = screen.findViewById(R.id.feedback_input);
        // Tags and input each sit two levels under the same LinearLayout. In landscape it runs
        // horizontally, so they sit side by side.
        LinearLayout row = (LinearLayout) ((View) tags.getParent().getParent()).getParent();
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        assertTrue(row == ((View) input.getParent().getParent()).getParent());
    }

    @Test
    public void aVideoPageLoadsItsAddressAndTheBackArrowLeaves() {
        VideoPlayActivity screen = start(VideoPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("video_url", "http://example.com/clip.mp4"));
        CustomWebView page = screen.findViewById(R.id.web_view);
        // The page loads the address given in the video_url extra exactly as given.
        assertEquals("http://example.com/clip.mp4", shadowOf(page).getLastLoadedUrl());
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        ((View) toolbar.getChildAt(0)).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSslErrorsTickedAreKeptAndLetPagesWithThemLoad() {
        // Starts from no ignored errors, so only this test's ticks end up stored.
        PreferenceStore.getInstance().setIgnoreSslErrorFlags(0);
        IgnoreSSLErrorActivity screen = open(IgnoreSSLErrorActivity.class);
        screen.findViewById(R.id.ignore_ssl_flag2_item).performClick();
        // Rows are clicked rather than their checkboxes, so a tap on a row ticks its box.
        screen.findViewById(R.id.ignore_ssl_flag8_item).performClick();
        screen.findViewById(R.id.ignore_ssl_help).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message));
        // The help dialog shows its message and hides the extra option.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_extra_option).getVisibility());
        // Leaving the screen keeps the ticks.
        screen.finish();
        // Finishing the screen stores the ticked bits together: 2 | 8 = 10.
        assertEquals(2 | 8, PreferenceStore.getInstance().getIgnoreSslErrorFlags());

        IgnoreSSLErrorActivity again = open(IgnoreSSLErrorActivity.class);
        assertTrue(((AppCompatCheckBox) again.findViewById(R.id.ignore_ssl_flag2_checkbox)).isChecked());
        assertFalse(((AppCompatCheckBox) again.findViewById(R.id.ignore_ssl_flag4_checkbox)).isChecked());

        // Expired (bit 2) passes; a host mismatch (bit 4) is stopped.
        CustomWebView page = new CustomWebView(again);
        // A one-element array lets the anonymous handler record which call the web view client
        // made.
        final String[] answer = new String[1];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        };
        // The client is expected to let an expired certificate through with proceed under the
        // stored flags.
        page.getCustomWebViewClient().onReceivedSslError(page, handler, new SslError(SslError.SSL_EXPIRED, (android.net.http.SslCertificate) null, "https://example.com/"));
        assertEquals("proceed", answer[0]);
        // A host mismatch was not ticked, so the same client cancels the load.
        page.getCustomWebViewClient().onReceivedSslError(page, handler, new SslError(SslError.SSL_IDMISMATCH, (android.net.http.SslCertificate) null, "https://example.com/"));
        assertEquals("cancel", answer[0]);
        // Puts the stored flags back to 0 so that later tests start with no ignored errors.
        PreferenceStore.getInstance().setIgnoreSslErrorFlags(0);
    }
}
