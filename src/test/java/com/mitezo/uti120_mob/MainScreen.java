/*
 * Helpers shared by the main-screen tests. They start MainActivity with a ThermalCameraStandIn
 * plugged in, end it and unplug, poll a condition while advancing Robolectric's paused main looper
 * in real time, and run code with System.exit refused. attach and finish form a pair; finish
 * always unplugs, even when no activity was built.
 */
package com.mitezo.uti120_mob;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import host.usb.CameraPlug;
import host.usb.ThermalCameraStandIn;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen as the tests start and end it (by the USB-attach intent with the stand-in camera
 * plugged in), waits that run the main looper while the device threads work, and System.exit refused.
 */
public final class MainScreen {

    /**
     * Static helpers only; no instances.
     */
    private MainScreen() {
    }

    /** Plugs the camera in and starts MainActivity by the USB-attach intent. */
    public static ActivityController<MainActivity> attach(ThermalCameraStandIn camera) {
        Context context = RuntimeEnvironment.getApplication();
        // Plugging in first means the attach intent and the device both exist when onCreate runs.
        CameraPlug.plugIn(context, camera);
        return Robolectric.buildActivity(MainActivity.class, CameraPlug.attachIntent(context)).setup();
    }

    /** Ends the screen, if started, and unplugs the camera. */
    public static void finish(ActivityController<MainActivity> controller) {
        if (controller != null) {
            // Steps back down the lifecycle in order: pause, stop, destroy.
            controller.pause().stop().destroy();
        }
        CameraPlug.unplug(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper and its clock with real time while the device threads work. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The deadline is wall-clock time. Each round advances the looper's clock 20 ms, checks
        // the condition, then sleeps 20 ms so background threads progress. With timeoutMs 0 the
        // loop never runs and false is returned unchecked.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits up to 30 s for the condition, then runs the main looper's clock settleMs further. */
    public static boolean await(BooleanSupplier condition, long settleMs) throws InterruptedException {
        boolean met = waitFor(condition, 30000);
        // The settle time is run even when the wait timed out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(settleMs));
        return met;
    }

    /** Runs the action with System.exit refused: it throws a SecurityException instead. */
    public static void refusingExit(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // Only checkExit refuses; checkPermission allows everything else, including setting the
        // previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit refused in test");
            }
        });
        try {
            action.run();
        } finally {
            // Restored in finally, so a throwing action still leaves the previous manager in
            // place.
            System.setSecurityManager(previous);
        }
    }
}
