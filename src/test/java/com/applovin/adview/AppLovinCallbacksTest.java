/*
 * Runs under Robolectric against an activity whose calls list records each call it receives as a
 * string. One test checks that running h with an index and a UUID records a single call carrying
 * both. The other checks which ads i passes on before and after activity.i is set.
 */
package com.applovin.adview;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.applovin.impl.sdk.AppLovinAdImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppLovinCallbacksTest {
    private final AppLovinInterstitialActivity activity =
            Robolectric.buildActivity(AppLovinInterstitialActivity.class).get();

    @Test
    public void hHandsIndexAndIdToActivityWhenRun() {
        UUID id = UUID.randomUUID();
        h task = new h(activity, 3, id);
        // Building the task records nothing; only run() does.
        assertEquals(emptyList(), activity.calls);
        task.run();
        assertEquals(asList("access$6800 3 " + id), activity.calls);
    }

    @Test
    public void iStoresDisplayedAdAndPassesItOnUnlessFlagged() {
        i listener = new i(activity);
        AppLovinAdImpl first = new AppLovinAdImpl();
        AppLovinAdImpl second = new AppLovinAdImpl();
        listener.adDisplayed(first);
        activity.i = true;
        listener.adDisplayed(second);
        // The second ad is kept in activity.g even though the flag stops its display call from
        // being recorded.
        assertSame(second, activity.g);
        listener.adHidden(second);
        assertEquals(asList("access$7300 " + first, "access$6900 " + second), activity.calls);
    }
}
