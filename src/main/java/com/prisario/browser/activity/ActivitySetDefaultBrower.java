/*
 * Shows whether another browser is set as default and helps the user change it. onResume asks
 * PackageManager which activity opens an http link by default and picks one of three views: this
 * app is default, another non-system app is default, or there is no specific default. The clear
 * row opens the system details page of the current default's package with request code 1, and
 * onActivityResult resets the button and image on return. The set button sends a browsable VIEW
 * intent carrying the extra "defalutWrober" set to "true"; when this screen starts with that extra
 * it shows a success toast, and back opens ActivitySetting.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.explore.web.browser.R;
import theme.ThemeManager;
import com.lb.library.AndroidUtil;

import app.ui.BrowserUtils;

public class ActivitySetDefaultBrower extends ActivityBase implements View.OnClickListener
{

    private Toolbar toolbar;
    private TextView setDefaultButton;
    private ImageView defaultImage;
    /**
     * True when the resolved handler is the system chooser, a system app, or nothing; onResume
     * uses it to choose the layout.
     */
    private boolean isDefault = false;
    /**
     * Holds the "defalutWrober" extra; "true" means the screen was started after the set button.
     */
    String startFlag = "";
    private LinearLayout clearLayout;
    /**
     * Refreshed on each onResume and read when the clear row is tapped.
     */
    private ResolveInfo defaultResolveInfo;
    private TextView hintText;

    @Override
    protected final int getLayoutId()
    {
        setTheme(BrowserUtils.getThemeResId());
        return R.layout.activity_setdefaultbrower;
    }

    /**
     * Tests the FLAG_SYSTEM bit; a package that is not installed logs the exception and yields
     * false.
     */
    private boolean isSystemApp(String pPackageName)
    {
        boolean isSysApp = false;
        try
        {
            PackageManager pckManager = this.getApplicationContext()
                    .getPackageManager();
            ApplicationInfo appInfo = pckManager.getPackageInfo(pPackageName, 0).applicationInfo;
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
            {
                isSysApp = true;
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return isSysApp;
    }

    private ResolveInfo getDefaultBrowserInfo()
    {
        PackageManager localPackageManager = getPackageManager();
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        localIntent.setData(Uri.parse("http://www.google.com"));
        // With MATCH_DEFAULT_ONLY this returns the single preferred activity when a default is
        // set, or the system chooser, package "android", when several candidates exist and none is
        // default.
        ResolveInfo resolveInfo = localPackageManager.resolveActivity(
                localIntent, PackageManager.MATCH_DEFAULT_ONLY);
        Log.e("dd", "getDefaultActivity info = " + resolveInfo + ";" + "pkgName = " + resolveInfo.activityInfo.packageName);
        return resolveInfo;
    }

    @Override
    protected final void initViews(Bundle savedInstanceState)
    {
        startFlag = getIntent().getStringExtra("defalutWrober");
        // isEmpty guards against a missing extra before equals is called.
        if (!TextUtils.isEmpty(startFlag) && startFlag.equals("true"))
        {
            Toast.makeText(this, getString(R.string.set_successfully), Toast.LENGTH_LONG).show();
        }
        toolbar = (Toolbar) findViewById(R.id.settings_tb);
        toolbar.setNavigationOnClickListener(new SetDefaultBackListener(this));
        defaultImage = (ImageView) findViewById(R.id.default_imag);
        clearLayout = (LinearLayout) findViewById(R.id.clear_ll);
        clearLayout.setOnClickListener(this);
        setDefaultButton = (TextView) findViewById(R.id.setTV);
        setDefaultButton.setOnClickListener(this);
        hintText = (TextView) findViewById(R.id.setTV1);
        adjustActionBarHeight();
        applyTheme();

    }

    @Override
    public final void applyTheme()
    {
        super.applyTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the clear row; the result code is not checked, so the reset
        // and toast run whenever that page returns.
        switch (requestCode)
        {
            case 1:
                setDefaultButton.setText(getString(R.string.set_up));
                Toast.makeText(ActivitySetDefaultBrower.this, getString(R.string.set_clear_successfully), Toast.LENGTH_LONG).show();
                defaultImage.setBackgroundResource(R.drawable.default_brower);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // When launched with the flag, back also starts ActivitySetting; otherwise finish is
        // called.
        if (!TextUtils.isEmpty(startFlag) && startFlag.equals("true"))
        {
            AndroidUtil.start(this, ActivitySetting.class);
        } else
        {
            finish();
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.clear_ll)
        {
            // Uses the info from the last onResume; the clear row is visible only when isDefault
            // is false.
            String pkg = defaultResolveInfo.activityInfo.packageName;
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package URI opens that app's details page in system settings, where its defaults
            // can be cleared.
            intent.setData(Uri.fromParts("package", pkg, null));
            startActivityForResult(intent, 1);
        } else if (id == R.id.setTV)
        {
            Intent intent = new Intent();
            // The extra travels with the VIEW intent to whichever activity handles it.
            intent.putExtra("defalutWrober", "true");
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri content_url = Uri.parse("https://www.baidu.com");
            intent.setDataAndType(content_url, null);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resolved again on every resume, so coming back from settings or a browser refreshes the
        // view.
        defaultResolveInfo = getDefaultBrowserInfo();
        // Outcomes: chooser "android" gives true, a system app gives true, any non-system app
        // gives false. When nothing resolves, the result is also true.
        isDefault = defaultResolveInfo == null ||
                (defaultResolveInfo.activityInfo.packageName.equals("android") ||
                        isSystemApp(defaultResolveInfo.activityInfo.packageName));
        if (!isDefault)
        {
            // Resolves a second time and compares the handler's package with this app's own.
            if (getDefaultBrowserInfo().activityInfo.packageName.equals(getPackageName()))
            {
                // This app is the default: show the confirmation image and the clear row.
                defaultImage.setVisibility(View.VISIBLE);
                setDefaultButton.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                clearLayout.setVisibility(View.VISIBLE);
                defaultImage.setBackgroundResource(R.drawable.default_brower_yes);
            } else
            {
                // Another app is the default: show only the hint and the clear row.
                defaultImage.setVisibility(View.GONE);
                setDefaultButton.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
                clearLayout.setVisibility(View.VISIBLE);

            }
        } else
        {
            // No specific default: offer the set button with the plain image.
            defaultImage.setVisibility(View.VISIBLE);
            setDefaultButton.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
            clearLayout.setVisibility(View.GONE);
            setDefaultButton.setText(getString(R.string.set_up));
            defaultImage.setBackgroundResource(R.drawable.default_brower);
        }
    }

    /**
     * The toolbar's back arrow leaves the screen as the back key does.
     */
    static final class SetDefaultBackListener implements View.OnClickListener
    {
        private final ActivitySetDefaultBrower activity;

        SetDefaultBackListener(ActivitySetDefaultBrower activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            activity.onBackPressed();
        }
    }
}
