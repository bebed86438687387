// Stand-in for the InMobi SDK (not available here): holds the account id.
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    public static String accountId;

    private InMobiSdk() {}

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }
}
