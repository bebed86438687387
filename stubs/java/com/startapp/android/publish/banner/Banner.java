// Stand-in for the StartApp SDK (not available here): a banner view holding its preferences; it loads nothing.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.view.View;

import com.startapp.android.publish.model.AdPreferences;

public class Banner extends View {
    private final AdPreferences adPreferences;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AdPreferences adPreferences) {
        super(context);
        this.adPreferences = adPreferences;
    }

    /** The preferences given, or null. */
    public AdPreferences getAdPreferences() {
        return adPreferences;
    }
}
