/*
 * Builds the basic-settings screen, picking the night or day layout from Utils.getNight(), and
 * wires each row either to a child settings activity or to a checkbox that writes its value
 * straight back through Utils. onResume re-reads the text-size and search-engine values so the
 * labels show changes made in the child screens. The static helpers query the PackageManager:
 * getDefaultBrowserList collects browsers that hold a preferred http filter and caches the raw
 * query in the static browserList. sendSetDefaultBrowserRequestIntent tries to make
 * WelcomeActivity the preferred http handler and opens DefaultBrowserActivity when the system
 * refuses.
 */
package www.ijoysoft.browser.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.explore.web.browser.R;
import com.prisario.browser.activity.DefaultBrowserActivity;
import com.prisario.browser.activity.WelcomeActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import www.ijoysoft.browser.utilities.ConstantDefinition;
import www.ijoysoft.browser.utilities.Utils;

public class BaseSettingsActivity extends Activity {

    private RelativeLayout title_layout;
    private ImageView back;
    private RelativeLayout textSizeLayout;
    private RelativeLayout searchEngineLayout;
    private RelativeLayout privacyLayout;
    private TextView textsize;
    private TextView searcheEngine;
    private CheckBox java_cb;
    private CheckBox window_cb;
    private CheckBox enable_flash_cb;
    private CheckBox  default_browser_cb;

