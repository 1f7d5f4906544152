/*
 * Collects feedback text, chosen tags and picked picture URIs, then builds one send intent of type
 * message/rfc822 and launches it through a chooser. The form sets the app name, version and config
 * in a builder chain, fills the live attachment list and tag set it gets from the getters, and
 * passes activity results to the two handlers, which recognise them by the private request codes.
 */
package helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.explore.web.browser.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import feedback.FeedbackConfigs;
import util.FilePicker;

/**
 * Keeps what the feedback form gathers (text, chosen tags, attached pictures) and sends it as a
 * message through the app the user picks: the tags and text in its body, the pictures as its
 * attachments.
 */
public class FeedbackManager {
    /**
     * These two codes are how the handlers tell a picker result from a chooser result, so they
     * must differ from each other and from other request codes the hosting activity uses.
     */
    private static final int REQUEST_PICK = 1101;
    private static final int REQUEST_SEND = 1102;
    private final Activity activity;
    /**
     * Returned directly by getAttachments, so picked pictures are added to this list; submit sends
     * a copy of it.
     */
    private final List<Uri> attachments = new ArrayList<>();
    /**
     * A LinkedHashSet keeps the tags in the order they were chosen and drops duplicates, which
     * fixes their order in the message body.
     */
    private final Set<String> selectedTags = new LinkedHashSet<>();
    private String appName;
    private String version;
    private String authorities;
    /**
     * Starts with the default config so showPicker has a maxAttachments limit even if setConfig is
     * never called.
     */
    private FeedbackConfigs config = FeedbackConfigs.create();
    private String content;

    public FeedbackManager(Activity activity) {
        this.activity = activity;
    }

    public FeedbackManager setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public FeedbackManager setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * The file provider that would share the app's own files with the message.
     */
    public FeedbackManager setAuthorities(String authorities) {
        this.authorities = authorities;
        return this;
    }

    public FeedbackManager setConfig(FeedbackConfigs config) {
        this.config = config;
        return this;
    }

    public FeedbackConfigs getConfig() {
        return config;
    }

    public List<Uri> getAttachments() {
        return attachments;
    }

    public Set<String> getSelectedTags() {
        return selectedTags;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Picks a picture to attach, while fewer than the allowed number are attached.
     */
    public void showPicker() {
        // With a limit of 3 and three pictures attached nothing opens; a picker result comes back
        // under REQUEST_PICK.
        if (attachments.size() < config.maxAttachments) {
            FilePicker.pickImage(activity, REQUEST_PICK);
        }
    }

    public void submit() {
        // One picture or more needs ACTION_SEND_MULTIPLE, because EXTRA_STREAM below is a list.
        Intent send = new Intent(attachments.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        send.setType("message/rfc822");
        send.putExtra(Intent.EXTRA_SUBJECT, appName + " " + version + " " + activity.getString(R.string.feedback));
        // Tags a and b start the body with "[a, b]" and a blank line before the text; with no tags
        // the text starts the body.
        String tags = selectedTags.isEmpty() ? "" : "[" + TextUtils.join(", ", selectedTags) + "]\n\n";
        send.putExtra(Intent.EXTRA_TEXT, tags + content + "\n\n" + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        if (!attachments.isEmpty()) {
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(attachments));
            // Lets the receiving app read the attached URIs.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivityForResult(Intent.createChooser(send, activity.getString(R.string.feedback)), REQUEST_SEND);
    }

    /**
     * A picked picture goes to the callback; true when the result was a pick.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, FilePicker.PickCallback<Uri> callback) {
        if (requestCode != REQUEST_PICK) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            callback.onAttachmentPicked(data.getData());
        }
        return true;
    }

    /**
     * True when the message was handed to the sending app, which answers with the thanks dialog.
     */
    public boolean handleDialogResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_SEND;
    }
}
