// Stand-in for the Nexage SourceKit MRAID library (not available here): a view that holds the creative it is
// given and reports it loaded (no creative: no fill) at once; it renders nothing.
package org.nexage.sourcekit.mraid;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

public class MRAIDView extends RelativeLayout {
    private final String data;
    private final int adWidth;
    private final int adHeight;
    private int showCount;
    private boolean destroyed;

    public MRAIDView(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
                     MRAIDViewListener viewListener, MRAIDNativeFeatureListener nativeFeatureListener,
                     int width, int height) {
        this(context, baseUrl, data, supportedNativeFeatures, viewListener, nativeFeatureListener, false, width,
                height, null, false);
    }

    /** The last two arguments change nothing here. */
    public MRAIDView(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
                     MRAIDViewListener viewListener, MRAIDNativeFeatureListener nativeFeatureListener,
                     boolean isInterstitial, int width, int height, String extra, boolean flag) {
        super(context);
        this.data = data;
        adWidth = width;
        adHeight = height;
        // The listener runs inside the constructor, unlike the library, which reports once its web
        // view has loaded the creative.
        if (TextUtils.isEmpty(data))
            viewListener.mraidViewNoFill(this);
        else
            viewListener.mraidViewLoaded(this);
    }

    public String getData() {
        return data;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void show() {
        showCount++;
    }

    /** How often show() was called. */
    public int getShowCount() {
        return showCount;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
