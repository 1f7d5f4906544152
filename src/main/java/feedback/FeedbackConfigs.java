/*
 * Default feedback form settings: a tag array resource and a limit of three attachments, both
 * public fields that callers can change after create.
 */
package feedback;

import com.explore.web.browser.R;

/**
 * What the feedback form offers: the tags to choose from and how many pictures may be attached.
 */
public class FeedbackConfigs {
    public int tagsArray = R.array.feedback_tags;
    public int maxAttachments = 3;

    public static FeedbackConfigs create() {
        return new FeedbackConfigs();
    }
}
