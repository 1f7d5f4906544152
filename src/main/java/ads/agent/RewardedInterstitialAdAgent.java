/*
 * Does the same job as the rewarded agent, but for a rewarded interstitial ad with type code 7,
 * through the Google Mobile Ads SDK. loadAd keeps the loaded ad and reports success or failure to
 * adListener. showAd attaches a full-screen callback, shows the ad with a reward listener, and
 * returns false when there is no ad or no activity. A dismissal or a failed showing both report
 * onAdClosed, and rewardState moves to 1 when the ad appears and to 2 when the reward is earned.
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
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import app.ads.AdController;
import util.LogUtils;

public class RewardedInterstitialAdAgent extends BaseFullScreenAdAgent {

    /**
     * Non-null only between a successful load and destroyAd.
     */
    private RewardedInterstitialAd rewardedInterstitialAd;
    // 0 = not shown, 1 = shown, 2 = reward earned
    private int rewardState = 0;

    protected RewardedInterstitialAdAgent(Context context, String adType, String adId, int ecpm, int index) {
        super(context, adType, adId, ecpm, index);
    }

    @Override
    public int getAdType() {
        return 7;
    }

    @Override
    protected void loadAd(String admobId ) {
        // The SDK calls back after loadAd has returned; the ad is stored before adListener hears
        // of success, so showAd can use it from then on.
        RewardedInterstitialAd.load(getContext(), admobId, AdController.createAdRequest(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                super.onAdLoaded(ad);
                rewardedInterstitialAd = ad;
                adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adListener.onAdFailedToLoad(loadAdError);
            }
        });
        if (LogUtils.DEBUG) {
            // The log tag matches the rewarded agent's tag, so lines from both agents look the
            // same.
            Log.v("RewardAdAgent", "loadAdByOrder:" + this.toString());
        }
    }

    @Override
    protected void destroyAd() {
        if (rewardedInterstitialAd != null) {
            // The callback is cleared before the ad is dropped, so later events from this ad do
            // not reach adListener.
            rewardedInterstitialAd.setFullScreenContentCallback(null);
            rewardedInterstitialAd = null;
        }
    }

    @Override
    protected boolean showAd(Activity activity) {
        if (LogUtils.DEBUG) {
            Log.e("RewardAdAgent", "showAd:11111" );
        }
        if (rewardedInterstitialAd != null && activity != null) {
            if (LogUtils.DEBUG) {
                Log.e("RewardAdAgent", "showAd:2222" );
            }
            // The callback must be in place before show, or this showing's open and dismiss events
            // would be missed.
            rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    adListener.onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // A failed showing is reported as closed, matching a normal dismissal.
                    adListener.onAdClosed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    rewardState = 1;
                    adListener.onAdOpened();
                }
            });
            rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    if (LogUtils.DEBUG) {
                        Log.e("RewardAdAgent", "onUserEarnedReward:" );
                    }
                    // Set only from the reward listener; it replaces the value 1 written when the
                    // ad was shown.
                    rewardState = 2;
                }
            });
            // True confirms only that show was called with a loaded ad and an activity.
            return true;
        }
        return false;
    }

}
