/*
 * Robolectric test base that turns the shadow Bluetooth adapter on before each test, starts
 * activities through tracked controllers, and tears them down and stops the Bluetooth service
 * afterwards. Helpers drive the paused main looper: idle runs pending work, waitFor polls a
 * condition while background threads make progress, and the click helpers act and then idle.
 * assertSent and connectFromMainScreen combine these helpers with MassagerStandIn to check sent
 * frames and to walk through device picking, keeping the main screen's lifecycle in step with the
 * picker.
 */
package com.custom.musi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.custom.musi.bluetooth.BluetoothTool;
import com.custom.musi.stubs.MassagerStandIn;
import com.custom.musi.view.MainActivity;
import com.custom.musi.view.machine.DeviceActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts screens as the app does and waits for the Bluetooth threads; closes what a test opened.
 */
public abstract class AppTestBase {
    /**
     * Every device from namedDevice uses this one address.
     */
    protected static final String ADDRESS = "00:11:22:33:44:55";
    protected BluetoothAdapter adapter;
    /**
     * Holds every controller from start, in start order, so closeScreens can reach each one.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void enableBluetooth() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is switched on for each test.
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            // Pauses, stops and destroys each screen, in lifecycle order.
            controller.pause().stop().destroy();
        }
        // Runs only after every tracked screen has been destroyed.
        BluetoothTool.stopBluetoothService();
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup drives the activity through create, start, postCreate, resume and visible before
        // the looper is idled.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected static void idle() {
        // Runs only the tasks already queued on the main looper; work that other threads post
        // afterwards needs another call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for up to five seconds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of idle followed by a 10 ms sleep, about five seconds in all; the sleep gives
        // background threads time to post to the looper.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String latestDialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when the most recent dialog is no longer showing.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static void clickInLatestDialog(int id) {
        View button = ShadowDialog.getLatestDialog().findViewById(id);
        button.performClick();
        idle();
    }

    protected BluetoothDevice namedDevice(String name) {
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Waits until the stand-in has received each frame, in order, after those it had before.
     */
    protected static void assertSent(final MassagerStandIn standIn, byte[]... expected) throws Exception {
        // Frames already present are counted so that only the new ones are compared.
        final int before = standIn.frames().size();
        final int count = expected.length;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                standIn.pump();
                // Passes once at least count new frames exist; any extra later frames are not
                // checked.
                return standIn.frames().size() >= before + count;
            }
        });
        for (int i = 0; i < count; i++) {
            // Compared as Arrays.toString text, so a mismatch prints both byte lists in the
            // failure message.
            assertEquals(java.util.Arrays.toString(expected[i]), java.util.Arrays.toString(standIn.frames().get(before + i)));
        }
    }

    /**
     * Taps the connect label, lets the classic picker find the device, confirms it and hands the
     * picker's result back to the main screen.
     */
    protected MassagerStandIn connectFromMainScreen(MainActivity main, String name) throws Exception {
        click(main, R.id.dream_bt_conned);
        // The connect label must start DeviceActivity for a result; the same intent then starts
        // the picker here.
        Intent pickerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DeviceActivity.class.getName(), pickerIntent.getComponent().getClassName());
        ActivityController<?> mainController = controllerOf(main);
        // Main is paused before the picker starts and stopped after it, in the order Android moves
        // between two screens.
        mainController.pause();
        final DeviceActivity picker = start(DeviceActivity.class, pickerIntent);
        mainController.stop();
        BluetoothDevice device = namedDevice(name);
        final MassagerStandIn standIn = new MassagerStandIn(device);
        // Simulates a scan result by broadcasting ACTION_FOUND with the named device.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        // Confirms the found device through the OK button of the picker's latest dialog.
        clickInLatestDialog(R.id.btAlertOK);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                standIn.pump();
                return picker.isFinishing();
            }
        });
        // Restarts main, delivers the picker's result code and intent, and then resumes main, in
        // that order.
        mainController.restart();
        shadowOf(main).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        mainController.resume();
        idle();
        return standIn;
    }

    /**
     * Fails the test for an activity that was not started through start.
     */
    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }
}
