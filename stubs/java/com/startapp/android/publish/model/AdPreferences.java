// Stand-in for the StartApp SDK (not available here): demographic targeting, readable by tests.
package com.startapp.android.publish.model;

import com.startapp.android.publish.SDKAdPreferences;

public class AdPreferences {
    private Integer age;
    private SDKAdPreferences.Gender gender;

    public AdPreferences setAge(int age) {
        this.age = age;
        return this;
    }

    /** The age set, or null. */
    public Integer getAge() {
        return age;
    }

    public AdPreferences setGender(SDKAdPreferences.Gender gender) {
        this.gender = gender;
        return this;
    }

    public SDKAdPreferences.Gender getGender() {
        return gender;
    }
}
