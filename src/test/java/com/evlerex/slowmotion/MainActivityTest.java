/*
 * Launches MainActivity and checks that it increments the launch counter in the Temp preferences.
 * No sooner than two seconds later it must start Home, which must then build without error.
 */
package com.evlerex.slowmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void splashCountsLaunchAndOpensHomeAfterTwoSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeding 4 means one launch must leave 5.
        app.getSharedPreferences("Temp", Context.MODE_PRIVATE).edit().putInt("counter", 4).commit();
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(5, app.getSharedPreferences("Temp", Context.MODE_PRIVATE).getInt("counter", 0));

        Intent next = null;
        // Polls every 100 ms for up to 10 seconds, because Home is started after a delay rather
        // than during setup.
        while (next == null && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("Home not opened", next);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // The time is measured from before setup, so the delay must be at least 2000 ms.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        Robolectric.buildActivity(Home.class, next).setup();
        System.out.println("Home opened from the launcher MainActivity");
    }
}
