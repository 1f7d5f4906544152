/*
 * An ad agent for medium-rectangle ads with type code 3. When the base class asks it to refresh
 * the container, it re-lays out a RectangleAdsContainer and leaves any other container unchanged.
 */
package ads.agent;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.prisario.adv.RectangleAdsContainer;

public class RectangleAdAgent extends BaseAdAgent {

    protected RectangleAdAgent(Context context, String adType, String adId, int ecpm, int index) {
        super(context, adType, adId, ecpm, index);
    }


    @Override
    public int getAdType() {
        return 3;
    }

    @Override
    protected void refreshAdContainer() {
        ViewGroup adContainer = this.adContainer;
        if (adContainer instanceof RectangleAdsContainer) {
            ((RectangleAdsContainer) adContainer).refreshLayout();
        }
    }

    @Override
    protected AdSize getAdSize() {
        return AdSize.MEDIUM_RECTANGLE;
    }

}
