package com.brisavel.frameworkapps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.NonSkippableVideoCallbacks;
import com.appodeal.ads.SkippableVideoCallbacks;
import com.frameworkapps.ads.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.SDKAdPreferences;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.model.AdPreferences;

import java.util.Calendar;

/**
 * An activity that displays ads according to the parameters that are provided.
 */
public class AdActivity extends AppCompatActivity {
    private AdView adView;
    private InterstitialAd interstitial;
    private StartAppAd startAppAd;
    private Banner startAppBanner;
    private String adMobTestDeviceId;

    private final String ADMOB = "admob";
    private final String STARTAPP = "startapp";
    private final String APPODEAL = "appodeal";

    /**
     * Initialise the ads.
     * @param savedInstanceState The current state of this app.
     * @param activityMainId The layout resource ID for this activity.
     * @param adViewId The view ID for the component where banner ads will be inserted.
     * @param admobBannerUnitId The AdMob unit ID for banner ads.
     * @param admobInterstitialUnitId The AdMob unit ID for interstitial ads.
     * @param admobTestDevice The AdMob test device.
     * @param startAppDevId The StartApp developer ID.
     * @param startAppProdID The StartApp product ID.
     * @param appodealAppKey The Appodeal app key.
     * @param appodealBannerID The Appodeal view ID for banners.
     * @param bannerNetwork The selected network for banners.
     * @param interstitialNetwork The selected network for interstitials.
     */
    void initAd(Bundle savedInstanceState, int activityMainId, int adViewId, String admobBannerUnitId, String admobInterstitialUnitId,
                String admobTestDevice, String startAppDevId, String startAppProdID, String appodealAppKey, int appodealBannerID,
                String bannerNetwork, String interstitialNetwork){
        // The whole setup only runs while adView is null, so repeated calls are ignored once an
        // AdMob banner exists; with a non-AdMob banner network adView stays null and a second call
        // repeats the setup.
        if (adView == null) {
            // Determine if the banner network has been defined.
            if(bannerNetwork == null || bannerNetwork.isEmpty())
                bannerNetwork = ADMOB;

            // Determine if the interstitial network has been defined.
            if(interstitialNetwork == null || interstitialNetwork.isEmpty())
                interstitialNetwork = ADMOB;

            // Determine if the StartApp SDK should be initialised.
            if (bannerNetwork.equals(STARTAPP) || interstitialNetwork.equals(STARTAPP))
                StartAppSDK.init(this, startAppDevId, startAppProdID, false);

            // Show the correct window.
            setContentView(activityMainId);

            // Determine if StartApp banners should be shown.
            if(bannerNetwork.equals(STARTAPP)){
                AdPreferences adPreferences = startAppGetAdPreferences();
                if(adPreferences != null)
                    startAppBanner = new Banner(this, adPreferences);
                else
                    startAppBanner = new Banner(this);

                // The banner is added as a sibling of the ad view, not inside it, so the ad view
                // must have a parent ViewGroup; the layout params assume that parent is a
                // RelativeLayout.
                ViewGroup startAppLayout = (ViewGroup) findViewById(adViewId);
                ViewGroup startAppParent = (ViewGroup) startAppLayout.getParent();
                RelativeLayout.LayoutParams startAppParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                startAppParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                startAppParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                startAppParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                startAppBanner.setBackgroundColor(Color.TRANSPARENT);
                // Stays false when the ad view is not among its parent's children, so the banner
                // is appended at the end instead.
                boolean startAppViewAddedSuccessfully = false;
                // Insert the banner at the position of the ad view, or at the end if it is not found.
                for (int i = 0; i < startAppParent.getChildCount(); i++)
                    if (startAppParent.getChildAt(i) == startAppLayout) {
                        // Inserting at index i puts the banner in front of the ad view in the
                        // child order.
                        startAppParent.addView(startAppBanner, i, startAppParam);
                        startAppViewAddedSuccessfully = true;
                        break;
                        }

                if (!startAppViewAddedSuccessfully)
                    startAppParent.addView(startAppBanner, startAppParent.getChildCount(), startAppParam);
            }

            // Determine if StartApp interstitials should be loaded.
            if(interstitialNetwork.equals(STARTAPP)){
                startAppAd = new StartAppAd(this);
                AdPreferences adPreferences = startAppGetAdPreferences();
                // With no demographic data, the load goes through a listener whose callbacks only
                // log.
                if(adPreferences != null)
                    startAppAd.loadAd(adPreferences);
                else
                startAppAd.loadAd(new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        Log.i("","");
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        Log.i("","");
                    }
                });
            }

