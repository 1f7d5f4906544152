/*
 * Loads and shows a rewarded ad through the Google Mobile Ads SDK and passes its events on to the
 * base class's adListener. loadAd keeps the loaded ad and reports whether loading worked. showAd
 * sets a full-screen callback and then shows the ad, and it returns false when there is no loaded
 * ad or no activity. Both dismissal and a failure to show are reported as onAdClosed, and
 * rewardState records 1 once the ad appears and 2 once the reward is earned.
 */
package ads.agent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.ads.AdController;
import util.LogUtils;

public class RewardedAdAgent extends BaseFullScreenAdAgent {

    /**
     * Holds the ad from a successful load until destroyAd clears it.
     */
    private RewardedAd rewardedAd;
    // 0 = not shown, 1 = shown, 2 = reward earned
    private int rewardState = 0;

    protected RewardedAdAgent(Context context, String adType, String adId, int ecpm, int index) {
        super(context, adType, adId, ecpm, index);
    }

    @Override
    public int getAdType() {
        return 5;
    }

    @Override
    protected void loadAd(String admobId ) {
        // The load callbacks arrive later and on their own, so the debug log below runs before
        // either of them.
        RewardedAd.load(getContext(), admobId, AdController.createAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                super.onAdLoaded(ad);
                rewardedAd = ad;
                adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adListener.onAdFailedToLoad(loadAdError);
            }
        });
        if (LogUtils.DEBUG) {
            Log.v("RewardAdAgent", "loadAdByOrder:" + this.toString());
        }
    }

    @Override
    protected void destroyAd() {
        if (rewardedAd != null) {
            // Removing the callback first stops further events from this ad from reaching
            // adListener.
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
        }
    }

    @Override
    protected boolean showAd(Activity activity) {
        if (LogUtils.DEBUG) {
            Log.e("RewardAdAgent", "showAd:11111" );
        }
        if (rewardedAd != null && activity != null) {
            if (LogUtils.DEBUG) {
                Log.e("RewardAdAgent", "showAd:2222" );
            }
            // The callback is attached before show so that this showing's open and close events
            // are caught.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    adListener.onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // A failure to show is reported as a close, so callers wait for one signal in
                    // both cases.
                    adListener.onAdClosed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    rewardState = 1;
                    adListener.onAdOpened();
                }
            });
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    if (LogUtils.DEBUG) {
                        Log.e("RewardAdAgent", "onUserEarnedReward:" );
                    }
                    // Earning the reward replaces the shown state of 1 with 2.
                    rewardState = 2;
                }
            });
            // True means only that show was called, because opening is reported later through the
            // callback.
            return true;
        }
        return false;
    }

}
