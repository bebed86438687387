package com.brisavel.frameworkapps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manages age and gender data which should be used to determine which ads should be shown.
 */
public class DemographicTargetedAds {
    private static final String AGE = "AGE";
    private static final String GENDER = "GENDER";

    /**
     * Age 0 and an empty gender mean the value is not set.
     */
    static final int NO_AGE = 0;
    static final String NO_GENDER = "";
    static final String GENDER_MALE = "Male";
    static final String GENDER_FEMALE = "Female";

    enum Gender{
        MALE,
        FEMALE
    }

    /**
     * Set a default age for targeting ads.
     * @param context The context for the shared preferences.
     * @param age The age of the user.
     */
    public static void setAge(Context context, int age){
        SharedPreferences settings = context.getSharedPreferences("DemographicTargetedAds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(AGE, age);
        editor.commit();
    }

    /**
     * Set a default gender for targeting ads.
     * @param context The context for the shared preferences.
     * @param gender The gender of the user.
     */
    public static void setGender(Context context, Gender gender){
        SharedPreferences settings = context.getSharedPreferences("DemographicTargetedAds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Any value other than FEMALE is stored as male; a null gender throws in the switch.
        switch(gender){
            case FEMALE:
                editor.putString(GENDER, GENDER_FEMALE);
                break;
            default:
                editor.putString(GENDER, GENDER_MALE);
                break;
        }

        editor.commit();
    }

    /**
     * Return the default age for targeting ads.
     * @param context The context for the shared preferences.
     * @return The default age.
     */
    static int getAge(Context context){
        SharedPreferences settings = context.getSharedPreferences("DemographicTargetedAds", Context.MODE_PRIVATE);
        return settings.getInt(AGE, NO_AGE);
    }

    /**
     * Return the default gender for targeting ads.
     * @param context The context for the shared preferences.
     * @return The default gender.
     */
    static String getGender(Context context){
        SharedPreferences settings = context.getSharedPreferences("DemographicTargetedAds", Context.MODE_PRIVATE);
        return settings.getString(GENDER, NO_GENDER);
    }

    /**
     * Return whether either an age or gender is specified for targeting ads.
     * @param context The context for the shared preferences.
     * @return True if an age or gender is set.
     */
    static boolean exists(Context context){
        int age = getAge(context);
        String gender = getGender(context);
        // True if either an age or a gender is stored.
        return !(age == NO_AGE && gender.equals(NO_GENDER));
    }
}
