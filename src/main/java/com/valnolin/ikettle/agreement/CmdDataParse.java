/*
 * Decodes frames received from the kettle into the shared DeviceStatusBin. processData sends each
 * frame to a handler by its first byte: query results, results of single changes, an error code,
 * or one fixed 0xB0 frame that marks timed state. Every branch checks the frame length before
 * reading, so short frames are ignored and leave the status unchanged. DeviceControlBin creates
 * this parser around its own status object, registers it with the connection, and in demo mode
 * also feeds its own frames through processData. parseJSONObject is a second input path that fills
 * the same fields from string values.
 */
package com.valnolin.ikettle.agreement;

import android.util.Log;

import com.wt.corelib.connect.DataProtocolInterface;
import com.wt.corelib.help.MyByte;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指令解析
 */
public class CmdDataParse implements DataProtocolInterface{
    private final String TAG="tag_parse";
    /**
     * All decoded values are written into this object; it is read back only to derive the keepwarm
     * and purify flags.
     */
    private DeviceStatusBin sbin;
    /**
     * The no-argument constructor is private, so every instance is created with a status object.
     */
    private CmdDataParse (){}

    protected CmdDataParse(DeviceStatusBin bin) {
        sbin = bin;
    }

    @Override
    public void processData(byte[] data) {
        // Null or empty frames are dropped silently.
        if (data == null || data.length < 1) {
            return;
        }
        Log.d(TAG, "UI解析 "+MyByte.buffer2String(data));
        // Masking turns the signed byte into 0–255 so that labels such as 0xb2 can match;
        // unmasked, 0xB2 would be -78.
        switch (data[0]&0xff) {
            case 0xb2:  //查询结果
                processB2(data);
                break;

            case 0xb1:  //更改结果
                processB1(data);
                break;
            case 0xE1: //错误码
                processE1(data);
                break;

            case 0xb0:
                // Only the exact prefix B0 A2 03 has any effect. It switches the kettle on with
                // status 3, the same status DeviceControlBin's demo sets after a timed mode.
                if (data.length > 2 && data[1] == (byte) 0xa2 && data[2] == 0x03) {
                    sbin.setOnOff(1);
                    sbin.setKettleStatus(3);
                }
                break;
        }
    }

    private void processB1(byte[] data) {
        if (data.length < 2) {
            return;
        }
        // The type byte is compared with the Type_ codes from CmdDataExecute.
        int type = MyByte.byteToInt(data[1]);
        switch(type){
            case CmdDataExecute.Type_switch:  //设置开关机
                // Each case first checks that the bytes it reads are present; if the frame is too
                // short, the case does nothing.
                if (data.length < 3) break;
                sbin.setOnOff(MyByte.byteToInt(data[2]));
                break;
            case CmdDataExecute.Type_boil:    //设置烧开
                if (data.length < 3) break;
                sbin.setBoil(data[2]==0x01);
                break;
            case CmdDataExecute.Type_temper:  //设置目标温度
                if (data.length < 3) break;
                sbin.setTemper(MyByte.byteToInt(data[2]));
                break;
            case CmdDataExecute.Type_keepwarm: //设置保温
                if (data.length < 3) break;
                // An odd value means on, so 3 gives true and 2 gives false.
                sbin.setKeepwarm(data[2] % 2 == 1);
                break;
            case CmdDataExecute.Type_keepwarmTime: //设置保温时间
                if (data.length < 4) break;
                // Hours byte and minutes byte: 1 and 30 become 90 minutes.
                sbin.setKeepwarmTime(MyByte.byteToInt(data[2])*60+MyByte.byteToInt(data[3]));
                break;
            case CmdDataExecute.Type_mode:    //设置模式
                if (data.length < 4) break;
                sbin.setModeType(MyByte.byteToInt(data[2]));
                sbin.setModeNumber(MyByte.byteToInt(data[3]));
                break;
            case CmdDataExecute.Type_purify:  //设置净化
                if (data.length < 3) break;
                // The purify flag follows the time: 0 turns it off and any positive value turns it
                // on.
                sbin.setPurifiTime(MyByte.byteToInt(data[2]));
                sbin.setPurifi(!(sbin.getPurifiTime()<=0));
                break;

            case CmdDataExecute.Type_currentTemper:  //当前温度
                if (data.length < 3) break;
                sbin.setCurrentTemper(MyByte.byteToInt(data[2]));
                break;

            case CmdDataExecute.Type_TimingClose:  //定时关机
                // No value byte is read, so any TimingClose reply marks the kettle off; the demo
                // echo sends only two bytes.
                sbin.setOnOff(0);
                break;
        }
    }

