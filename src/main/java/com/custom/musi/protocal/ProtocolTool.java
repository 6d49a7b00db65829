/*
 * Builds frames for the device link and writes them to the shared Bluetooth service. A frame
 * starts with STX, VER, the current DEVICE, the command, PAKET_ID and a flag, then fields supplied
 * by the caller, then a checksum and EOI; getCHKSUM fills the checksum from the values in between,
 * and DataUtil.base2Good escapes the body before the frame is hex-encoded or returned as bytes.
 * The getPACKAGE overloads differ in how fields are supplied, and each blueWrite overload passes a
 * frame to BluetoothService.write, doing nothing when no service exists.
 */
package com.custom.musi.protocal;

import com.custom.musi.bluetooth.BluetoothTool;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class ProtocolTool {

    /**
     * STX---帧头，起始符
     */
    public final static int STX = 0x4e;

    /**
     * VER---协议版本
     */
    public final static int VER = 0x01;

    /**
     * neck or helmet
     */
    public static int DEVICE;
    /**
     * EOI---帧尾，结束符
     */
    public final static int EOI = 0x4e;

    /**
     * escape byte
     */
    public final static int BYTE_CHANGE = 0x5e;

    /**
     * ID
     */
    public final static int PAKET_ID = 0x20;

    public final static int FLAG_SEND = 0xFF;

    /**
     * cmdResult in CmdSendCheck treats a reply flag equal to this as success and any other value
     * as failure.
     */
    public final static int FLAG_SUCCESS = 0x00;

    /**
     * neck or helmet
     */
    public final static int DEVICE_WOWO = 0x01;
    public final static int DEVICE_WOWO2 = 0x05;
    public final static int DEVICE_NECK = 0x10;
    public final static int DEVICE_IDREAM5S = 0x41;
    public final static int DEVICE_HM = 0x45;
    public final static int DEVICE_HM_MS = 0x42;
    public final static int DEVICE_ISEEM = 0x21;
    public final static int DEVICE_ISEE4M = 0x22;


    public final static int COMM_WRITE = 0x02;

    public final static int COMM_RP = 0x03;

    /**
     * 设置定时
     */
    public final static int DATA_TIMER = 0x40;

    /**
     * 模式
     */
    public final static int DATA_MODE = 0x56;

    /**
     * 电机压力
     */
    public final static int DATA_MOTO = 0x59;
    /**
     * Both share 0x59 with DATA_MOTO and DATA_DREAM_MOTO, so frames built with any of these keys
     * are identical.
     */
    public final static int DATA_MOTO_L = 0x59;
    public final static int DATA_MOTO_R = 0x59;

    /**
     * 升级
     */
    public final static int DATA_UPDATE = 0x5b;

    /**
     * 开关机
     */
    public final static int DATA_POWER = 0x09;

    /**
     * WOWO模式
     */
    public final static int DATA_WOWO_AIRMODE = 0x06;

    /**
     * WOWO开关机
     */
    public final static int DATA_WOWO_POWER = 0x09;
    /**
     * 升降
     */
    public final static int DATA_DREAM_LIFT = 0x57;
    /**
     * 模式
     */
    public final static int DATA_DREAM_MODE = 0x56;
    /**
     * 电量
     */
    public final static int DATA_DREAM_BATTERY = 0x58;
    /**
     * 马达
     */
    public final static int DATA_DREAM_MOTO = 0x59;

    /**
     * 更新
     */
    public final static int DATA_DREAM_UPDATE = 0x5b;
    /**
     *
     * 音量与音乐
     */
    public final static int DATA_DREAM_MUSIC = 0x53;
    /**
     * 气压
     */
    public final static int DATA_DREAM_AIR = 0x52;
    /**
     * 寺庙起效状态
     */
    public final static int DATA_DREAM_AIR_TEMPLE = 0x5D;

    /**
     * 风池
     */
    public final static int DATA_DREAM_AIR_FENGCHI = 0x61;
    /**
     * 耳机状态
     */
    public final static int DATA_DREAM_AIR_EAREYE = 0x60;
    /**
     * 温度
     */
    public final static int DATA_DREAM_TEMP = 0x51;
    /**
     * 版本
     */
    public final static int DATA_DREAM_VERSION = 0x63;
    public final static int DATA_DREAM_VERSION_HARD = 0x64;
    public final static int DATA_DREAM_VERSION_SOFT = 0x65;
    public final static int DATA_DREAM_VERSION_BOS = 0x66;


    /**
     * Locals of the same names inside the getPACKAGE overloads shadow these statics.
     */
    public static int[] PACKAGE = null;
    public static int CHKSUM = 0x00;

    /**
     * neck or helmet
     */
    public static int getDEVICE() {
        return DEVICE;
    }

    /**
     * Every frame reads DEVICE when it is built, so this must run before sending; until then the
     * field holds 0.
     */
    public static void setDEVICE(int DEVICE) {
        ProtocolTool.DEVICE = DEVICE;
    }

    /**
     * Adds indices 1 up to length-3, leaving out STX, the checksum slot and EOI; bytes are summed
     * as signed values and the inverted int is returned unmasked.
     */
    public static int getCHKSUM(byte[] bytes) {
        int CHKSUM = 0x00;
        for (int index = 1; index < bytes.length - 2; index++) {
            CHKSUM += bytes[index];
        }
        return ~CHKSUM;
    }

    /**
     * Same range as the byte version, with the result masked to eight bits. Example: 01, 10, 02,
     * 20, FF, 56, 01, 03 sum to 0x18C, and ~0x18C & 0xff is 0x73.
     */
    public static int getCHKSUM(int[] bytes) {
        int CHKSUM = 0x00;
        for (int index = 1; index < bytes.length - 2; index++) {
            CHKSUM += bytes[index];
        }
        return ~CHKSUM & 0xff;
    }

    /**
     * Frame with one field: eight header entries, the values, the checksum and EOI, so four values
     * give 14 entries before escaping.
     */
    public static String getPACKAGE(int COMM, int FLAG, int DATA_KEY, int[] values) {
        // STX, VER, DEVICE, COMM, ID, FLAG, DATA_KEY, values.length, values, CHKSUM, EOI
        int[] PACKAGE = new int[2 + 1 + 1 + 1 + 1 + 1 + 1 + values.length + 1 + 1];
        PACKAGE[0] = STX;
        PACKAGE[1] = VER;
        PACKAGE[2] = DEVICE;
        PACKAGE[3] = COMM;
        PACKAGE[4] = PAKET_ID;
        PACKAGE[5] = FLAG;
        PACKAGE[6] = DATA_KEY;
        PACKAGE[7] = values.length;
        for (int index = 0; index < values.length; index++) {
            PACKAGE[8 + index] = values[index];
        }
        // getCHKSUM reads only indices 1 to length-3, so the empty slot and EOI do not enter the
        // sum.
        PACKAGE[PACKAGE.length - 2] = getCHKSUM(PACKAGE);
        PACKAGE[PACKAGE.length - 1] = EOI;
        // base code to good code
        return HexUtils.encodeHexS(DataUtil.base2Good(PACKAGE));
    }

    /**
     * Two fields in one frame: the second key and length follow the first field's values, giving
     * 12 entries plus both value counts.
     */
    public static String getPACKAGE(int COMM, int FLAG, int DATA_KEY1, int[] values1, int DATA_KEY2, int[] values2) {
        // STX, VER, DEVICE, COMM, ID, FLAG, DATA_KEY1, values1.length, values1,
        // DATA_KEY2, values2.length, values2, CHKSUM, EOI
        int[] PACKAGE = new int[2 + 1 + 1 + 1 + 1 + 1 + 1 + values1.length + 1 + 1 + 1 + 1 + values2.length];
        PACKAGE[0] = STX;
        PACKAGE[1] = VER;
        PACKAGE[2] = DEVICE;
        PACKAGE[3] = COMM;
        PACKAGE[4] = PAKET_ID;
        PACKAGE[5] = FLAG;

        PACKAGE[6] = DATA_KEY1;
        PACKAGE[7] = values1.length;

        for (int i = 0; i < values1.length; i++) {
            PACKAGE[8 + i] = values1[i];
        }

        // Offsets for the second field start at 8 + values1.length; with two entries in values1,
        // DATA_KEY2 lands at 10, its length at 11 and its values from 12.
        PACKAGE[8 + values1.length] = DATA_KEY2;
        PACKAGE[8 + values1.length + 1] = values2.length;

        for (int i = 0; i < values2.length; i++) {
            PACKAGE[8 + values1.length + 2 + i] = values2[i];
        }

        PACKAGE[PACKAGE.length - 2] = getCHKSUM(PACKAGE);
        PACKAGE[PACKAGE.length - 1] = EOI;
        // base code to good code
        return HexUtils.encodeHexS(DataUtil.base2Good(PACKAGE));
    }

    /**
     * Fields follow the set's iteration order, so a set with no defined order gives no fixed field
     * order. The array is regrown by copying for each key, length and value block, with the length
     * passed through HexUtils.int2byte.
     */
    public static String getPACKAGE(int COMM, int FLAG, Set<Map.Entry<Integer, int[]>> entrys) {
        int[] PACK = {STX, VER, DEVICE, COMM, PAKET_ID, FLAG};
        int[] new_PACKAGE = Arrays.copyOf(PACK, PACK.length);
        for (Map.Entry<Integer, int[]> map : entrys) {
            int[] key = {map.getKey()};
            int[] value = map.getValue();
            int[] length = {HexUtils.int2byte(value.length)};
            new_PACKAGE = Arrays.copyOf(new_PACKAGE, new_PACKAGE.length + 1);
            System.arraycopy(key, 0, new_PACKAGE, new_PACKAGE.length - 1, 1);
            new_PACKAGE = Arrays.copyOf(new_PACKAGE, new_PACKAGE.length + 1);
            System.arraycopy(length, 0, new_PACKAGE, new_PACKAGE.length - 1, 1);
            new_PACKAGE = Arrays.copyOf(new_PACKAGE, new_PACKAGE.length + value.length);
            System.arraycopy(value, 0, new_PACKAGE, new_PACKAGE.length - value.length, value.length);
        }
        // 2 = CHKSUM + EOI
        new_PACKAGE = Arrays.copyOf(new_PACKAGE, new_PACKAGE.length + 2);
        // The two added slots start at 0; the checksum fills the first and EOI the last.
        new_PACKAGE[new_PACKAGE.length - 2] = getCHKSUM(new_PACKAGE);
        new_PACKAGE[new_PACKAGE.length - 1] = EOI;
        // base code to good code
        return HexUtils.encodeHexS(DataUtil.base2Good(new_PACKAGE));
    }

    /**
     * Byte form of the set overload, returning the escaped frame with no hex step. Narrowing
     * getCHKSUM's unmasked result to a byte gives the same low byte as the int version, since
     * signed and unsigned sums agree modulo 256.
     */
    public static byte[] getPACKAGEBytes(int COMM, int FLAG, Set<Map.Entry<Byte, byte[]>> entrys) {
        // DEVICE, COMM and FLAG are narrowed to bytes, so values above 0xFF lose their high bits.
        byte[] PACK = {ProtocolTool.STX, ProtocolTool.VER, (byte) ProtocolTool.DEVICE, (byte) COMM, ProtocolTool.PAKET_ID, (byte) FLAG};
        byte[] new_PACKAGE = Arrays.copyOf(PACK, PACK.length);
        for (Map.Entry<Byte, byte[]> map : entrys) {
            byte[] key = {map.getKey()};
            byte[] value = map.getValue();
            byte[] length = {HexUtils.int2byte(value.length)};
            new_PACKAGE = Arrays.copyOf(new_PACKAGE, new_PACKAGE.length + 1);
            System.arraycopy(key, 0, new_PACKAGE, new_PACKAGE.length - 1, 1);
            new_PACKAGE = Arrays.copyOf(new_PACKAGE, new_PACKAGE.length + 1);
            System.arraycopy(length, 0, new_PACKAGE, new_PACKAGE.length - 1, 1);
            new_PACKAGE = Arrays.copyOf(new_PACKAGE, new_PACKAGE.length + value.length);
            System.arraycopy(value, 0, new_PACKAGE, new_PACKAGE.length - value.length, value.length);
        }
        // 2 = CHKSUM + EOI
        new_PACKAGE = Arrays.copyOf(new_PACKAGE, new_PACKAGE.length + 2);
        new_PACKAGE[new_PACKAGE.length - 2] = (byte) getCHKSUM(new_PACKAGE);
        new_PACKAGE[new_PACKAGE.length - 1] = ProtocolTool.EOI;
        // base code to good code
        return DataUtil.base2Good(new_PACKAGE);
    }

    /**
     * Each array is appended as is, so callers put key, length and values in every array
     * themselves, e.g. {DATA_MODE, 1, 3}.
     */
    public static String getPACKAGE(int COMM, int FLAG, int[]... entrys) {
        int[] PACK = {STX, VER, DEVICE, COMM, PAKET_ID, FLAG};
        int[] new_PACKAGE = Arrays.copyOf(PACK, PACK.length);
        for (int[] map : entrys) {
            new_PACKAGE = Arrays.copyOf(new_PACKAGE, new_PACKAGE.length + map.length);
            System.arraycopy(map, 0, new_PACKAGE, new_PACKAGE.length - map.length, map.length);
        }
        // 2 = CHKSUM + EOI
        new_PACKAGE = Arrays.copyOf(new_PACKAGE, new_PACKAGE.length + 2);
        new_PACKAGE[new_PACKAGE.length - 2] = getCHKSUM(new_PACKAGE);
        new_PACKAGE[new_PACKAGE.length - 1] = EOI;
        // base code to good code
        return HexUtils.encodeHexS(DataUtil.base2Good(new_PACKAGE));
    }

    /**
     * Same layout as the set overload, but the list fixes the field order; each entry is logged
     * through Timber at error level as it is added.
     */
    public static String getPACKAGE(int COMM, int FLAG, List<KeyValueBean> keyValueBeans) {
        int[] PACK = {STX, VER, DEVICE, COMM, PAKET_ID, FLAG};
        int[] new_PACKAGE = Arrays.copyOf(PACK, PACK.length);
        for (KeyValueBean map : keyValueBeans) {
            int[] key = {map.getKey()};
            Timber.e("Protocol:" + map.toString());
            int[] value = map.getValue();
            int[] keyLenth = {HexUtils.int2byte(value.length)};
            new_PACKAGE = Arrays.copyOf(new_PACKAGE, new_PACKAGE.length + 1);
            System.arraycopy(key, 0, new_PACKAGE, new_PACKAGE.length - 1, 1);
            new_PACKAGE = Arrays.copyOf(new_PACKAGE, new_PACKAGE.length + 1);
            System.arraycopy(keyLenth, 0, new_PACKAGE, new_PACKAGE.length - 1, 1);
            new_PACKAGE = Arrays.copyOf(new_PACKAGE, new_PACKAGE.length + map.getValue().length);
            System.arraycopy(value, 0, new_PACKAGE, new_PACKAGE.length - value.length, value.length);
        }
        // 2 = CHKSUM + EOI
        new_PACKAGE = Arrays.copyOf(new_PACKAGE, new_PACKAGE.length + 2);
        new_PACKAGE[new_PACKAGE.length - 2] = getCHKSUM(new_PACKAGE);
        new_PACKAGE[new_PACKAGE.length - 1] = EOI;

        // base code to good code
        return HexUtils.encodeHexS(DataUtil.base2Good(new_PACKAGE));
    }

    /**
     * blue write data
     */
    public static void blueWrite(int COMM, int FLAG, int DATA_KEY, int[] values) {
        // The hex text from getPACKAGE is turned back into bytes with HexUtils.HexStrToBytes
        // before writing, as in the other string-based overloads.
        String pkg_hex = getPACKAGE(COMM, FLAG, DATA_KEY, values);
        if (BluetoothTool.bluetoothService != null) {
            BluetoothTool.bluetoothService.write(HexUtils.HexStrToBytes(pkg_hex));
        }
    }

    public static void blueWrite(int COMM, int FLAG, int DATA_KEY1, int[] values1, int DATA_KEY2, int[] values2) {
        String pkg_hex = getPACKAGE(COMM, FLAG, DATA_KEY1, values1, DATA_KEY2, values2);
        if (BluetoothTool.bluetoothService != null) {
            BluetoothTool.bluetoothService.write(HexUtils.HexStrToBytes(pkg_hex));
        }
    }

    /**
     * blue write data
     */
    public static void blueWrite(int COMM, int FLAG, Set<Map.Entry<Integer, int[]>> set) {
        String pkg_hex = getPACKAGE(COMM, FLAG, set);
        if (BluetoothTool.bluetoothService != null) {
            BluetoothTool.bluetoothService.write(HexUtils.HexStrToBytes(pkg_hex));
        }
    }

    public static void blueWrite(int COMM, int FLAG, int[]... set) {
        String pkg_hex = getPACKAGE(COMM, FLAG, set);
        if (BluetoothTool.bluetoothService != null) {
            BluetoothTool.bluetoothService.write(HexUtils.HexStrToBytes(pkg_hex));
        }
    }

    /**
     * Writes an already framed and escaped array unchanged, such as one from getPACKAGEBytes.
     */
    public static void blueWrite(byte[] PACKAGE) {
        if (BluetoothTool.bluetoothService != null) {
            BluetoothTool.bluetoothService.write(PACKAGE);
        }
    }

    /**
     * blue write data
     */
    public static void blueWrite(int COMM, int FLAG, List<KeyValueBean> set) {
        String pkg_hex = getPACKAGE(COMM, FLAG, set);
        if (BluetoothTool.bluetoothService != null) {
            BluetoothTool.bluetoothService.write(HexUtils.HexStrToBytes(pkg_hex));
        }
    }

    /**
     * blue write data
     */
    public static void blueWriteBytes(int COMM, int FLAG, Set<Map.Entry<Byte, byte[]>> set) {
        // No hex round trip here, because getPACKAGEBytes already returns the escaped bytes.
        byte[] pkg_bytes = getPACKAGEBytes(COMM, FLAG, set);
        if (BluetoothTool.bluetoothService != null) {
            BluetoothTool.bluetoothService.write(pkg_bytes);
        }
    }

    /**
     * One field for the list overload of getPACKAGE; the constructor keeps the value array by
     * reference, so changing it before the frame is built changes the frame.
     */
    public static class KeyValueBean {
        int key;
        int[] value;

        public KeyValueBean(int key, int[] value) {
            this.key = key;
            this.value = value;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public int[] getValue() {
            return value;
        }

        public void setValue(int[] value) {
            this.value = value;
        }

        /**
         * Supplies the text for the list overload's log line.
         */
        @Override
        public String toString() {
            return "KeyValueBean{" +
                    "key=" + key +
                    ", value=" + Arrays.toString(value) +
                    '}';
        }
    }
}
