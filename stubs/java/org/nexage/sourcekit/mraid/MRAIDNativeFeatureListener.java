// Stand-in for the Nexage SourceKit MRAID library (not available here): what the creative asks the host to do.
package org.nexage.sourcekit.mraid;

public interface MRAIDNativeFeatureListener {
    void mraidNativeFeatureOpenBrowser(String url);
}