    private void processB2(byte[] data) {
        if (data.length < 2) {
            return;
        }
        int type = MyByte.byteToInt(data[1]);
        switch(type){
            case 0:  // 查询状态
                if (data.length < 3) break;

                // The status byte is split into bits: a is bit 0, b bit 1, c bit 2, d bit 3, f bit
                // 4, g bit 5 and h bit 6.
                int status =MyByte.byteToInt(data[2]);
                int a = status % 2;
                int b = status % 4/2;
                int c = status % 8/4;
                int d = status % 16/8;
                int f = status % 32/16;
                int g = status % 64/32;
                int h = status % 128/64;

                // The required length matches the highest index read. It is 13 when f is set
                // (count time at 11 and 12), 11 when only a is set (purify at 10), and otherwise
                // 10 (current temperature at 9). For example, status 0x11 needs 13 bytes.
                int required = (f == 1) ? 13 : (a == 1 ? 11 : 10);
                if (data.length < required) break;

                if(a == 1||f==1){//正在烧水
                    sbin.setOnOff(1);
                    sbin.setModeType(MyByte.byteToInt(data[3]));
                    sbin.setModeNumber(MyByte.byteToInt(data[4]));
                    sbin.setTemper(MyByte.byteToInt(data[5]));
                    sbin.setKeepwarmTemper(MyByte.byteToInt(data[6]));
                    //保温时间
                    sbin.setKeepwarmTime(MyByte.byteToInt(data[7])*60+MyByte.byteToInt(data[8]));
                    sbin.setKeepwarm(sbin.getKeepwarmTime()>0);

                    sbin.setPurifiTime(MyByte.byteToInt(data[10]));
                    sbin.setPurifi(d==1);
                    if(f==1){
                        int countTime =MyByte.byteToInt(data[11])*60+MyByte.byteToInt(data[12]);
                        sbin.setCountTime(countTime);
                    }
                    // kettleStatus is 1 + g + 2h, so it ranges from 1 to 4; g=1 and h=0 gives 2.
                    sbin.setKettleStatus(1+g+h*2);
                }else{ //关机
                    sbin.setOnOff(0);
                    sbin.setKettleStatus(0);
                }
                // The current temperature is read in both branches, so even an off frame must
                // reach index 9.
                sbin.setCurrentTemper(MyByte.byteToInt(data[9]));

                break;
            case 2:     //模式查询
                // Same layout as CmdDataExecute.modeBuffer(bin). Any frame of this type also marks
                // the kettle as on.
                if (data.length < 10) break;
                sbin.setOnOff(1);
                sbin.setModeType(MyByte.byteToInt(data[2]));
                sbin.setModeNumber(MyByte.byteToInt(data[3]));

                int status2 =MyByte.byteToInt(data[4]);
                int a2 = status2 % 2;
                int b2 = status2 % 4/2;
                int c2 = status2 % 8/4;
                int d2 = status2 % 16/8;
                int f2 = status2 % 32/16;

                sbin.setTemper(MyByte.byteToInt(data[5]));
                sbin.setKeepwarmTemper(MyByte.byteToInt(data[6]));
                sbin.setKeepwarmTime(MyByte.byteToInt(data[8]*60+data[9]));
                // The keepwarm flag comes from bit 1 of the flag byte, matching the value 2 the
                // builder adds for keepwarm.
                sbin.setKeepwarm(b2%2 ==1);
                sbin.setPurifiTime(MyByte.byteToInt(data[7]));

                break;
            case 3:
                // Mirrors the timed frame: flags at 3, weekday at 4, start time at 5 and 6, mode
                // type and number at 7 and 8.
                if (data.length < 9) break;
                sbin.setModeType(MyByte.byteToInt(data[7]));
                sbin.setModeNumber(MyByte.byteToInt(data[8]));
                sbin.setWeekValue(MyByte.byteToInt(data[4]));
                sbin.setTimingTime(MyByte.byteToInt(data[4]),MyByte.byteToInt(data[5]*60+data[6]));//时间(几点钟)
                sbin.setWeekValue(MyByte.byteToInt(data[4]));//周几
                int week  = MyByte.byteToInt(data[3]);
                int weekDay = week % 2;
                int weekCycle = week % 4/2;
                // Bit 1 of byte 3 is the cycle flag that the timed builder sets when isCycle is
                // true.
                sbin.setCycle(weekCycle==1);//是否循环
                break;

            case 4:
                if (data.length < 5) break;
                // Mirrors CmdDataExecute.keepwarm; the keepwarm flag is derived from a positive
                // time.
                sbin.setKeepwarmTemper(MyByte.byteToInt(data[2]));
                sbin.setKeepwarmTime(MyByte.byteToInt(data[3]*60+MyByte.byteToInt(data[4])));
                sbin.setKeepwarm(sbin.getKeepwarmTime()>0);
                break;

        }
    }

    private void processE1(byte[] data) {
        if (data.length < 2) {
            return;
        }
        // The raw code byte is stored as 0–255 with no range check.
        sbin.setErrorCode(MyByte.byteToInt(data[1]));
    }



    /**
     * Every value is read as a string. A missing key throws JSONException, which is caught, so
     * fields set before that key keep their new values and later ones are skipped. A non-numeric
     * value makes parseInt throw NumberFormatException to the caller. contains("1") treats both
     * "1" and "10" as true.
     */
    protected void parseJSONObject(JSONObject jsonObject) {
        try {
            sbin.setBoil(jsonObject.getString("isBoil").contains("1"));
            sbin.setKeepwarmTemper(Integer.parseInt(jsonObject.getString("keepwarmTemper")));
            sbin.setKeepwarmTime(Integer.parseInt(jsonObject.getString("keepwarmTime")));
            sbin.setKeepwarm(jsonObject.getString("isKeepwarm").contains("1"));
            sbin.setCurrentTemper(Integer.parseInt(jsonObject.getString("currentTemper")));
            sbin.setTemper(Integer.parseInt(jsonObject.getString("temper")));
            sbin.setKettleStatus(Integer.parseInt(jsonObject.getString("kettleStatus")));
            sbin.setModeNumber(Integer.parseInt(jsonObject.getString("mode")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
