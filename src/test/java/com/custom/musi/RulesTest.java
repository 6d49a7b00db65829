/*
 * Checks, under Robolectric, a set of protocol and helper rules. ProtocolTool frames are checked
 * for building and escaping, and DataUtil must accept a frame and reject a tampered one.
 * CmdSendCheck must report the right outcome with no link, with no connection, with a live link
 * and a good reply, a bad reply or no reply. The rest covers device-name matching, language codes
 * per locale, hex and number parsing with bad-input defaults, and MiddleWare delivery by message
 * class. Tests with callbacks append to calls and compare its printed form; JUnit makes a fresh
 * instance, so a fresh list, per test.
 */
package com.custom.musi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.custom.musi.MiddleWare.MiddleWare;
import com.custom.musi.bluetooth.BluetoothTool;
import com.custom.musi.protocal.CmdSendCheck;
import com.custom.musi.protocal.DataUtil;
import com.custom.musi.protocal.HexUtils;
import com.custom.musi.protocal.ProtocolTool;
import com.custom.musi.stubs.MassagerStandIn;
import com.custom.musi.util.BreoUtil;
import com.custom.musi.util.HexUtil;
import com.custom.musi.util.NumberConver;
import com.custom.musi.util.NumberUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {
    private final List<String> calls = new ArrayList<>();

    @Test
    public void framesCarryHeaderValuesChecksumAndEscapes() {
        // The device byte is global ProtocolTool state and shows up as the third byte of every
        // frame built below.
        ProtocolTool.setDEVICE(0x42);
        // With three plain values the frame is 8 bytes before the values, the 3 values, then one
        // byte and the closing 0x4E: 8 + 3 + 2 = 13 bytes.
        byte[] plain = HexUtils.HexStrToBytes(ProtocolTool.getPACKAGE(2, 0xff, 0x56, new int[]{0, 10, 0}));
        assertEquals("4E 01 42 02 20 FF 56 03 00 0A 00 38 4E", HexUtils.BinaryToHexString(plain));

        // The values 0x4E and 0x5E each become two bytes (5E 4D and 5E 5D), so this three-value
        // frame grows to 15 bytes, and the byte before the closing 0x4E changes to 0x99.
        byte[] escaped = HexUtils.HexStrToBytes(ProtocolTool.getPACKAGE(2, 0xff, 0x53, new int[]{0x4E, 0x5E, 0}));
        assertEquals("4E 01 42 02 20 FF 53 03 5E 4D 5E 5D 00 99 4E", HexUtils.BinaryToHexString(escaped));
        int[] markers = new int[12];
        java.util.Arrays.fill(markers, 0x4E);
        // Twelve 0x4E values escape to 24 bytes, giving the 8 leading bytes + 24 + the last 2.
        assertEquals(8 + 24 + 2, HexUtils.HexStrToBytes(ProtocolTool.getPACKAGE(2, 0xff, 0x53, markers)).length);

        // good2Base gets all 15 escaped bytes as sign-extended ints, so 0x99 arrives as -103.
        assertTrue(new DataUtil().good2Base(signed(escaped, 15)));
        // Bumping index 13, the byte before the closing marker, from 0x99 to 0x9A must make the
        // same check fail.
        escaped[13]++;
        assertFalse(new DataUtil().good2Base(signed(escaped, 15)));
    }

    /**
     * Copies the first length bytes as ints; the cast keeps the sign, so bytes above 0x7F become
     * negative, e.g. (byte) 0xFF gives -1.
     */
    private static ArrayList<Integer> signed(byte[] frame, int length) {
        ArrayList<Integer> values = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            values.add((int) frame[i]);
        }
        return values;
    }

    /**
     * Every checker built here reports into the same calls list, so one list shows the outcomes of
     * several checkers in the order they fire.
     */
    private CmdSendCheck watcher() {
        CmdSendCheck check = new CmdSendCheck();
        check.setSendCallBack(new CmdSendCheck.SendCallBack() {
            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onFailure() {
                calls.add("failure");
            }
        });
        return check;
    }

    @Test
    public void sendCheckReportsReplyFailureTimeoutAndNoLink() throws Exception {
        // With the service stopped there is no link, so this send must report the first failure.
        BluetoothTool.stopBluetoothService();
        watcher().send(0x56, 2, new int[]{0, 10, 0}, "timer");
        // The service runs on the main looper but is not yet connected, so this send gives the
        // second failure.
        BluetoothTool.setUpBluetoothService(RuntimeEnvironment.getApplication(), new android.os.Handler(Looper.getMainLooper()));
        watcher().send(0x56, 2, new int[]{0, 10, 0}, "timer");
        final MassagerStandIn standIn = new MassagerStandIn(namedDevice("iDream5-A1"));
        BluetoothTool.bluetoothService.connect(adapter.getRemoteDevice(ADDRESS), false, adapter);
        // Blocks until the service reports state 30, which the sends below rely on.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BluetoothTool.bluetoothService.getState() == 30;
            }
        });

        CmdSendCheck check = watcher();
        check.send(0x56, 2, new int[]{0, 10, 0}, "timer");
        // A reply for the same command with FLAG_SUCCESS gives the only success entry.
        check.cmdResult(0x56, ProtocolTool.FLAG_SUCCESS);
        check.send(0x51, 2, new int[]{0x2a, 1, 0}, "heat");
        // A reply with flag 0x01 instead gives the third failure.
        check.cmdResult(0x51, 0x01);
        check.send(0x59, 2, new int[]{0, 1, 0}, "knead");
        // No reply comes for 0x59, so advancing the main looper six seconds lets this pending
        // check time out as the last failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals("[failure, failure, success, failure, failure]", calls.toString());
    }

    @Test
    @Config(qualifiers = "ru")
    public void deviceNamesAndLanguageCode() {
        // Qualifiers start as ru and are switched step by step; each code is read from the
        // application after the switch: ru 0x02, fr-FR 0x03, zh-TW 0x06, zh-CN 0x01, en-US 0x00.
        Context context = RuntimeEnvironment.getApplication();
        // An upper-case name matches the idream5 list, while a null or unrelated name gives false
        // rather than throwing.
        assertTrue(BreoUtil.matchDeviceName(context, "IDREAM5-01", R.array.idream5));
        assertFalse(BreoUtil.matchDeviceName(context, null, R.array.idream5));
        assertFalse(BreoUtil.matchDeviceName(context, "Speaker", R.array.idream5));
        assertEquals(0x02, BreoUtil.getLanguageCode(context));
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertEquals(0x03, BreoUtil.getLanguageCode(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("zh-rTW");
        assertEquals(0x06, BreoUtil.getLanguageCode(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals(0x01, BreoUtil.getLanguageCode(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertEquals(0x00, BreoUtil.getLanguageCode(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void hexAndNumberHelpersOnGoodAndBadInput() {
        assertEquals("0A FF", HexUtil.toHexString(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals("0x3C", HexUtil.toHex16((byte) 0x3C));
        // Text must survive a round trip through a 10-byte buffer, so getString has to drop the
        // padding after the encoded characters.
        assertEquals("头部", HexUtil.getString(HexUtil.getBytes("头部", 10)));
        assertArrayEquals(new byte[3], HexUtil.getBytes("", 3));
        // 12.9 is truncated to 12, not rounded; text that can't be parsed returns the given
        // default 7.
        assertEquals(12, NumberConver.convertToInt("12.9", 7));
        assertEquals(7, NumberConver.convertToInt("abc", 7));
        assertEquals(1.5f, NumberConver.convertToFloat("1.5", 2f), 0f);
        assertEquals(2f, NumberConver.convertToFloat("x", 2f), 0f);
        // formatInt also truncates 34.5 to 34, but on bad input it falls back to 0, not to a
        // default the caller gives.
        assertEquals(34, NumberUtil.formatInt("34.5"));
        assertEquals(0, NumberUtil.formatInt("abc"));
        assertEquals(12f, NumberUtil.formatFloat("12"), 0f);
    }

    @Test
    public void middleWareDeliversByMessageClassUntilUnregistered() {
        // The listener is keyed by message class String and the name test. The Integer
        // notification below must not reach it, and after unRegisterListener neither does second.
        MiddleWare.getInstance().registerListener(String.class, "test", new MiddleWare.MiddleWareListener<String>() {
            @Override
            public void onCall(String message) {
                calls.add(message);
            }
        });
        MiddleWare.getInstance().notifyForAll("first");
        MiddleWare.getInstance().notifyForAll(1);
        MiddleWare.getInstance().unRegisterListener(String.class, "test");
        MiddleWare.getInstance().notifyForAll("second");
        assertEquals("[first]", calls.toString());
    }
}
