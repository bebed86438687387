// Stand-in for the StartApp SDK (not available here): the targeting gender.
package com.startapp.android.publish;

public class SDKAdPreferences {
    public enum Gender {
        MALE,
        FEMALE
    }
}
