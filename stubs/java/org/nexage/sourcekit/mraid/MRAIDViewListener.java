// Stand-in for the Nexage SourceKit MRAID library (not available here): banner view events.
package org.nexage.sourcekit.mraid;

public interface MRAIDViewListener {
    void mraidViewLoaded(MRAIDView mraidView);

    /** The view was given no creative. */
    void mraidViewNoFill(MRAIDView mraidView);
}
