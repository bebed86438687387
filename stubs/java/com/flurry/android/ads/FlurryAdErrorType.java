// Stand-in for the Flurry SDK (not available here): the step that failed.
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH,
    RENDER,
    CLICK
}
