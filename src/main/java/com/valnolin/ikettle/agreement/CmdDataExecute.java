/*
 * Builds the raw byte commands sent to the kettle. Each builder returns a new array whose first
 * byte selects a command family and whose later bytes carry a type code and values, each cast to a
 * byte so only the low 8 bits are kept. DeviceControlBin calls these builders and writes the
 * results over its connection. CmdDataParse uses the same Type_ constants to read replies, and
 * durations given in minutes are split into an hour byte and a minute byte with /60 and %60.
 */
package com.valnolin.ikettle.agreement;

import com.valnolin.ikettle.bin.KettleModeBin;
import com.valnolin.ikettle.constants.AppConstants;
import com.wt.corelib.help.Myhex;

import java.io.UnsupportedEncodingException;

public class CmdDataExecute {
    /**
     * Declared as a byte so it can be stored straight into a frame; DeviceControlBin writes it as
     * the type byte of the timed-shutdown command and CmdDataParse matches it in 0xB1 replies.
     */
    public static final byte Type_TimingClose = 0x08;

    /**
     * One-byte type codes: they go in the second byte of single-control and single-select frames
     * and are matched against data[1] of 0xB1 replies in CmdDataParse.
     */
    public static final int Type_switch = 0x01;
    public static final int Type_boil = 0x02;
    public static final int Type_temper = 0x03;
    public static final int Type_keepwarm = 0x04;
    public static final int Type_keepwarmTime = 0x05;
    public static final int Type_mode = 0x06;
    public static final int Type_purify = 0x07;
    public static final int Type_currentTemper=0x0a;

    /**
     * These codes lie above the one-byte command codes, and none of the builders in this class
     * writes them into a frame.
     */
    public static final int Type_KettleStatus = 101;
    public static final int Type_downCount = 102;

    public static final int Type_linkSuccess = 404;
    public static final int Type_linkFail = 406;
    public static final int Type_linkPasswordError = 407;
    public static final int Type_linkPasswordSuccess = 408;
    public static final int Type_linkLost = 409;

    /**
     *
     * @param type 	类型：开关、沸腾、保温、保温时间、温度、模式 、净化时间
     * @param value	对应的值
     * @return byte[]
     */

    protected static byte[] getSingleControlBuffer(int type, int value){
        // Three-byte frame of header, type and value. Because value is cast to a byte, only its
        // low 8 bits survive, so 300 becomes 44.
        byte[] buffer = new byte[3];
        buffer[0] = (byte)0xA1;
        buffer[1] = (byte)type;
        buffer[2] = (byte)value;
        return buffer;
    }

    /**
     * Two-byte request for a single item by type; DeviceControlBin sends it with
     * Type_currentTemper.
     */
    protected static byte[] getSingleSelectBuffer(int type){
        byte[] buffer = new byte[2];
        buffer[0] = (byte)0x91;
        buffer[1] = (byte)type;
        return buffer;
    }

    protected static byte[] changeNameBuffer(String newName){
        byte[] buffer = null;
        //TODO change name
        return buffer;
    }

    /**
     *
     * @param typeValue							模块编号
     * @param isKeepwarmSelect 	保温模块状态：0-- 关闭        1-- 打开;
     * @param isBoilSelect						开关状态：0-- 关闭        1-- 打开;
     */
    protected static byte[] modelBuffer( int typeValue,
                                         int isKeepwarmSelect, int isBoilSelect){


        // Packs one flag byte: bit 0 is boil, bit 1 is keepwarm, and bits 2 to 4 are the low three
        // bits of typeValue. For example, typeValue 5 with keepwarm 1 and boil 0 gives 0+2+4+0+16
        // = 22. The flags must be 0 or 1, because larger values spill into the neighbouring bits.
        int boil = isBoilSelect*1;
        int keepwarm = isKeepwarmSelect*2;
        int gao = (typeValue%2)*4;
        int zhong = typeValue%4/2*8;
        int di = typeValue%8/4 *16;


        byte[] buffer = new byte[3];
        buffer[0] = (byte)0xA2;   //模式
        buffer[1] = (byte)0x02;
        buffer[2] = (byte)(boil+keepwarm+gao+zhong+di+0);
        return buffer;
    }

