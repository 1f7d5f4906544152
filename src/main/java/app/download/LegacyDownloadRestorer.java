package app.download;

import upgrade.UpgradeHelper;

import util.AppContext;

public class LegacyDownloadRestorer extends DownloadRestorer {
    @Override
    public void onUpgrade(int oldVersion, int newVersion) {
        super.onUpgrade(oldVersion, newVersion);
        // After the base class's restore check, this applies the upgrade once the version crosses
        // 378 upward.
        if (oldVersion < 378 && newVersion >= 378) {
            UpgradeHelper.apply(AppContext.getInstance().getContext());
        }
    }
}
