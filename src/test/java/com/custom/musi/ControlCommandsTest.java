/*
 * Checks the frames that each control of the connected main screen writes, and how status frames
 * sent back change those controls. The @Before method opens MainActivity and connects it to a
 * MassagerStandIn through connectFromMainScreen, storing both in fields. Each test clicks controls
 * in a fixed order and passes assertSent the frames in that same order. The status test sends a
 * reply frame and then status frames through the MassagerStandIn, and waits for the views to
 * change.
 */
package com.custom.musi;

import static com.custom.musi.stubs.MassagerStandIn.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.custom.musi.protocal.HexUtils;
import com.custom.musi.protocal.ProtocolTool;
import com.custom.musi.stubs.MassagerStandIn;
import com.custom.musi.view.MainActivity;
import com.custom.musi.widget.HcView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Each control of the main screen writes its frame to the connected device.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlCommandsTest extends AppTestBase {
    /**
     * Both fields are set fresh by connect() before every test.
     */
    private MainActivity main;
    private MassagerStandIn standIn;

    @Before
    public void connect() throws Exception {
        main = start(MainActivity.class, null);
        standIn = connectFromMainScreen(main, "iDream5-A1");
    }

    @Test
    public void timerLabelCyclesTenFiveFifteen() throws Exception {
        click(main, R.id.text_timer_dream);
        click(main, R.id.text_timer_dream);
        click(main, R.id.text_timer_dream);
        // Three clicks send timer values 10, 5 and 15 in turn, in the second-to-last argument of
        // each 0x56 frame.
        assertSent(standIn, frame(2, 0xff, 0x56, 0, 10, 0), frame(2, 0xff, 0x56, 0, 5, 0), frame(2, 0xff, 0x56, 0, 15, 0));
    }

    @Test
    public void hotCompressSwitchesOffAndOn() throws Exception {
        click(main, R.id.power_hc);
        click(main, R.id.power_hc);
        // The first click sends 0 and the second sends 1 in the argument after 0x2a, which is off
        // then on.
        assertSent(standIn, frame(2, 0xff, 0x51, 0x2a, 0, 0), frame(2, 0xff, 0x51, 0x2a, 1, 0));
    }

    @Test
    public void kneadSwitchesModesAndLifts() throws Exception {
        click(main, R.id.kdView);
        click(main, R.id.cbKnead);
        click(main, R.id.cbKnead);
        click(main, R.id.rvClockwise);
        click(main, R.id.rvEastern);
        click(main, R.id.btUp);
        click(main, R.id.btDown);
        // Knead toggles the second-to-last argument 0→1; the two rotation buttons set the last to
        // 1 and 2 with knead kept on; up and down send 0x57 frames with 0,1 then 1,0.
        assertSent(standIn, frame(2, 0xff, 0x59, 0, 0, 0), frame(2, 0xff, 0x59, 0, 1, 0),
                frame(2, 0xff, 0x59, 0, 1, 1), frame(2, 0xff, 0x59, 0, 1, 2),
                frame(2, 0xff, 0x57, 0, 1, 0), frame(2, 0xff, 0x57, 1, 0, 0));
    }

    @Test
    public void airPressurePresetThenZoneLevel() throws Exception {
        click(main, R.id.apView);
        click(main, R.id.rbWeakAir);
        View zone = main.findViewById(R.id.tp_fengchi);
        // The touch lands at 35% of the zone's width and 5 px from its top; down and up share one
        // timestamp, so it counts as a tap.
        float x = zone.getWidth() * 0.35f;
        long now = SystemClock.uptimeMillis();
        zone.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        zone.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        // 600 ms of looper time let the delayed zone-level write run, which gives the 0x61 frame
        // after the two 0x52 preset frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertSent(standIn, frame(2, 0xff, 0x52, 3, 2, 1), frame(2, 0xff, 0x52, 4, 2, 1), frame(2, 0xff, 0x61, 4, 0, 0));
    }

    @Test
    public void musicControlsWriteTheirCommands() throws Exception {
        click(main, R.id.mcView);
        click(main, R.id.cbPlay);
        click(main, R.id.btNext);
        click(main, R.id.btLast);
        click(main, R.id.cbVoice);
        click(main, R.id.btIncrease);
        click(main, R.id.btDecrease);
        SeekBar volume = main.findViewById(R.id.voice_seekbar);
        volume.setProgress(60);
        // setProgress alone does not call onStopTrackingTouch, so it is called directly to trigger
        // the volume write.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        click(main, R.id.rbTf);
        click(main, R.id.rbInward);
        // All eight expected frames use command 0x53 with 1 in the second argument; only the first
        // argument differs, in click order.
        assertSent(standIn, frame(2, 0xff, 0x53, 1, 1, 0), frame(2, 0xff, 0x53, 5, 1, 0),
                frame(2, 0xff, 0x53, 6, 1, 0), frame(2, 0xff, 0x53, 7, 1, 0), frame(2, 0xff, 0x53, 0x0A, 1, 0),
                frame(2, 0xff, 0x53, 0xAA, 1, 0), frame(2, 0xff, 0x53, 0x0B, 1, 0), frame(2, 0xff, 0x53, 0x0C, 1, 0));
    }

    @Test
    public void statusFrameUpdatesTimerAndControls() throws Exception {
        final TextView timer = main.findViewById(R.id.text_timer_dream);
        // The reply frame goes first, followed by a status frame whose fifth value, 12, the timer
        // must show as "12\nMin".
        standIn.send(frame(ProtocolTool.COMM_RP, ProtocolTool.FLAG_SUCCESS, 0x69, 1, 0));
        standIn.sendStatus(1, 0, 0, 0, 12, 80, 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return timer.getText().toString().equals("12\nMin");
            }
        });
        // The same status leaves the hot-compress box unchecked and the HcView closed.
        assertFalse(((CheckBox) main.findViewById(R.id.power_hc)).isChecked());
        assertFalse(((HcView) main.findViewById(R.id.hcView)).isOpen());

        click(main, R.id.kdView);
        // Opening the knead panel checks cbKnead; sending the same status must uncheck it.
        assertStatusUnchecks(R.id.cbKnead);
        // Battery 94 (0x5E) goes on the wire escaped as 5E 5D; motor 1 after it turns knead on.
        byte[] escaped = frame(3, 0, 0x69, 1, 0, 0, 0, 8, 94, 1, 0);
        // copyOfRange's end is exclusive, so bytes 13 to 18 are compared: six bytes, with the
        // escape pair 5e 5d in front.
        assertEquals("5e 5d 01 00 c0 4e", HexUtils.BinaryToHexString(Arrays.copyOfRange(escaped, 13, 19)).toLowerCase());
        standIn.send(escaped);
        final CheckBox knead = main.findViewById(R.id.cbKnead);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return knead.isChecked();
            }
        });
        click(main, R.id.mcView);
        // The music panel's play box must be cleared by that same status.
        assertStatusUnchecks(R.id.cbPlay);
    }

    /**
     * Precondition: the box must be checked first, so the later unchecking can only come from the
     * status frame.
     */
    private void assertStatusUnchecks(int id) throws Exception {
        final CheckBox box = main.findViewById(id);
        assertEquals(true, box.isChecked());
        standIn.sendStatus(1, 0, 0, 0, 12, 80, 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !box.isChecked();
            }
        });
    }
}
