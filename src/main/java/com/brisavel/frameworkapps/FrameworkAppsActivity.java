package com.brisavel.frameworkapps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.frameworkapps.R;

/**
 * Prepares and loads app components. Should be extended by the main activity.
 */
public class FrameworkAppsActivity extends Activity implements OnUpdateListener{
    public boolean isInit = false;

    String appName;
    int daysUntilRate, launchesUntilRate, layoutResId, scaleViewId;
    Bundle savedState;
    boolean scaleContent;
    float scaleFactor = 1.0f;
    OnInitListener initListener;
    OnPurchaseListener purchaseListener;

    /**
     * Determine whether the user has purchased the premium version of the app.
     * @return Boolean value whether the user has purchased the premium version of the app.
     */
    public boolean isPremium() {
        // Always true, so the update check is always told that this is the premium version.
        return true;
    }

    /**
     * Store the app settings, show a splash screen with the app icon and start the update check.
     * @param savedInstanceState Bundle object containing the activity's previous state, if available.
     * @param activityMainId The resource ID for the layout that is shown once the update check succeeds.
     * @param appName The name of the app, which is used for the splash screen and the rate dialog.
     * @param daysUntilRate The number of days that need to pass before the rate dialog can be shown.
     * @param launchesUntilRate The number of loads that need to occur before the rate dialog can be shown.
     * @param scaleContent Boolean value whether content should be scaled.
     * @param scaleViewId The ID for the view that contains the objects to be scaled.
     * @param scaleFactor Not used.
     * @param debugDelay Not used.
     */
    public void init(Bundle savedInstanceState, int activityMainId, String appName, int daysUntilRate, int launchesUntilRate,
                     boolean scaleContent, int scaleViewId, int scaleFactor, long debugDelay){
        this.appName = appName;
        this.daysUntilRate = daysUntilRate;
        this.launchesUntilRate = launchesUntilRate;
        savedState = savedInstanceState;
        layoutResId = activityMainId;
        this.scaleContent = scaleContent;
        this.scaleViewId = scaleViewId;
        ActivityInfo activityInfo;

        try {
            Resources resources = null;
            PackageManager packageManager = getPackageManager();
            activityInfo = packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            try{
                resources = packageManager.getResourcesForApplication(activityInfo.applicationInfo);
            }
            catch(PackageManager.NameNotFoundException e){
            }

            if(resources != null){
                int iconResource = activityInfo.getIconResource();
                if(iconResource != 0){
                    try {
                        Drawable appIcon;
                        // From API 15 the icon is read at density 320; any drawable, bitmap or not,
                        // is shown.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            appIcon = resources.getDrawableForDensity(iconResource, DisplayMetrics.DENSITY_XHIGH);
                        }
                        else{
                            appIcon = resources.getDrawable(iconResource);
                        }
                        // The splash screen shows until the update check finishes and swaps in the
                        // main layout.
                        setContentView(R.layout.splash);
                        ImageView icon = (ImageView)findViewById(R.id.icon);
                        icon.setImageDrawable(appIcon);
                        TextView name = (TextView)findViewById(R.id.name);
                        name.setText(appName);
                    } catch (Resources.NotFoundException e) {
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        startUpdate();
    }

    private void startUpdate(){
        Update update = new Update();
        update.setSuccessfulListener(this);
        // The main layout appears only through onUpdateSuccessful, so if the update check never
        // reports success, the splash screen stays.
        update.init(this, appName, isPremium());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onUpdateSuccessful(String apkVersion, String apkVersionDirectory, String apkVersionFileName, String verNotes, String websiteData, String versionNotesDir, String versionNotesFileName) {
        // Display the appropriate activity.
        if(Network.isNetworkAvailable(this)) {
            AppRate.init(this, appName, daysUntilRate, launchesUntilRate);
            setContentView(layoutResId);
        }
        else
            setContentView(layoutResId);

        if(initListener != null)
            initListener.onInitSuccessful();

        // Scaling runs after the listener, on the layout that is now shown.
        if(scaleContent)
            ScaleView.scaleContents(findViewById(scaleViewId), this);

        this.isInit = true;
    }

    public void setInitListener(OnInitListener listener){
        initListener = listener;
    }

    public void setPurchaseListener(OnPurchaseListener listener){
        purchaseListener = listener;
    }
}
