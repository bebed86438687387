package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Part of the stand-in server (see StubServer): registered with surefire as a JUnit listener, it
 * starts the server before the first test, so that the app's classes read the settings that point
 * at it (sharelist.baseUrl, frameworkapps.updateUrl) when they first load.
 */
public class StartServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        StubServer.start();
    }
}
