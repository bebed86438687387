// Stand-in for the Appodeal SDK (not available here): the base of its banner adapters.
package com.appodeal.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;

public abstract class g_2 {
    /** Banner height in dp. */
    protected int a;

    /** Releases the adapter's banner view. */
    protected abstract void a(View view);

    /** The banner view. */
    public abstract ViewGroup a();

    /** Loads a banner for the slot; the outcome goes to f_2. */
    public abstract void a(Activity activity, int slot, int requestId) throws JSONException;

    public boolean e() {
        return false;
    }

    /** Shows the loaded banner in the host's banner view (Appodeal.setBannerViewId), when the layout has it. */
    public void a(Activity activity, d_2 network, int slot, c_2.b options, boolean flag, c_2.b otherOptions) {
        View container = activity.findViewById(Appodeal.bannerViewId);
        ViewGroup banner = a();
        if (container instanceof ViewGroup && banner != null && banner.getParent() == null)
            ((ViewGroup) container).addView(banner);
    }
}
