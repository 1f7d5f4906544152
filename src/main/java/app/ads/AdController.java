/*
 * Holds process-wide ad state in static fields: permission and display flags, per-launch counters,
 * keyed switch and count tables, and two callback slots. A launch first clears the per-launch
 * counters through resetState. It then either applies the scheduled-show flag from AdState at once
 * (handleLaunch) or leaves that to a later flushDeferred call (deferLaunch). Remote switch and
 * count tables are filled by merging arrays and read back with a caller's default. A main-thread
 * timer, once started, clears the AdState throttle flag after initialDelayMs unless it is stopped
 * first.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.google.android.gms.ads.AdRequest;

import ads.agent.BookmarkHost;

import adstate.AdState;

import dialog.DialogBuilder;

import session.AdSession;

import util.AppContext;
import util.HashUtils;
import util.LogUtils;
import util.MainHandler;
import util.ToastUtils;

public class AdController {
    private static boolean adsAllowed = true;
    private static BookmarkHost callback;
    private static DialogBuilder bannerCallback;
    private static boolean enabled;
    private static boolean pending;
    private static boolean showing;
    private static boolean specialAdAllowed = false;
    private static boolean loading;
    /**
     * Defaults to 40000 ms (40 s) until setTimeoutMillis replaces it; here it is only handed out
     * by getTimeoutMillis and nothing in this class waits on it.
     */
    private static long timeoutMillis = 40000L;
    /**
     * Delay in ms between startTimer and the run of resetTask: 4000 ms.
     */
    private static long initialDelayMs = 4000;
    private static int impressionCount;
    private static int tapCount;
    private static boolean skipInterstitial;
    private static int elapsedMillis;
    private static boolean showOnResume = true;
    private static boolean deferredShow;
    private static boolean testDeviceMode;
    private static boolean personalized;
    /**
     * Local switch table read by isSwitchOn, written by setSwitch and putSwitchStates, and not
     * cleared by resetState.
     */
    private static final SparseBooleanArray switchStates = new SparseBooleanArray(5);
    private static final SparseBooleanArray remoteSwitches = new SparseBooleanArray(5);
    /**
     * remoteCounts is merged in from outside and kept across launches, while localCounts below is
     * cleared by every resetState.
     */
    private static final SparseIntArray remoteCounts = new SparseIntArray(5);
    private static final SparseIntArray localCounts = new SparseIntArray(5);
    private static boolean timerRunning;
    private static int activeCount;
    /**
     * Posted by startTimer; when it runs it marks the timer stopped, so startTimer can post it
     * again, and lifts the AdState throttle.
     */
    private static Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            timerRunning = false;
            AdState.setThrottled(false);
        }
    };

    /**
     * Accumulates into elapsedMillis, which resetState zeroes, so getDelay reports the sum since
     * the last launch: addDelay(300) twice gives 600.
     */
    public static void addDelay(int delay) {
        elapsedMillis += delay;
    }

    public static void decrementActiveCount() {
        // Has no lower bound, so extra calls drive the count below zero, which isActive reports as
        // inactive.
        activeCount--;
    }

    public static AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // The toast appears only in debug or test-device mode; the builder gets no extra settings
        // either way.
        if (LogUtils.debugMode || testDeviceMode) {
            ToastUtils.show(AppContext.getInstance().getContext(), "\u8bf7\u6c42\u643a\u5e26\u6d4b\u8bd5\u8bbe\u5907\u53f7");
        }
        return builder.build();
    }

    public static String getDeviceId(Context context) {
        try {
            // ANDROID_ID is hashed through HashUtils and upper-cased; a null ID, or any exception
            // (logged first), ends in the empty string.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                return HashUtils.hash(androidId).toUpperCase();
            }
        } catch (Exception e) {
            LogUtils.logException("RequestBuilder", e);
        }
        return "";
    }

    public static void flushDeferred() {
        // Acts only after deferLaunch set the flag; clearing it first makes a second call do
        // nothing, and handleLaunch clears it too.
        if (deferredShow) {
            deferredShow = false;
            // A scheduled show is consumed once: the AdState flag is cleared and showing set true;
            // otherwise showing is forced false.
            if (AdState.isShowScheduled()) {
                AdState.setShowScheduled(false);
                setShowing(true);
            } else {
                setShowing(false);
            }
            AdSession.onNewSession();
            // The launch count goes up once per handled launch, whether it ran at once or was
            // deferred.
            AdState.setLaunchCount(AdState.getLaunchCount() + 1);
        }
    }

    public static BookmarkHost getCallback() {
        // Lazily creates a fallback whose handle always returns false; after setCallback(null) the
        // next call builds a new one.
        if (callback == null) {
            callback = new BookmarkHost() {
                @Override
                public boolean handle(Activity activity) {
                    return false;
                }
            };
        }
        return callback;
    }

    public static DialogBuilder getBannerCallback() {
        // Same lazy fallback as getCallback, with show always returning false.
        if (bannerCallback == null) {
            bannerCallback = new DialogBuilder() {
                @Override
                public boolean show(Activity activity) {
                    return false;
                }
            };
        }
        return bannerCallback;
    }

    public static int getDelay() {
        return elapsedMillis;
    }

    public static int getLocalCount(int key, int defaultValue) {
        return localCounts.get(key, defaultValue);
    }

    public static int getRemoteCount(int key, int defaultValue) {
        return remoteCounts.get(key, defaultValue);
    }

    public static long getTimeoutMillis() {
        return timeoutMillis;
    }

    public static void handleLaunch(Context context) {
        // Runs the same steps as flushDeferred at once; clearing deferredShow here stops an
        // earlier deferLaunch from counting the launch a second time.
        resetState();
        deferredShow = false;
        if (AdState.isShowScheduled()) {
            AdState.setShowScheduled(false);
            setShowing(true);
        } else {
            setShowing(false);
        }
        AdSession.onNewSession();
        AdState.setLaunchCount(AdState.getLaunchCount() + 1);
    }

    // Resets the state now and leaves the launch handling to flushDeferred().
    public static void deferLaunch() {
        resetState();
        deferredShow = true;
    }

    public static void incrementActiveCount() {
        activeCount++;
    }

    public static void incrementImpressionCount() {
        impressionCount++;
    }

    public static void incrementLocalCount(int key) {
        // A missing key reads as 0, so the first call for a key stores 1.
        localCounts.put(key, localCounts.get(key, 0) + 1);
    }

    public static void incrementTapCount() {
        tapCount++;
    }

    public static boolean isActive() {
        return activeCount > 0;
    }

    public static boolean isAdsAllowed() {
        return adsAllowed;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static boolean isPending() {
        return pending;
    }

    public static boolean isPersonalized() {
        return personalized;
    }

    public static boolean isRemoteSwitchOn(int key, boolean defaultValue) {
        return remoteSwitches.get(key, defaultValue);
    }

    /**
     * Same lookup on the remote table as isRemoteSwitchOn.
     */
    public static boolean getRemoteSwitch(int key, boolean defaultValue) {
        return remoteSwitches.get(key, defaultValue);
    }

    public static boolean isShowing() {
        return showing;
    }

    public static boolean isSkipInterstitial() {
        return skipInterstitial;
    }

    public static boolean isSpecialAllowed() {
        return specialAdAllowed;
    }

    // Switch 6 is only honoured while the special ad is allowed.
    public static boolean isSwitchOn(int key, boolean defaultValue) {
        if (key == 6 && !specialAdAllowed) {
            return false;
        }
        // For any other key, or key 6 while allowed, a key never set yields defaultValue.
        return switchStates.get(key, defaultValue);
    }

    public static boolean isTestDeviceMode() {
        return testDeviceMode;
    }

    public static void setSwitch(int key, boolean value) {
        switchStates.put(key, value);
    }

    public static void putSwitchStates(SparseBooleanArray array) {
        // Merges rather than replaces: keys in the array overwrite, and keys absent from it keep
        // their current value.
        for (int index = 0; index < array.size(); index++) {
            switchStates.put(array.keyAt(index), array.valueAt(index));
        }
    }

    public static void putRemoteSwitches(SparseBooleanArray array) {
        for (int index = 0; index < array.size(); index++) {
            remoteSwitches.put(array.keyAt(index), array.valueAt(index));
        }
    }

    public static void putRemoteCounts(SparseIntArray array) {
        for (int index = 0; index < array.size(); index++) {
            remoteCounts.put(array.keyAt(index), array.valueAt(index));
        }
    }

    public static void setAdsAllowed(boolean value) {
        adsAllowed = value;
    }

    public static void setBannerCallback(DialogBuilder dialogBuilder) {
        bannerCallback = dialogBuilder;
    }

    public static void setCallback(BookmarkHost bookmarkHost) {
        callback = bookmarkHost;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setPending(boolean value) {
        pending = value;
    }

    public static void setPersonalized(boolean value) {
        personalized = value;
    }

    public static void setShowOnResume(boolean value) {
        showOnResume = value;
    }

    public static void setShowing(boolean value) {
        showing = value;
    }

    public static void setSkipInterstitial(boolean value) {
        skipInterstitial = value;
    }

    public static void setSpecialAllowed(boolean value) {
        specialAdAllowed = value;
    }

    public static void setTestDeviceMode(boolean value) {
        testDeviceMode = value;
    }

    public static void setTimeoutMillis(long millis) {
        timeoutMillis = millis;
    }

    public static void startTimer() {
        // The guard keeps resetTask from being posted twice while one post is still waiting.
        if (timerRunning) {
            return;
        }
        timerRunning = true;
        MainHandler.getInstance().postDelayed(resetTask, initialDelayMs);
    }

    public static void stopTimer() {
        // Removes the waiting post only if one was made; stopping before it runs also means the
        // throttle flag is not lifted by it.
        if (timerRunning) {
            timerRunning = false;
            MainHandler.getInstance().removeCallbacks(resetTask);
        }
    }
    /**
     * Clears per-launch state only (pending, impression and tap counts, elapsed delay,
     * localCounts, activeCount) and re-allows ads; switch tables, remote tables, showing and the
     * callbacks are kept.
     */
    private static void resetState() {
        setPending(false);
        impressionCount = 0;
        tapCount = 0;
        elapsedMillis = 0;
        localCounts.clear();
        adsAllowed = true;
        activeCount = 0;
    }

}
