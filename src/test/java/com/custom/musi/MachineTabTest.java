/*
 * Tests the second tab of MainActivity's bottom menu, which shows MachineContentFragment with the
 * saved devices. openMachineTab writes the saved-device set to shared preferences before starting
 * the activity, then selects the tab and returns the visible content fragment; it also stores the
 * activity in the `main` field. Other tests tap a saved device to connect and open DreamFragment,
 * swipe a row to delete it, press scan when nothing is saved, and step through the demo screens.
 * Fragments on the activity are found by simple class name, while fragments inside the content
 * fragment use the full class name.
 */
package com.custom.musi;

import static com.custom.musi.stubs.MassagerStandIn.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.custom.musi.bluetooth.BluetoothTool;
import com.custom.musi.protocal.ProtocolTool;
import com.custom.musi.stubs.MassagerStandIn;
import com.custom.musi.view.MainActivity;
import com.custom.musi.view.fragments.machine.DreamFragment;
import com.custom.musi.view.fragments.machine.MachineContentFragment;
import com.custom.musi.view.fragments.machine.UEAirPressureFragment;
import com.custom.musi.view.fragments.machine.UEDreamFragment;
import com.custom.musi.view.fragments.machine.UEHotCompressFragment;
import com.custom.musi.view.fragments.machine.UEKneadFragment;
import com.custom.musi.view.fragments.machine.UEMusicFragment;
import com.custom.musi.view.machine.DeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MachineTabTest extends AppTestBase {
    /**
     * Uses the same name-plus-ADDRESS format the pickers store, so the list treats it as a device
     * it has seen.
     */
    private static final String SAVED = "iDream5-A1" + ADDRESS;
    private MainActivity main;

    private Fragment openMachineTab(String... saved) {
        // commit() writes synchronously, so the set is stored before MainActivity starts and reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("breo.shared", 0).edit()
                .putStringSet("deviceSet.key", new HashSet<>(Arrays.asList(saved))).commit();
        main = start(MainActivity.class, null);
        ((RadioGroup) main.findViewById(R.id.rgMainMenu)).getChildAt(1).performClick();
        idle();
        // The activity tags this fragment with its simple class name, unlike the child fragments
        // looked up below by full name.
        Fragment content = main.getSupportFragmentManager().findFragmentByTag(MachineContentFragment.class.getSimpleName());
        assertTrue(content.isVisible());
        return content;
    }

    private ListView machineList(Fragment content) {
        return content.getView().findViewById(R.id.listMachine);
    }

    @Test
    public void listsSavedDevices() {
        ListView list = machineList(openMachineTab(SAVED, "iNeck3-C9AA:BB:CC:DD:EE:FF"));
        // Two saved entries give two rows.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());

        ((RadioGroup) main.findViewById(R.id.rgMainMenu)).getChildAt(0).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(DreamFragment.class.getSimpleName()).isVisible());
    }

    @Test
    public void tappingASavedDeviceConnectsAndOpensTheControls() throws Exception {
        final Fragment content = openMachineTab(SAVED);
        // Created before the tap, so the MassagerStandIn is ready when the connection attempt
        // starts.
        final MassagerStandIn standIn = new MassagerStandIn(namedDevice("iDream5-A1"));
        ListView list = machineList(content);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // pump runs on each poll, so the device side moves forward until DreamFragment is
                // added to the content's child fragments.
                standIn.pump();
                return content.getChildFragmentManager().findFragmentByTag(DreamFragment.class.getName()) != null;
            }
        });
        // The tap goes through the same BluetoothTool service as the classic picker and reaches
        // state 30.
        assertEquals(30, BluetoothTool.bluetoothService.getState());

        // Back on this tab, its handler reads the device: a short status frame is skipped
        RadioGroup tabs = main.findViewById(R.id.rgMainMenu);
        tabs.getChildAt(0).performClick();
        // Switching away and back to the tab is what brings the path described above into play.
        tabs.getChildAt(1).performClick();
        idle();
        final Fragment dream = content.getChildFragmentManager().findFragmentByTag(DreamFragment.class.getName());
        standIn.send(frame(ProtocolTool.COMM_RP, ProtocolTool.FLAG_SUCCESS, 0x69, 1, 0));
        standIn.sendStatus(1, 0, 0, 0, 12, 80, 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The timer sits in the DreamFragment's own view, not the activity's, so it is
                // looked up through dream.getView().
                return ((TextView) dream.getView().findViewById(R.id.text_timer_dream)).getText().toString().equals("12\nMin");
            }
        });
    }

    @Test
    public void leftSwipeAndDeleteForgetTheDevice() {
        Fragment content = openMachineTab(SAVED);
        ListView list = machineList(content);
        View row = list.getChildAt(0);
        // The swipe runs along the first row's vertical center, from 90% to 30% of the list width;
        // for a 720 px list that is 648 to 216.
        float y = row.getTop() + row.getHeight() / 2f;
        float from = list.getWidth() * 0.9f;
        float to = list.getWidth() * 0.3f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        // Move and up come 50 and 100 ms after down, so the gesture reads as a horizontal left
        // drag, not a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, y, 0));
        idle();
        // After the swipe, the delete label is searched for inside the first row, and its parent
        // must be visible.
        View delete = findText((ViewGroup) list.getChildAt(0), main.getString(R.string.text_delete));
        assertEquals(View.VISIBLE, ((View) delete.getParent()).getVisibility());
        delete.performClick();
        idle();

        // Deleting empties the adapter, shows the empty-state view, and removes the entry from the
        // stored set.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, content.getView().findViewById(R.id.none_currentDevice).getVisibility());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("breo.shared", 0)
                .getStringSet("deviceSet.key", null).contains(SAVED));
    }

    @Test
    public void withNoneSavedTheScanButtonOpensThePicker() {
        // With no arguments an empty set is stored, so the empty-state view shows.
        Fragment content = openMachineTab();
        assertEquals(View.VISIBLE, content.getView().findViewById(R.id.none_currentDevice).getVisibility());
        content.getView().findViewById(R.id.btScanDevice).performClick();
        assertEquals(DeviceActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void demoScreensWithoutADevice() {
        Fragment content = openMachineTab();
        content.getView().findViewById(R.id.btUE).performClick();
        idle();
        ListView demos = content.getView().findViewById(R.id.listUEDevices);
        // The first demo entry opens UEDreamFragment, whose own child manager holds the tab
        // fragments.
        demos.performItemClick(demos.getChildAt(0), 0, 0);
        idle();
        FragmentManager children = content.getChildFragmentManager();
        Fragment ueDream = children.findFragmentByTag(UEDreamFragment.class.getName());
        View screen = ueDream.getView();
        FragmentManager tabs = ueDream.getChildFragmentManager();
        assertNotNull(tabs.findFragmentByTag(UEHotCompressFragment.class.getName()));
        clickIn(screen, R.id.kdView);
        assertNotNull(tabs.findFragmentByTag(UEKneadFragment.class.getName()));
        clickIn(screen, R.id.apView);
        assertNotNull(tabs.findFragmentByTag(UEAirPressureFragment.class.getName()));
        clickIn(screen, R.id.mcView);
        assertNotNull(tabs.findFragmentByTag(UEMusicFragment.class.getName()));
        // Only the selected tab's fragment stays attached; after switching to music, the knead
        // fragment is gone.
        assertNull(tabs.findFragmentByTag(UEKneadFragment.class.getName()));

        TextView timer = screen.findViewById(R.id.text_timer_dream);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            clickIn(screen, R.id.text_timer_dream);
            shown.append(timer.getText()).append(' ');
        }
        // The demo timer cycles 10, 5, 15 like the connected one, but only the shown text is
        // checked, since no device is present.
        assertEquals("10 5 15 ", shown.toString());

        clickIn(screen, R.id.image_house_dream);
        // The house image removes the demo screen from the content's child fragments.
        assertNull(children.findFragmentByTag(UEDreamFragment.class.getName()));
    }

    /**
     * Idles after each click so fragment transactions committed by the click finish before the
     * next lookup.
     */
    private static void clickIn(View screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null; a matching subtree is searched once to test it and once more to return the hit.
     */
    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup && findText((ViewGroup) child, text) != null) {
                return findText((ViewGroup) child, text);
            }
        }
        return null;
    }
}
