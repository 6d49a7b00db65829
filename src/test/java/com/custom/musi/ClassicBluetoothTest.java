/*
 * Tests the classic Bluetooth path starting from the main screen's connection label, with
 * connectFromMainScreen linking MainActivity to a MassagerStandIn through the DeviceActivity
 * picker. After connecting, the state of the static BluetoothTool.bluetoothService, the length of
 * the first written frame, the label text and the saved device set are checked. Other tests cover
 * the picker refusing a device with a different name, disconnecting from the label through a
 * confirmation dialog, and a dropped link. The state values 30, 10 and 40 are compared as they
 * stand, one each after connect, disconnect and drop.
 */
package com.custom.musi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.custom.musi.bluetooth.BluetoothTool;
import com.custom.musi.stubs.MassagerStandIn;
import com.custom.musi.view.MainActivity;
import com.custom.musi.view.machine.DeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ClassicBluetoothTest extends AppTestBase {

    @Test
    public void connectLabelConnectsThroughThePickerAndSavesTheDevice() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        MassagerStandIn standIn = connectFromMainScreen(main, "iDream5-A1");

        // After a successful connection the shared BluetoothTool.bluetoothService reports state
        // 30.
        assertEquals(30, BluetoothTool.bluetoothService.getState());
        // The first frame the MassagerStandIn received is 18 bytes long.
        assertEquals(18, standIn.frames().get(0).length);
        TextView label = main.findViewById(R.id.dream_bt_conned);
        assertEquals(main.getString(R.string.bt_conned), label.getText().toString());
        Set<String> saved = RuntimeEnvironment.getApplication().getSharedPreferences("breo.shared", 0)
                .getStringSet("deviceSet.key", null);
        // Entries are the name joined to ADDRESS, the same format the BLE picker stores.
        assertTrue(saved.contains("iDream5-A1" + ADDRESS));
    }

    @Test
    public void pickerRefusesADeviceOfAnotherNameAndRefreshes() {
        DeviceActivity picker = start(DeviceActivity.class, null);
        // The translucent status bar is handed to the content as an inset; the title must sit below it.
        View root = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // A 24 px top inset for the status bar is applied before measuring at exactly 360×640 and
        // laying out, so getTop reflects the inset.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0)).build());
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
        assertEquals(24, picker.findViewById(R.id.llLocalTitle).getTop());
        // Broadcasting ACTION_FOUND with a differently named device, then idling, delivers it to
        // any receiver the picker registered.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, namedDevice("Speaker-9")));
        idle();
        // OK dismisses the alert, and the title is read afterwards from the last dialog shown.
        clickInLatestDialog(R.id.btAlertOK);

        assertEquals(picker.getString(R.string.alert_title_not), latestDialogText(R.id.tvAlertTitle));
        android.widget.ListView found = picker.findViewById(R.id.result_newDevices);
        // The refused device still occupies one adapter entry until the refresh empties the list.
        assertEquals(1, found.getAdapter().getCount());
        click(picker, R.id.btRefresh);
        assertEquals(0, found.getAdapter().getCount());
        // Refreshing clears the list and restarts discovery on the adapter.
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void connectLabelDisconnectsAndSearchesAgain() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        connectFromMainScreen(main, "iDream5-A1");

        click(main, R.id.dream_bt_conned);
        // Confirms the disconnect dialog that the label opens while connected.
        clickInLatestDialog(R.id.btAlertOK);

        assertEquals(10, BluetoothTool.bluetoothService.getState());
        TextView label = main.findViewById(R.id.dream_bt_conned);
        assertEquals(main.getString(R.string.bt_connection), label.getText().toString());
        // After disconnecting, the main screen starts DeviceActivity for a result to search again.
        assertEquals(DeviceActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void droppedLinkShowsTheConnectionLostAlert() throws Exception {
        final MainActivity main = start(MainActivity.class, null);
        MassagerStandIn standIn = connectFromMainScreen(main, "iDream5-A1");

        standIn.drop();
        // The state change is waited for rather than asserted at once, then idle() runs the posted
        // UI work that shows the lost-connection alert.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BluetoothTool.bluetoothService.getState() == 40;
            }
        });
        idle();
        assertEquals(main.getString(R.string.alert_title_lost), latestDialogText(R.id.tvAlertTitle));
        TextView label = main.findViewById(R.id.dream_bt_conned);
        assertEquals(main.getString(R.string.bt_connection), label.getText().toString());
    }
}
