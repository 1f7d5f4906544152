package app.download;

import upgrade.UpgradeHelper;

import util.AppContext;

public class LegacyDownloadRestorer extends DownloadRestorer {
    @Override // app.download.DownloadRestorer, app.download.ProgressListener
    public void onProgressChanged(int oldProgress, int newProgress) {
        super.onProgressChanged(oldProgress, newProgress);
        // After the base class's restore check, this applies the upgrade once progress crosses 378
        // upward.
        if (oldProgress < 378 && newProgress >= 378) {
            UpgradeHelper.apply(AppContext.getInstance().getContext());
        }
    }
}
