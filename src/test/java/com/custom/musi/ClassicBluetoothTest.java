package com.custom.musi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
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

        assertEquals(30, BluetoothTool.bluetoothService.getState());
        assertEquals(18, standIn.frames().get(0).length);
        TextView label = main.findViewById(R.id.dream_bt_conned);
        assertEquals(main.getString(R.string.bt_conned), label.getText().toString());
        Set<String> saved = RuntimeEnvironment.getApplication().getSharedPreferences("breo.shared", 0)
                .getStringSet("deviceSet.key", null);
        assertTrue(saved.contains("iDream5-A1" + ADDRESS));
    }

    @Test
    public void pickerRefusesADeviceOfAnotherNameAndRefreshes() {
        DeviceActivity picker = start(DeviceActivity.class, null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, namedDevice("Speaker-9")));
        idle();
        clickInLatestDialog(R.id.btAlertOK);

        assertEquals(picker.getString(R.string.alert_title_not), latestDialogText(R.id.tvAlertTitle));
        android.widget.ListView found = picker.findViewById(R.id.result_newDevices);
        assertEquals(1, found.getAdapter().getCount());
        click(picker, R.id.btRefresh);
        assertEquals(0, found.getAdapter().getCount());
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void connectLabelDisconnectsAndSearchesAgain() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        connectFromMainScreen(main, "iDream5-A1");

        click(main, R.id.dream_bt_conned);
        clickInLatestDialog(R.id.btAlertOK);

        assertEquals(10, BluetoothTool.bluetoothService.getState());
        TextView label = main.findViewById(R.id.dream_bt_conned);
        assertEquals(main.getString(R.string.bt_connection), label.getText().toString());
        assertEquals(DeviceActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void droppedLinkShowsTheConnectionLostAlert() throws Exception {
        final MainActivity main = start(MainActivity.class, null);
        MassagerStandIn standIn = connectFromMainScreen(main, "iDream5-A1");

        standIn.drop();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BluetoothTool.bluetoothService.getState() == 40;
            }
        });
        idle();
        assertEquals(main.getString(R.string.alert_title_lost), latestDialogText(R.id.tvAlertTitle));
    }
}
