/*
 * Drives the lock-screen service and its broadcast receiver under Robolectric, checking which
 * broadcasts make the receiver start the lock activity. Each test begins with a freshly created
 * service and both static receiver flags cleared, and teardown dismisses any lock left open. The
 * broadcast helper sends an intent, advances the main looper and returns the next started
 * activity, so a null result means the receiver started nothing. The foreground helper fakes the
 * top task so screen-on handling can see which package is in front.
 */
package com.caldano.passcode.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.caldano.passcode.lock.screen.preferences.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Collections;

/** Jobs 2, 3 and 9: the service's receiver starting and dismissing the lock. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    private Application app;
    private ServiceController<LockScreenService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Frames follow the clock, so the main page's long text animation runs only as time passes.
        ShadowChoreographer.setPaused(true);
        // The receiver flags are static, so a value set by an earlier test would otherwise carry
        // over and change whether a lock is started.
        LockScreenReceiver.phoneBusy = false;
        LockScreenReceiver.lockScreenShown = false;
        // Creating the service is what registers the receiver, so every broadcast in these tests
        // depends on this step.
        service = Robolectric.buildService(LockScreenService.class).create();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether or not a lock was shown, so a lock started by one test
        // cannot affect the next.
        LockScreenActivity.dismiss(app);
    }

    private Intent broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Advances the paused main looper's clock by 300 ms, so messages due within that time, not
        // only those due now, run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Returns null when nothing was started; the shadow removes the intent it returns, so each
        // call sees only what its own broadcast started.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Makes the given package appear in front by giving the shadow activity manager a one-task
     * list with that package on top.
     */
    private void foreground(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, "Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Test
    public void serviceRegistersReceiverAndBootStartsService() {
        // Each of these six actions must have exactly one receiver after the service is created.
        String[] actions = {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_CONFIGURATION_CHANGED, Intent.ACTION_BATTERY_CHANGED,
                BluetoothAdapter.ACTION_STATE_CHANGED, ConnectivityManager.CONNECTIVITY_ACTION};
        for (String action : actions) {
            assertEquals(action, 1, shadowOf(app).getReceiversForIntent(new Intent(action)).size());
        }
        // A null intent is what a sticky service receives when it is restarted; the service must
        // still ask to be kept sticky.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
        service.destroy();
        // Destroying the service must unregister the receiver, leaving screen-off with no receiver
        // at all.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());

        // Clears services started earlier so the next started service is the one launched by the
        // boot broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Resolving through the package manager lets the check pass whether the started intent
        // names the service explicitly or reaches it by action.
        assertEquals(LockScreenService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
    }

    @Test
    public void screenOffLocksUnlessInCallOrAlreadyShown() {
        // During a call, screen-off must start nothing.
        LockScreenReceiver.phoneBusy = true;
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF));

        LockScreenReceiver.phoneBusy = false;
        Intent lock = broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A second screen-off starts nothing, because the first one is expected to have marked the
        // lock as shown.
        assertNull(broadcast(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void screenOnRelaunchesOnlyWhenAnotherAppIsInFrontAndNoCall() {
        // Screen-on is tested as a relaunch of a lock already marked shown.
        LockScreenReceiver.lockScreenShown = true;
        foreground(app.getPackageName());
        // With this app's own package on top the lock is taken to be in front already, so nothing
        // is started.
        assertNull(broadcast(Intent.ACTION_SCREEN_ON));

        foreground("com.example.other");
        Intent lock = broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());

        LockScreenReceiver.phoneBusy = true;
        // A call blocks the relaunch even though another package is in front.
        assertNull("the dialer stays in front during a call", broadcast(Intent.ACTION_SCREEN_ON));

        LockScreenReceiver.phoneBusy = false;
        // With an empty task list there is no top package to compare, and the receiver is expected
        // to relaunch the lock.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        assertNotNull("no task in front", broadcast(Intent.ACTION_SCREEN_ON));
    }

    @Test
    public void landscapeDismissesASwipeLockWhileTheScreenIsOnButNeverAPinLock() {
        // The lock activity is built from the intent the screen-off broadcast started, so it runs
        // as the receiver launched it.
        Robolectric.buildActivity(LockScreenActivity.class, broadcast(Intent.ACTION_SCREEN_OFF)).setup();
        foreground(app.getPackageName());
        broadcast(Intent.ACTION_SCREEN_ON);
        broadcast(Intent.ACTION_CONFIGURATION_CHANGED);
        // A configuration change in portrait must leave the overlay in place.
        assertNotNull("still portrait", LockScreenTest.overlay(app));

        // Appending +land switches the configuration to landscape; the next configuration
        // broadcast then reports it.
        RuntimeEnvironment.setQualifiers("+land");
        broadcast(Intent.ACTION_CONFIGURATION_CHANGED);
        assertNull(LockScreenTest.overlay(app));
        // Dismissal also clears the shown flag, so a later screen-off locks again.
        assertFalse(LockScreenReceiver.lockScreenShown);

        // With the PIN enabled the same screen-off, screen-on and configuration sequence runs
        // while the qualifiers are still landscape, and the overlay must survive.
        new PreferenceStore(app).putValue("pref_pin_enable", true);
        Robolectric.buildActivity(LockScreenActivity.class, broadcast(Intent.ACTION_SCREEN_OFF)).setup();
        broadcast(Intent.ACTION_SCREEN_ON);
        broadcast(Intent.ACTION_CONFIGURATION_CHANGED);
        assertNotNull("a PIN lock stays", LockScreenTest.overlay(app));
    }
}
