/*
 * Gathers the string resource ids of the messages shown at each stage of an update check and
 * download, so status code can refer to them by one constant.
 */
package app.update;

import com.explore.web.browser.R;

/**
 * Messages shown while an update is checked for and downloaded.
 */
public final class UpdateStringIds {
    public static final int checkingUpdate = R.string.update_checking;
    public static final int noUpdate = R.string.update_none;
    public static final int statusDownloading = R.string.update_downloading;
    public static final int statusPending = R.string.update_pending;
    public static final int statusUnknown = R.string.update_unknown;
    public static final int updateFailed = R.string.update_failed;
}
