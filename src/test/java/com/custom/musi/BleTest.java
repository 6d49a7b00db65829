/*
 * Drives the app's BLE path under Robolectric, with the BLE system feature and both location
 * permissions set up before each test. `startService` builds a BluetoothLeService and registers
 * its binder, so activities that bind to it reach that same instance; the service is destroyed
 * after the test. The tests go from the main screen through the BLE scan picker to a connected
 * device and a result. They also cover rescanning, MiddleWare delivering frames to a listener
 * registered before the service existed, and MsgParser turning a frame into a command plus an
 * EventBus event. The anonymous listener and the `@Subscribe` method both append to the shared
 * `received` list, which starts empty because JUnit builds a new instance for each test.
 */
package com.custom.musi;

import static com.custom.musi.stubs.MassagerStandIn.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.custom.musi.bluetooth.OnCommunicationListener;
import com.custom.musi.bluetooth.ble.BluetoothLeService;
import com.custom.musi.bluetooth.ble.MiddleWare;
import com.custom.musi.bluetooth.ble.msg.MsgParser;
import com.custom.musi.bluetooth.ble.msg.base.PackageMsg;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.RunMessTypeCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.ShakeHandTypeCmd;
import com.custom.musi.event.MusicChangeEvent;
import com.custom.musi.stubs.BleMassagerStandIn;
import com.custom.musi.view.MainActivity;
import com.custom.musi.view.machine.BleDeviceActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleTest extends AppTestBase {
    private ServiceController<BluetoothLeService> serviceController;
    /**
     * Holds mixed entries: PackageMsg objects from the MiddleWare listener and "name/singer"
     * strings from onMusicChange.
     */
    private final List<Object> received = new ArrayList<>();

    @Before
    public void bindableService() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes package-manager queries for the BLE feature answer true inside the Robolectric
        // environment.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Both coarse and fine location are granted, so permission checks made by the picker or
        // the service see them as held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopService() {
        if (serviceController != null) {
            serviceController.destroy();
        }
    }

    private BluetoothLeService startService() {
        // create() runs only onCreate; onBind is called by hand on the next line to get the binder
        // that gets registered.
        serviceController = Robolectric.buildService(BluetoothLeService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        // Without this registration, a bindService call for BluetoothLeService would not be
        // connected to the instance this test controls.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                serviceController.get().onBind(null));
        return serviceController.get();
    }

    @Test
    public void blePickerConnectsAndReturnsTheDeviceType() throws Exception {
        startService();
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.dream_bt_conned);
        // Robolectric only records the launch, so the picker is started by hand with the recorded
        // intent.
        Intent pickerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BleDeviceActivity.class.getName(), pickerIntent.getComponent().getClassName());
        BleDeviceActivity picker = start(BleDeviceActivity.class, pickerIntent);

        BluetoothDevice device = namedDevice("iDream5s-B2");
        // Every LE scan callback registered with the shadow adapter gets the named device, with
        // RSSI -40 and an empty scan record.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -40, new byte[0]);
        }
        idle();
        ListView list = picker.findViewById(R.id.result_newDevices);
        // Clicks the first row, which holds the one device reported above.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        BleMassagerStandIn standIn = new BleMassagerStandIn(device);
        standIn.connect();
        // Advances the main looper by 1.1 s so tasks the picker posted with a delay run before the
        // BleMassagerStandIn is pumped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        standIn.pump();
        idle();

        // Exactly one write must reach the BleMassagerStandIn between connect and the check.
        assertEquals(1, standIn.writes().size());
        assertTrue(picker.isFinishing());
        // 0 is the default from getIntExtra, so a missing KEY_DEVICE extra fails the check instead
        // of passing.
        assertEquals(0x42, shadowOf(picker).getResultIntent().getIntExtra("KEY_DEVICE", 0));
        // Each saved entry is the device name followed directly by ADDRESS, with no separator.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("breo.shared", 0)
                .getStringSet("deviceSet.key", null).contains("iDream5s-B2" + ADDRESS));
    }

    @Test
    public void rescanEmptiesTheListAndScansForItsFullTime() {
        BleDeviceActivity picker = start(BleDeviceActivity.class, null);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(namedDevice("iDream5s-B2"), -40, new byte[0]);
        }
        idle();
        ListView list = picker.findViewById(R.id.result_newDevices);
        // One scan result gives one visible row.
        assertEquals(1, list.getChildCount());
        // Ten seconds of looper time let the first scan's delayed tasks run before rescanning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        click(picker, R.id.btRescan);
        assertEquals(0, list.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After another 10 s a scan callback is still registered, so the rescan's scan still runs
        // after the first scan's period has passed.
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void listenerRegisteredBeforeTheServiceGetsItsMessages() {
        // The listener is registered on the MiddleWare singleton before the service exists, and
        // removed under the same key afterwards so the singleton keeps nothing from this test.
        MiddleWare.getInstance().registerMsgListener("test", new OnCommunicationListener() {
            @Override
            public void onReceiveMessage(PackageMsg msg) {
                received.add(msg);
            }
        });
        BluetoothLeService service = startService();
        service.initialize();
        service.connect(ADDRESS);
        // The BleMassagerStandIn wraps the same remote device that connect(ADDRESS) targets.
        BleMassagerStandIn standIn = new BleMassagerStandIn(adapter.getRemoteDevice(ADDRESS));
        standIn.connect();
        standIn.notify(frame(0x01, 0, 0x01, 0, 0, 0, 0, 0, 0, 0, 0));
        MiddleWare.getInstance().unRegisterMsgListener("test");

        // Exactly one message must arrive, and it must parse as ShakeHandTypeCmd.
        assertEquals(1, received.size());
        assertTrue(received.get(0) instanceof ShakeHandTypeCmd);
    }

    /**
     * Registered with EventBus only around the parseMessage call in the parser test, so other
     * tests never get events here.
     */
    @Subscribe
    public void onMusicChange(MusicChangeEvent event) {
        received.add(event.getName() + "/" + event.getSinger());
    }

    @Test
    public void parserPostsMusicChangesAndRefusesUnknownFrames() {
        byte[] name = "Rain".getBytes(StandardCharsets.UTF_8);
        byte[] singer = "Li".getBytes(StandardCharsets.UTF_8);
        // Worked example: "Rain" is 4 bytes and "Li" is 2, so the array has 23 slots, with the
        // name at 17–20 and the singer at 21–22.
        int[] values = new int[17 + name.length + singer.length];
        values[10] = 0xAA;
        values[11] = 0xBB;
        values[14] = 3;
        // Slots 15 and 16 hold the name and singer lengths, which place the two strings inside the
        // payload.
        values[15] = name.length;
        values[16] = singer.length;
        for (int i = 0; i < name.length; i++) {
            values[17 + i] = name[i];
        }
        for (int i = 0; i < singer.length; i++) {
            values[17 + name.length + i] = singer[i];
        }
        // The event must be delivered during parseMessage itself, because the subscriber is
        // unregistered on the very next step.
        EventBus.getDefault().register(this);
        PackageMsg msg = MsgParser.parseMessage(frame(3, 0, 0x69, values));
        EventBus.getDefault().unregister(this);

        assertTrue(msg instanceof RunMessTypeCmd);
        assertEquals(0x42, msg.pDeviceType);
        assertEquals("Rain/Li", received.get(0));
        // A well-formed frame with command 0x70 must give null.
        assertNull(MsgParser.parseMessage(frame(3, 0, 0x70, 1, 2, 3)));
        // A raw byte array not built by frame() must also give null.
        assertNull(MsgParser.parseMessage(new byte[]{0x4E, 1, 0x42, 3, 0x20, 0, 0x4E}));
    }
}
