// Stand-in for the Appodeal SDK (not available here): a banner network, its name and adapter (null when absent).
package com.appodeal.ads;

public class d_2 {
    public final String a;
    public final g_2 b;

    public d_2(String name, g_2 network) {
        a = name;
        b = network;
    }

    @Override
    public String toString() {
        return a;
    }
}