    protected static byte[] modeBuffer(KettleModeBin bin){
        // Ten-byte frame with subcommand 0x02, laid out in the same order that
        // CmdDataParse.processB2 type 2 reads it back.
        byte[] buffer = new byte[10];
        buffer[0] = (byte)0xA2;   //模式
        buffer[1] = (byte)0x02;
        buffer[2] = (byte)bin.getModeType();
        buffer[3] = (byte)bin.getModeNumber();
        // Flag bits are 1 for boil, 2 for keepwarm and 4 for purify, so boil plus purify gives 5.
        // The timed builder below uses the same layout in byte 9.
        int bitValue=0;
        if(bin.isBoil())
            bitValue++;
        if(bin.isKeepwarm())
            bitValue+=2;
        if(bin.isPurify())
            bitValue+=4;
        buffer[4] = (byte) bitValue;
        buffer[5] =  (byte)bin.getTemper();
        buffer[6] = (byte)bin.getKeepwarmTemper();
        buffer[7] = (byte)bin.getPurifyTime(); //净化时间
        // Keepwarm time is in minutes: 90 is sent as 1 and 30.
        buffer[8] = (byte)(bin.getKeepwarmTime() / 60);//保温时间
        buffer[9] = (byte)(bin.getKeepwarmTime() % 60);
        return buffer;
    }

    protected  static byte[] modeBuffer(KettleModeBin bin,int weekvalue,int time,boolean isCycle){
        // Fifteen-byte timed frame (subcommand 0x03) that puts a flag byte, a weekday byte and a
        // start time ahead of the mode fields, so those fields sit five positions later than in
        // the ten-byte frame.
        byte[] buffer = new byte[15];
        buffer[0] = (byte)0xA2;
        buffer[1] = (byte)0x03;
        buffer[2] = (byte)0X01;
        // Bit 0 is always set and bit 1 is added when isCycle, so the byte is 1 or 3; processB2
        // type 3 reads bit 1 back as the cycle flag.
        byte bitValue=0;
        bitValue+=1;
        if (isCycle){
            bitValue+=2;
        }
        buffer[3] =  (byte)bitValue;
        buffer[4] = (byte) weekvalue;
        // time is minutes since midnight, so 450 is sent as 7 and 30.
        buffer[5] = (byte) (time/60);
        buffer[6] = (byte) (time%60);
        buffer[7] =  (byte)bin.getModeType();
        buffer[8] = (byte)bin.getModeNumber();
        int bitValue2=0;
        if(bin.isBoil())
            bitValue2++;
        if(bin.isKeepwarm())
            bitValue2+=2;
        if(bin.isPurify())
            bitValue2+=4;
        buffer[9] = (byte) bitValue2;
        buffer[10] = (byte)bin.getTemper();
        buffer[11] = (byte)bin.getKeepwarmTemper();
        buffer[12] = (byte)bin.getPurifyTime(); //净化时间
        buffer[13] = (byte)(bin.getKeepwarmTime() / 60);//保温时间
        buffer[14] = (byte)(bin.getKeepwarmTime() % 60);
        return buffer;
    }

    // type 未写入指令
    protected static byte[] getWifiModelBuffer(int type) {
        byte[] buffer = new byte[2];
        buffer[0] = (byte)0x90;
        return buffer;
    }

    protected static byte[] getServerConfigBuffer(String serverIP,int serverPort){
        byte[] buffer = new byte[5];
        return buffer;
    }

    /**
     * The name is trimmed and encoded as UTF-8, then placed after three fixed header bytes and the
     * device-type bytes copied from offset 3.
     */
    protected static byte[] getUpdateNameBuffer(String name) {
        byte[] namebuffer = null;
        try {
            namebuffer =   name.trim().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Six bytes come before the name, leaving offsets 3 to 5 for the device type.
        byte[] buffer = new byte[namebuffer.length+6];

        buffer[0] = (byte)0xFA;
        buffer[1] = (byte)0xFF;
        buffer[2] = (byte)0xFD;
        byte[] typeBuffer = Myhex.hexStringToByte(AppConstants.DeviceType);
        System.arraycopy(typeBuffer, 0, buffer, 3, typeBuffer.length);

        System.arraycopy(namebuffer, 0, buffer, 6, namebuffer.length);
        return buffer;
    }

    public static byte[] getQueryTiming() {
        // Asks for the timing settings using subcommand 3, the same type that processB2 decodes as
        // timing data.
        return new byte[]{(byte) 0x92,0x03};
    }

    public static byte[] keepwarm(int time,int temper){
        // Five-byte keepwarm frame: temperature, then the time split into hours and minutes.
        // processB2 type 4 reads this same layout, which lets DeviceControlBin echo the frame back
        // in demo mode.
        byte[] buffer = new byte[5];
        buffer[0] = (byte)0xA2;
        buffer[1] = (byte)0x04;
        buffer[2] = (byte)(temper);
        buffer[3] = (byte)(time/60);
        buffer[4] = (byte)(time%60);
        return buffer;
    }
}
