/*
 * Turns one received byte array into a command object and, as a side effect, announces music
 * changes. parseMessage first tests the raw bytes for a music-change layout; when it matches, two
 * length-prefixed UTF-8 strings are cut out and posted as a MusicChangeEvent on the default
 * EventBus. It then unescapes the array with Protocol.unescapeMsg and, when the result has byte 1
 * equal to 0x42 and byte 2 equal to 1 or 3, asks getIdreamCmdMsg for a command object chosen by
 * byte 5, which then unpacks the raw array itself. The returned PackageMsg is the only result, and
 * it is null when no command object was built.
 */
package com.custom.musi.bluetooth.ble.msg;

import com.custom.musi.bluetooth.ble.msg.base.PackageMsg;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.BaseIdreamCmdMsg;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.APPUpdatafirmworkCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.AirModeTypeACmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.AirModeTypeBCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.AirModeTypeCCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.AirReceTypeCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.BatterySendTypeCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.HardVersionSendTypeCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.LiftReceTypeCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.ModeReceTypeCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.MotorReceTypeCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.MusicReceTypeCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.OxlibVersionSendTypeCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.RunMessTypeCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.ShakeHandTypeCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.TempReceTypeCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.VersionReceCmdCmd;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.cmd.VersionSendTypeCmd;
import com.custom.musi.event.MusicChangeEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Decription: 包解析类
 */
public class MsgParser {

    /**
     * Returns null for null or short input, for bytes that are not a recognised command packet,
     * for an unknown command id, and when an IOException is thrown inside the try.
     */
    public static PackageMsg parseMessage(byte[] msg) {
        try {
            PackageMsg packageMsg = null;
            // The music-change branch reads the raw, still escaped bytes and only posts an event;
            // it never sets packageMsg, so the command parse below still runs unless the lengths
            // are rejected.
            if (msg != null && msg.length > 6 && (msg[2] == 33 || msg[2] == 66) ) {
                if (msg[6] == 105 && msg.length>24
                        && msg[18] == -86 && msg[19] == -69){
                    // 音乐变化包: 解析歌名和歌手
                    int nameLength = msg[23];
                    int singerLength = msg[24];
                    // Lengths are signed bytes, so a length byte of 0x80 or more reads as negative
                    // and drops the packet. Example: nameLength 3 and singerLength 2 need at least
                    // 30 bytes; the name is msg[25..27] and the singer msg[28..29].
                    if (nameLength < 0 || singerLength < 0
                            || 25 + nameLength + singerLength > msg.length) {
                        Timber.d("音乐变化包长度无效：%s,%s,%s", nameLength, singerLength, msg.length);
                        // Returning here also skips the command parse for this array.
                        return null;
                    }

                    byte name[] = new byte[nameLength];
                    byte singer[] = new byte[singerLength];

                    for (int i = 0; i<nameLength;i++){
                        name[i] = msg[25+i];
                    }

                    for (int i = 0; i<singerLength;i++){
                        singer[i] = msg[25+nameLength+i];
                    }

                    try {
                        String musicName = new String(name, "UTF-8");
                        String musicSinger = new String(singer, "UTF-8");
                        // msg[22] goes into the event unchanged, alongside the decoded strings.
                        EventBus.getDefault().post(new MusicChangeEvent(msg[22], musicName, musicSinger));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Arrays shorter than 9 bytes skip this and end with a null result.
            if (msg != null && msg.length >= 9 ) {
                // Unescapes from index 1 with msg.length - 3 as the second bound; the command id
                // and unpacking mode are read from this result, not from msg.
                byte[] unescapedMsg = Protocol.unescapeMsg(msg, 1, msg.length - 3);
                // unescapedMsg.length > 5 guards the read of the command id at index 5; byte 2
                // picks the unpacking mode.
                if (unescapedMsg != null && unescapedMsg.length > 5
                        && (unescapedMsg[2] == 1 || unescapedMsg[2] == 3)) {
                    switch (unescapedMsg[1]) {
                        case 0x42:
                            packageMsg = getIdreamCmdMsg(unescapedMsg[5]);
                            if (packageMsg != null) {
                                // Both unpack calls get the original msg, not unescapedMsg; byte 2
                                // equal to 3 uses plain unpacking and 1 uses the shake-hand
                                // variant.
                                if (unescapedMsg[2] == 3) {
                                    packageMsg.unpacksPackage(msg);
                                } else if (unescapedMsg[2] == 1) {
                                    packageMsg.unpacksPackageWithShakeHand(msg);
                                }
                            } else {
                                Timber.d("未找到对应id的命令体：%s,%s",unescapedMsg[1],unescapedMsg[2]);
                            }
                            break;
                    }
                }

            }
            return packageMsg;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Maps a command id to a newly constructed command object, one instance per call; ids with no
     * case, such as 0x5A or 0x62, return null, which parseMessage logs.
     */
    public static BaseIdreamCmdMsg getIdreamCmdMsg(byte id) {
        BaseIdreamCmdMsg packageMsg = null;
        switch (id) {
            case 0x01:
                packageMsg = new ShakeHandTypeCmd();
                break;
            case 0x51:
                packageMsg = new TempReceTypeCmd();
                break;
            case 0x52:
                packageMsg = new AirReceTypeCmd();
                break;
            case 0x53:
                packageMsg = new MusicReceTypeCmd();
                break;
            case 0x56:

                packageMsg = new ModeReceTypeCmd();
                break;
            case 0x57:
                packageMsg = new LiftReceTypeCmd();
                break;
            case 0x58:
                packageMsg = new BatterySendTypeCmd();
                break;
            case 0x59:

                packageMsg = new MotorReceTypeCmd();
                break;



            case 0x5B:
                packageMsg = new APPUpdatafirmworkCmd();
                break;
            case 0x5D:
                packageMsg =new AirModeTypeACmd();
                break;
            case 0x60:
                packageMsg =new AirModeTypeBCmd();
                break;
            case 0x61:
                packageMsg =new AirModeTypeCCmd();
                break;
            case 0x63:
                packageMsg =new VersionReceCmdCmd();
                break;
            case 0x64:
                packageMsg =new HardVersionSendTypeCmd();
                break;

            case 0x65:
                packageMsg =new VersionSendTypeCmd();
                break;
            case 0x66:
                packageMsg =new OxlibVersionSendTypeCmd();
                break;

            case 0x69:
                packageMsg=new RunMessTypeCmd();
                break;



        }
        return packageMsg;
    }
}
