package com.brisavel.frameworkapps;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CountryHelper {
    // ISO codes of the European Union, the other EEA countries (Iceland, Liechtenstein, Norway) and
    // the United Kingdom.
    private static final List<String> EUROPEAN_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB");

    /**
     * Determine whether the user is in a European country, where the cookie notice is required.
     * @param context The context for the telephony service and the configuration.
     * @return True if the device's country is in the EU, the EEA or the United Kingdom.
     */
    public static boolean isEuropeanCountry(Context context) {
        // The SIM's country comes first, then the network's, then the country of the locale.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country))
            country = telephony.getNetworkCountryIso();
        if (TextUtils.isEmpty(country))
            country = context.getResources().getConfiguration().locale.getCountry();
        // Telephony codes usually come in lower case; Locale.ROOT stops a Turkish default locale
        // from turning "ie" into "İE", which would miss "IE". An empty country matches nothing and
        // gives false.
        return EUROPEAN_COUNTRIES.contains(country.toUpperCase(Locale.ROOT));
    }
}
