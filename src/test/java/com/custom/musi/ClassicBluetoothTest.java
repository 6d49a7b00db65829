package com.custom.musi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.custom.musi.bluetooth.BluetoothTool;
import com.custom.musi.stubs.MassagerStandIn;
import com.custom.musi.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ClassicBluetoothTest extends AppTestBase {

    @Test
    public void connectLabelConnectsThroughThePickerAndSavesTheDevice() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        connectFromMainScreen(main, "iDream5-A1");

        assertEquals(30, BluetoothTool.bluetoothService.getState());
        TextView label = main.findViewById(R.id.dream_bt_conned);
        assertEquals(main.getString(R.string.bt_conned), label.getText().toString());
        Set<String> saved = RuntimeEnvironment.getApplication().getSharedPreferences("breo.shared", 0)
                .getStringSet("deviceSet.key", null);
        assertTrue(saved.contains("iDream5-A1" + ADDRESS));
    }
}
