// Stand-in for the StartApp SDK (not available here): the ad that listeners are told about.
package com.startapp.android.publish;

public abstract class Ad {
}