    private Context context;
    /**
     * Shared by all instances; getDefaultBrowserList overwrites it with each raw query result, and
     * the local of the same name in findPackageNameOfDefaultBrowser shadows it.
     */
    private static List browserList = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the default-browser listener, an inner class, can pass this activity to the
        // static helper as a Context.
        context = this;
        // The layout must be set before any findViewById, because every view below is looked up in
        // whichever layout is chosen here.
        if(Utils.getNight()){
            setContentView(R.layout.base_setting_night);
        }else{
            setContentView(R.layout.base_setting);
        }
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        Utils.setStyle(title_layout);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textSizeLayout = (RelativeLayout) findViewById(R.id.text_size_layout);
        textsize = (TextView) findViewById(R.id.text_size);
        // The child screens change the stored values; onResume refreshes these labels when the
        // user returns.
        textSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseSettingsActivity.this, TextSizeActivity.class);
                startActivity(intent);
            }
        });
        searchEngineLayout = (RelativeLayout) findViewById(R.id.search_engine_layout);
        searcheEngine = (TextView) findViewById(R.id.search_engine);
        searchEngineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseSettingsActivity.this, SearchEngineActivity.class);
                startActivity(intent);
            }
        });
        privacyLayout = (RelativeLayout) findViewById(R.id.privacy_layout);
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseSettingsActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });

        java_cb = (CheckBox) findViewById(R.id.java_cb);
        // Each checkbox is tinted and seeded from its stored value before its listener is
        // attached, so seeding does not write the value back.
        Utils.ChangeCheckboxColor(this, java_cb);
        java_cb.setChecked(Utils.getJava());
        java_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setJava(isChecked);
            }
        });
        window_cb = (CheckBox) findViewById(R.id.window_cb);
        Utils.ChangeCheckboxColor(this, window_cb);
        window_cb.setChecked(Utils.getWindow());
        window_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setWindow(isChecked);
            }
        });
        enable_flash_cb = (CheckBox) findViewById(R.id.enable_flash_cb);
        Utils.ChangeCheckboxColor(this, enable_flash_cb);
        // Flash is stored as an int: any positive value counts as on, and the listener writes only
        // 1 or 0.
        enable_flash_cb.setChecked(Utils.getFlash()>0);
        enable_flash_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The value is stored first and is undone below if the Flash player package is
                // missing.
                Utils.setFlash(isChecked?1:0);
                boolean adobeFlashPlayerAvailable = false;
                // getApplicationInfo throws NameNotFoundException when the package is not
                // installed, which leaves the flag false.
                try {
                    ApplicationInfo info = getPackageManager().getApplicationInfo("com.adobe.flashplayer", 0 );
                    if(info!=null){
                        adobeFlashPlayerAvailable = true;
                    }
                } catch( PackageManager.NameNotFoundException ex) {
                }
                // Turning the box off skips both warnings. Unchecking it here fires this listener
                // again with isChecked false, which stores 0 and shows nothing; the explicit
                // setFlash(0) repeats that.
                if(!adobeFlashPlayerAvailable && isChecked){
                    Utils.createInformativeDialog(BaseSettingsActivity.this, getResources().getString(R.string.set_warning), getResources().getString(R.string.set_adobe_not_installed));
                    buttonView.setChecked(false);
                    Utils.setFlash(0);
                }else {
                    // With the player installed, a warning is still shown when
                    // ConstantDefinition.API is above JELLY_BEAN_MR1, but the setting stays on.
                    if (ConstantDefinition.API > Build.VERSION_CODES.JELLY_BEAN_MR1 & isChecked) {
                        Utils.createInformativeDialog(BaseSettingsActivity.this, getResources().getString(R.string.set_warning), getResources().getString(R.string.set_adobe_unsupported));
                    }
                }
            }
        });

        default_browser_cb = (CheckBox) findViewById(R.id.default_browser_cb);
        Utils.ChangeCheckboxColor(this, default_browser_cb);
        // Runs the default-browser query at start-up, which also refreshes the static browserList.
        findPackageNameOfDefaultBrowser(context);
        // The box starts unchecked whatever the current default browser is.
        default_browser_cb.setChecked(false);
        default_browser_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checking and unchecking both send the request; isChecked is not read.
                sendSetDefaultBrowserRequestIntent(context);
            }
        });
    }
    /**
     * Runs on every return to this screen, so a choice made in TextSizeActivity or
     * SearchEngineActivity shows at once.
     */
    protected void onResume() {
        super.onResume();
        if(textsize!=null) {
            // Index 0 is the largest size and 4 the smallest; for example, a stored 2 shows the
            // normal label. A value outside 0..4 leaves the previous text.
            int size = Utils.getTextSize();
            switch (size) {
                case 0:
                    textsize.setText(R.string.set_largest);
                    break;
                case 1:
                    textsize.setText(R.string.set_large);
                    break;
                case 2:
                    textsize.setText(R.string.set_normal);
                    break;
                case 3:
                    textsize.setText(R.string.set_small);
                    break;
                case 4:
                    textsize.setText(R.string.set_smallest);
                    break;
            }
        }
        if(searcheEngine!=null) {
            // Engine indexes 0..7 map to fixed display names; any other value leaves the label as
            // it was.
            int engine = Utils.getSearchEngine();
            switch (engine) {
                case 0:
                    searcheEngine.setText("Google");
                    break;
                case 1:
                    searcheEngine.setText("Bing");
                    break;
                case 2:
                    searcheEngine.setText("Yahoo");
                    break;
                case 3:
                    searcheEngine.setText("StartPage");
                    break;
                case 4:
                    searcheEngine.setText("DuckDuckGo");
                    break;
                case 5:
                    searcheEngine.setText("Baidu");
                    break;
                case 6:
                    searcheEngine.setText("Yandex");
                    break;
                case 7:
                    searcheEngine.setText("DuckDuckGo Lite");
                    break;
            }
        }
    }

    /**
     * Returns the package of the first entry from getDefaultBrowserList, or the empty string when
     * that list is empty. The loop always breaks after one pass, so only the first entry is
     * examined, and a null first entry also yields the empty string.
     */
    public static String findPackageNameOfDefaultBrowser(Context context)
    {
        ArrayList browserList = getDefaultBrowserList( context );
        String packageName = "";

        for( Iterator iterator = browserList.iterator( ); iterator.hasNext( ); ) {
            ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
            if( resolveInfo != null)
            {
                packageName = resolveInfo.activityInfo.packageName;
            }
            break;
        }
        return packageName;
    }


    /**
     * Resolves every activity that can VIEW a browsable http URL and keeps those whose package has
     * a preferred filter with the BROWSABLE or DEFAULT category and the http scheme. A browser is
     * added once for each such filter, so it can appear more than once. Any exception stops the
     * scan and returns what was collected so far, which may be an empty list.
     */
    public static ArrayList getDefaultBrowserList( Context context ) {
        ArrayList result = new ArrayList( );

        PackageManager packageManager = context.getPackageManager( );

        // A concrete http URL is used so that only activities handling the http scheme resolve.
        Intent browserIntent = new Intent( Intent.ACTION_VIEW );
        browserIntent.addCategory( Intent.CATEGORY_BROWSABLE );
        browserIntent.setData( Uri.parse( "http://bbs.liebao.cn" ) );
        try {
            browserList = packageManager.queryIntentActivities( browserIntent, 0 );

            if( browserList != null ) {
                List<ComponentName> preferredActivities = new ArrayList<ComponentName>( );
                List<IntentFilter> intentList = new ArrayList<IntentFilter>( );
                for( Iterator iterator = browserList.iterator( ); iterator.hasNext( ); ) {
                    ResolveInfo browser = (ResolveInfo) iterator.next();
                    // The lists are filled anew for each browser, so only its own filters match.
                    intentList.clear( );
                    preferredActivities.clear( );
                    packageManager.getPreferredActivities( intentList, preferredActivities, browser.activityInfo.packageName );
                    for( Iterator intentIterator = intentList.iterator( ); intentIterator.hasNext( ); ) {
                        IntentFilter intentFilter = (IntentFilter) intentIterator.next( );
                        // Example: a package whose preferred filter has category DEFAULT and
                        // scheme http is added; one with BROWSABLE but only the https scheme is
                        // not.
                        if( intentFilter.hasCategory( Intent.CATEGORY_BROWSABLE )	|| intentFilter.hasCategory( Intent.CATEGORY_DEFAULT ) ) {
                            if( intentFilter.hasDataScheme( "http" ) ) {
                                result.add( browser);
                            }
                        }
                    }
                }
            }
        } catch(Exception e){}


        return result;
    }

    /**
     * Opens the system app-details screen for packageName; the result comes back to
     * callingActivity's onActivityResult under requestCode.
     */
    public static void startAppInfoForPackageName(Activity callingActivity, String packageName, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        callingActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Clears the preferred activities of every package that handles a bare http VIEW intent. It
     * then registers the browser's http handler as preferred for http VIEW among those handlers.
     * Where only the system may do that, the user is handed to the browser's default-browser
     * screen.
     */
    public static void sendSetDefaultBrowserRequestIntent(Context context){
        PackageManager pm = context.getPackageManager();
        // This filter is the one registered as preferred: VIEW with the DEFAULT and BROWSABLE
        // categories on the http scheme.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_VIEW);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addCategory(Intent.CATEGORY_BROWSABLE);
        intentFilter.addDataScheme("http");

        // The component made preferred is the activity that opens the browser's http links.
        ComponentName cn = new ComponentName(context, WelcomeActivity.class);
        // A bare http URI with no MIME type lists every handler of plain http VIEW intents, and
        // those handlers form the candidate set for the preference.
        Intent backupDefault = new Intent(Intent.ACTION_VIEW);
        backupDefault.addCategory(Intent.CATEGORY_BROWSABLE);
        backupDefault.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.parse("http://");
        backupDefault.setDataAndType(uri, null);

        try {
            // GET_INTENT_FILTERS also asks for the matched filters, though only activityInfo is
            // read below.
            List<ResolveInfo> list = pm.queryIntentActivities(backupDefault, PackageManager.GET_INTENT_FILTERS);
            // With no handlers the array is empty, and addPreferredActivity still runs with an
            // empty set.
            int length = list.size();
            ComponentName[] comps = new ComponentName[length];
            for (int i = 0; i < length; i++) {
                ActivityInfo ai = list.get(i).activityInfo;
                String pkg = ai.packageName;
                String className = ai.name;
                // Preferences are cleared package by package inside the loop, so an exception
                // partway through leaves the earlier clears in place.
                pm.clearPackagePreferredActivities(pkg);
                ComponentName c = new ComponentName(pkg, className);
                comps[i] = c;
            }
            // comps is the set of handlers the preference covers and cn the one marked preferred;
            // MATCH_CATEGORY_SCHEME is the match quality recorded for the filter.
            pm.addPreferredActivity(intentFilter, IntentFilter.MATCH_CATEGORY_SCHEME, comps, cn);
        } catch (SecurityException e) {
            context.startActivity(new Intent(context, DefaultBrowserActivity.class));
        }

    }
}