            // Stored before the AdMob requests below, because adMobGetAdRequest reads this field.
            adMobTestDeviceId = admobTestDevice;

            // Determine if AdMob banners should be shown.
            if (bannerNetwork.equals(ADMOB)) {
                // The AdMob banner is created only on the first pass, and its existence blocks any
                // later initAd call.
                adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(admobBannerUnitId);

                // Add ad view to activity.
                ViewGroup layout = (ViewGroup) findViewById(adViewId);
                layout.addView(adView);

                // The banner request carries the same test device and demographic settings as the
                // interstitial requests.
                AdRequest adRequest = adMobGetAdRequest();
                adView.loadAd(adRequest);
            }

            // Determine if AdMob interstitials should be loaded.
            if (interstitialNetwork.equals(ADMOB)) {
                // Create new instance of interstitial and set ID.
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(admobInterstitialUnitId);
                adMobLoadInterstitial();
            }

            // Determine if Appodeal adverts should be loaded.
            if(bannerNetwork.equals(APPODEAL) || interstitialNetwork.equals(APPODEAL)){
                // Determine which ads should be shown with Appodeal.
                Appodeal.setBannerViewId(appodealBannerID);
                // Skippable video is confirmed before Appodeal.initialize, which also requests
                // that type.
                Appodeal.confirm(Appodeal.SKIPPABLE_VIDEO);

                // Initialise Appodeal.
                Appodeal.initialize(this, appodealAppKey, Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.SKIPPABLE_VIDEO | Appodeal.NON_SKIPPABLE_VIDEO);
                // Appodeal is initialised whenever either network is Appodeal, but its banner is
                // shown only when the banner network is Appodeal.
                if(bannerNetwork.equals(APPODEAL))
                    Appodeal.show(this, Appodeal.BANNER_VIEW);
            }
        }
    }

    /**
     * Load an interstitial using AdMob.
     */
    private void adMobLoadInterstitial(){
        // Each call sets a fresh listener; closing an ad loads the next one, so the interstitial
        // stays reloaded.
        interstitial.setAdListener(new AdListener() {
            /**
             * Load a new interstitial when the current one closes.
             */
            @Override
            public void onAdClosed() {
                adMobLoadInterstitial();
            }
        });
        AdRequest adRequest = adMobGetAdRequest();

        interstitial.loadAd(adRequest);
    }

    /**
     * Get demographic targeted StartApp ad preferences.
     * @return The preferences, or null if no age or gender is set.
     */
    private AdPreferences startAppGetAdPreferences(){
        // Stays null when no age or gender is stored, and callers then load without preferences.
        AdPreferences adPreferences = null;
        if (DemographicTargetedAds.exists(this)) {
            adPreferences = new AdPreferences();
            int age = DemographicTargetedAds.getAge(this);
            // An age of 0 means none is set, so it is skipped.
            if (age != DemographicTargetedAds.NO_AGE)
                adPreferences.setAge(age);
            String gender = DemographicTargetedAds.getGender(this);
            if (gender != null) {
                // A stored gender that matches neither constant is left unset.
                if (gender.equals(DemographicTargetedAds.GENDER_FEMALE))
                    adPreferences.setGender(SDKAdPreferences.Gender.FEMALE);
                else if (gender.equals(DemographicTargetedAds.GENDER_MALE))
                    adPreferences.setGender(SDKAdPreferences.Gender.MALE);
            }
        }
        return adPreferences;
    }

    /**
     * Get an AdMob ad request with demographic targeting and test device properties set.
     * @return The new ad request.
     */
    private AdRequest adMobGetAdRequest(){
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Requests from the emulator are always marked as test requests.
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

        // Ensure the test device ID is also considered to be a test device.
        if(adMobTestDeviceId != null && !adMobTestDeviceId.equals(""))
            adRequestBuilder.addTestDevice(adMobTestDeviceId);

        if (DemographicTargetedAds.exists(this)) {
            int age = DemographicTargetedAds.getAge(this);
            if(age != DemographicTargetedAds.NO_AGE){
                Calendar cal = Calendar.getInstance();
                // The birthday is derived from the age: with age 30 on a given day, it becomes the
                // same day 30 years earlier.
                cal.add(Calendar.YEAR, -age);
                adRequestBuilder.setBirthday(cal.getTime());
            }
            String gender = DemographicTargetedAds.getGender(this);
            // The empty default, when only an age is set, leaves the gender unknown.
            if(gender.equals(DemographicTargetedAds.GENDER_FEMALE))
                adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
            else if(gender.equals(DemographicTargetedAds.GENDER_MALE))
                adRequestBuilder.setGender(AdRequest.GENDER_MALE);
        }

        return adRequestBuilder.build();
    }

    /**
     * Ensure all ads are resumed for this activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (startAppAd != null) {
            startAppAd.onResume();
        }
        // Appodeal is resumed even when it was never initialised.
        Appodeal.onResume(this, Appodeal.BANNER);
    }

    /**
     * Ensure all ads are paused for this activity.
     */
    @Override
    public void onPause() {
        // The AdMob banner is paused before super.onPause, while StartApp is paused after it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        if (startAppAd != null) {
            startAppAd.onPause();
        }
    }

    /**
     * Destroy all ads for this activity.
     */
    @Override
    public void onDestroy() {
        // The banner is destroyed before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Display the cookies explanation if user is in the European Union.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The dialog appears only for users in European countries, on every start until accept is
        // pressed.
        if(CountryHelper.isEuropeanCountry(this)) {
            final SharedPreferences sharedPrefs = this.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
            // The flag becomes false only through the accept button, so dismissing the dialog any
            // other way shows it again on the next start.
            if(sharedPrefs.getBoolean("isFirstRun", true)){
                TextView tv = new TextView(this);
                final SpannableString s =new SpannableString(this.getText(R.string.cookies));
                // Web addresses in the text are made into links, and the movement method lets them
                // be tapped.
                Linkify.addLinks(s, Linkify.WEB_URLS);
                tv.setText(s);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setPadding(30,20,30,0);

                new AlertDialog.Builder(this)
                        .setTitle("Cookies")
                        .setView(tv)
                        .setPositiveButton(this.getString(R.string.accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // apply writes the flag in the background, not straight away.
                                sharedPrefs.edit().putBoolean("isFirstRun", false).apply();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * @param interstitialDelay The delay in milliseconds before the interstitial is shown.
     * @param listener The listener which is fired when the ad is closed.
     * @param typeInterstitial The type of interstitial to be shown.
     */
    public void showInterstitial(int interstitialDelay, OnAdClosedListener listener, TypeInterstitial typeInterstitial){
        // Each call makes a new handler on the calling thread's looper, so it must be called from
        // a thread that has one, such as the UI thread.
        ShowInterstitialHandler showInterstitialHandler = new ShowInterstitialHandler();
        Message msg = new Message();
        msg.obj = listener;
        // The enum travels as its ordinal, so its order must match between sending and receiving.
        msg.arg1 = typeInterstitial.ordinal();
        showInterstitialHandler.sendMessageDelayed(msg, interstitialDelay);
    }

    /**
     * Allow ads to be displayed from a handler.
     */
    class ShowInterstitialHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            final OnAdClosedListener listener = (OnAdClosedListener)msg.obj;
            final TypeInterstitial typeInterstitial = TypeInterstitial.values()[msg.arg1];

            // No ad is shown on an activity that was closed during the delay.
            if (isFinishing() || isDestroyed())
                return;

            // Check whether the user has already purchased premium version of the app.
            if (mIsPremium){
                if (listener != null)
                    listener.onAdClosed();
                return;
            }

            // Only one network is tried: AdMob first, then StartApp, then Appodeal types by
            // priority; if the chosen network has no ready ad, the listener is called straight
            // away.
            if(AdActivity.this.interstitial != null){
                // If AdMob interstitial has been loaded, then display it.
                if (AdActivity.this.interstitial.isLoaded()) {
                    // This replaces the reload-only listener, so the closing callback must also
                    // reload.
                    AdActivity.this.interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            if (listener != null)
                                listener.onAdClosed();
                            adMobLoadInterstitial();
                        }
                    });
                    AdActivity.this.interstitial.show();
                }else if (listener != null)
                    listener.onAdClosed();
            }else if(AdActivity.this.startAppAd != null){
                // If StartApp interstitial has been loaded, then display it.
                if (AdActivity.this.startAppAd.isReady()) {
                    AdActivity.this.startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            if (listener != null)
                                listener.onAdClosed();
                        }

                        @Override
                        public void adDisplayed(Ad ad) {}

                        @Override
                        public void adClicked(Ad ad) {}

                        @Override
                        public void adNotDisplayed(Ad ad){
                            if (listener != null)
                                listener.onAdClosed();
                        }
                    });
                    // A new StartApp ad is requested right after the current one is shown, ready
                    // for the next call.
                    AdPreferences adPreferences = startAppGetAdPreferences();
                    if(adPreferences != null)
                        AdActivity.this.startAppAd.loadAd(adPreferences);
                    else
                        AdActivity.this.startAppAd.loadAd();
                }else if (listener != null)
                    listener.onAdClosed();
            }else if(typeInterstitial == TypeInterstitial.NON_SKIPPABLE_VIDEO && Appodeal.isLoaded(Appodeal.NON_SKIPPABLE_VIDEO)){
                // A non-skippable request tries non-skippable video, then skippable video, then a
                // plain interstitial, taking the first type that is loaded.
                Appodeal.setNonSkippableVideoCallbacks(new NonSkippableVideoCallbacks(){
                    @Override
                    public void onNonSkippableVideoLoaded() {
                    }

                    @Override
                    public void onNonSkippableVideoFailedToLoad() {
                        if (listener != null)
                            listener.onAdClosed();
                    }

                    @Override
                    public void onNonSkippableVideoShown() {
                    }

                    @Override
                    public void onNonSkippableVideoFinished() {
                    }

                    @Override
                    public void onNonSkippableVideoClosed(boolean b) {
                        if (listener != null)
                            listener.onAdClosed();
                    }
                });
                Appodeal.show(AdActivity.this, Appodeal.NON_SKIPPABLE_VIDEO);
            }else if((typeInterstitial == TypeInterstitial.NON_SKIPPABLE_VIDEO || typeInterstitial == TypeInterstitial.SKIPPABLE_VIDEO) && Appodeal.isLoaded(Appodeal.SKIPPABLE_VIDEO)){
                Appodeal.setSkippableVideoCallbacks(new SkippableVideoCallbacks() {
                    @Override
                    public void onSkippableVideoLoaded() {
                    }

                    @Override
                    public void onSkippableVideoFailedToLoad() {
                        if (listener != null)
                            listener.onAdClosed();
                    }

                    @Override
                    public void onSkippableVideoShown() {
                    }

                    @Override
                    public void onSkippableVideoFinished() {
                    }

                    @Override
                    public void onSkippableVideoClosed(boolean b) {
                        if (listener != null)
                            listener.onAdClosed();
                    }
                });
                Appodeal.show(AdActivity.this, Appodeal.SKIPPABLE_VIDEO);
            }else if((typeInterstitial == TypeInterstitial.NON_SKIPPABLE_VIDEO || typeInterstitial == TypeInterstitial.SKIPPABLE_VIDEO || typeInterstitial == TypeInterstitial.INTERSTITIAL) && Appodeal.isLoaded(Appodeal.INTERSTITIAL)){
                Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                    @Override
                    public void onInterstitialLoaded(boolean b) {
                    }

                    @Override
                    public void onInterstitialFailedToLoad() {
                        if (listener != null)
                            listener.onAdClosed();
                    }

                    @Override
                    public void onInterstitialShown() {
                    }

                    @Override
                    public void onInterstitialClicked() {
                    }

                    @Override
                    public void onInterstitialClosed() {
                        if (listener != null)
                            listener.onAdClosed();
                    }
                });
                Appodeal.show(AdActivity.this, Appodeal.INTERSTITIAL);
            }else if (listener != null)
                listener.onAdClosed();
        }
    }

    /**
     * Called once the ad is finished, was not shown, or was skipped, so the caller can always go
     * on.
     */
    public interface OnAdClosedListener {
        public void onAdClosed();
    }

    public enum TypeInterstitial{
        INTERSTITIAL,
        SKIPPABLE_VIDEO,
        NON_SKIPPABLE_VIDEO
    }

    /**
     * When true, every interstitial request returns at once.
     */
    boolean mIsPremium = false;
}
