// Stand-in for the Google Mobile Ads SDK (not available here): a request holding its targeting, readable by tests.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Set<String> testDevices;
    private final Date birthday;
    private final int gender;
    private final Location location;
    private final boolean childDirected;

    private AdRequest(Builder builder) {
        testDevices = builder.testDevices;
        birthday = builder.birthday;
        gender = builder.gender;
        location = builder.location;
        childDirected = builder.childDirected;
    }

    public Set<String> getTestDevices() {
        return testDevices;
    }

    public Date getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isChildDirected() {
        return childDirected;
    }

    public static final class Builder {
        private final Set<String> testDevices = new LinkedHashSet<>();
        private Date birthday;
        private int gender = GENDER_UNKNOWN;
        private Location location;
        private boolean childDirected;

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
