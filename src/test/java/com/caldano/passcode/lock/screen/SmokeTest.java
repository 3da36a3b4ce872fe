package com.caldano.passcode.lock.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.caldano.passcode.lock.screen.preferences.MainPreferencesActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainPreferencesActivity a = Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(i);
        LockScreenService s = Robolectric.buildService(LockScreenService.class, i).create().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent l = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("STARTED " + l);
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, l).setup().get();
    }
}
