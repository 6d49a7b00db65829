/*
 * Drives the start-up screens under Robolectric. The splash activity must launch MainActivity,
 * whose visible dream screen holds the hot-compress child and shows a timer of 15. Pressing back
 * on MainActivity must open the exit confirmation dialog instead of closing.
 */
package com.custom.musi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.custom.musi.view.FristActivity;
import com.custom.musi.view.MainActivity;
import com.custom.musi.view.fragments.machine.DreamFragment;
import com.custom.musi.view.fragments.machine.HotCompressFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToMainScreenWithDreamAndHotCompress() {
        FristActivity splash = Robolectric.buildActivity(FristActivity.class).setup().get();
        // setup() runs the splash lifecycle; the intent it fires is captured, not started, and is
        // reused below so MainActivity gets the same extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling the main looper lets posted fragment transactions commit before the fragments are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // DreamFragment is tagged by its simple class name, while its child HotCompressFragment is
        // tagged by its full class name.
        Fragment dream = main.getSupportFragmentManager().findFragmentByTag(DreamFragment.class.getSimpleName());
        assertTrue(dream.isVisible());
        assertNotNull(dream.getChildFragmentManager().findFragmentByTag(HotCompressFragment.class.getName()));
        TextView timer = main.findViewById(R.id.text_timer_dream);
        assertEquals("15", timer.getText().toString());
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.title_alert);
        assertEquals(main.getString(R.string.alert_title_exit), msg.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
