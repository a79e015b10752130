/*
 * Sends commands to the kettle and keeps a shared DeviceStatusBin up to date. The constructor
 * wraps the same status object in a CmdDataParse, and setConnectionInterface must then be called
 * so that parser receives the connection's replies. Most command methods check the link with
 * checkConnection, build bytes through CmdDataExecute or inline, and send them with writeEncrypt.
 * When AppConstantsCoreLib.isDemo is set, they also imitate the reply by passing a frame to the
 * parser or setting status fields directly.
 */
package com.valnolin.ikettle.agreement;

import android.util.Log;

import com.valnolin.ikettle.bin.KettleModeBin;
import com.wt.corelib.connect.ConnectionInterface;
import com.wt.corelib.constants.AppConstantsCoreLib;

import java.util.Date;

import org.json.JSONObject;

/**
 * 设备控制
 */
public class DeviceControlBin {

    private static final String TAG = "tag";

    private DeviceStatusBin sbin;
    private ConnectionInterface mConnectionInterface;
    private CmdDataParse cmdParseImpl;


    /**
     * cinterface must not be null. The parser already exists from the constructor, so it is
     * registered at once.
     */
    public void setConnectionInterface(ConnectionInterface cinterface) {
        mConnectionInterface = cinterface;
        mConnectionInterface.setDataProtocolService(cmdParseImpl);
    }
    public ConnectionInterface getConnectionInterface() {
        return mConnectionInterface;
    }

    public DeviceControlBin(DeviceStatusBin bin) {
        this.sbin = bin;
        cmdParseImpl = new CmdDataParse(bin);
    }
    public DeviceStatusBin getDeviceStatusBin() {
        return sbin;
    }
    public CmdDataParse getCmdDataParse() {
        return cmdParseImpl;
    }

    public void selectKeepwarm(){
    }

    //保温
    public void setKeepwarm(int time,int temper) {
        // If not linked, the command is dropped and checkConnection only logs.
        if(checkConnection()){
            byte[] buffer = CmdDataExecute.keepwarm(time,temper);
            mConnectionInterface.writeEncrypt(buffer);
            if(AppConstantsCoreLib.isDemo) {
                // The frame is changed only after it has been written, so the device still
                // receives 0xA2. Swapping the header to 0xB2 turns it into a type-4 reply that
                // processB2 decodes.
                buffer[0] = (byte) 0xB2;
                cmdParseImpl.processData(buffer);
            }
        }
    }

    public void setKettleSwitch(boolean isOn) {
        if(checkConnection()){
            mConnectionInterface.writeEncrypt(CmdDataExecute.getSingleControlBuffer(CmdDataExecute.Type_switch, (isOn ? 1 : 0)));
            if(AppConstantsCoreLib.isDemo) {
                // The echo uses the 0xB1 switch layout, which processB1 turns into setOnOff.
                cmdParseImpl.processData(new byte[]{(byte) 0xb1, (byte) CmdDataExecute.Type_switch, (byte) (isOn ? 1 : 0)});
            }
        }
    }

    public void selectKettleSwitch() {
    }

    public void setModeBin(KettleModeBin bin) {
        if(checkConnection()){
            mConnectionInterface.writeEncrypt(CmdDataExecute.modeBuffer(bin));
            //设置模式
            if(AppConstantsCoreLib.isDemo){
                sbin.setBoil(bin.isBoil());
                sbin.setKeepwarmTemper(bin.getKeepwarmTemper());
                sbin.setKeepwarmTime(bin.getKeepwarmTime());
                sbin.setModeNumber(bin.getModeNumber());
                sbin.setModeType(bin.getModeType());
                sbin.setKettleStatus(1);
                sbin.setPurifiTime(bin.getPurifyTime());
                sbin.setPurifi(bin.isPurify());
                sbin.setKeepwarm(bin.isKeepwarm());
                sbin.setTemper(bin.getTemper());
                sbin.setCurrentTemper(bin.getTemper()-10);
                sbin.setName(bin.getName());
                sbin.setOnOff(1);
            }
        }
    }

    //定时
    public void setModeBin(KettleModeBin bin,int weekvalue,int time,boolean isCycle) {
        if(checkConnection()){
            mConnectionInterface.writeEncrypt(CmdDataExecute.modeBuffer(bin,weekvalue,time,isCycle));
            //设置模式
            if(AppConstantsCoreLib.isDemo){
                sbin.setBoil(bin.isBoil());
                sbin.setKeepwarmTemper(bin.getKeepwarmTemper());
                sbin.setKeepwarmTime(bin.getKeepwarmTime());
                sbin.setKettleStatus(3);
                sbin.setOnOff(1);
                sbin.setModeNumber(bin.getModeNumber());
                sbin.setModeType(bin.getModeType());
                sbin.setPurifiTime(bin.getPurifyTime());
                sbin.setPurifi(bin.isPurify());
                sbin.setKeepwarm(bin.isKeepwarm());
                sbin.setTemper(bin.getTemper());
                sbin.setCurrentTemper(bin.getTemper()-10);
                sbin.setName(bin.getName());
                // The countdown is the start time minus the current minutes of the day; a start of
                // 480 at 7:30 (450) gives 30.
                Date d = new Date();
                int nowTime = d.getHours()*60+d.getMinutes();
                sbin.setCountTime(time - nowTime);
            }

        }
    }

    public void selectModelType() {
    }

    public void selectTemperature() {
    }

    public void selectboiling() {
    }

    public void selectKeepwarmTime() {
    }

    /**
     * Returns false when no connection has been set or it is not linked.
     */
    private boolean checkConnection() {
        boolean res;
        if(mConnectionInterface==null|| !mConnectionInterface.isLink()) {
            Log.e(TAG, " ConnectionInterface is null or unlink to device");
            res = false;
        }else{
            res = true;
        }
        return res;
    }

    public void selectNowTemperature() {
        if(checkConnection())
            mConnectionInterface.writeEncrypt(CmdDataExecute.getSingleSelectBuffer(CmdDataExecute.Type_currentTemper));
    }

    public void setName(String name) {
        // Unlike the other commands, the rename frame is sent with plain write instead of
        // writeEncrypt.
        if(checkConnection())
            mConnectionInterface.write(CmdDataExecute.getUpdateNameBuffer(name));
    }

    public void setPurifyTime(int value) {
        if(checkConnection()) {
            mConnectionInterface.writeEncrypt(CmdDataExecute.getSingleControlBuffer(CmdDataExecute.Type_purify, value));
        }
        // This update sits outside the connection check, so in demo mode the purify time is stored
        // even when the kettle is not linked.
        if(AppConstantsCoreLib.isDemo){
            sbin.setPurifiTime(value);
        }
    }

    public void queryTiming() {
        if(checkConnection()) {
            mConnectionInterface.writeEncrypt(CmdDataExecute.getQueryTiming());
        }
    }

    // 同步设备时间
    public void validateData() {
        if(checkConnection()){
            byte[] buffer = new byte[9];
            Date d= new Date();
            buffer[0] = (byte)0xA6;
            buffer[1] = (byte)0;
            // getYear counts from 1900, so %100 keeps the last two digits, and getMonth starts at
            // 0, hence the +1.
            buffer[2] = (byte) (d.getYear()%100);

            buffer[3] = (byte)(d.getMonth()+1);
            buffer[4] = (byte) d.getDate();
            buffer[5] = (byte) d.getHours();
            buffer[6] = (byte) d.getMinutes();
            buffer[7] = (byte) d.getSeconds();
            // The weekday is sent as a single bit: Sunday (getDay 0) is 0x01 and Saturday is 0x40.
            byte week1  = (byte) (0x01<<d.getDay());
            buffer[8] = week1; //获取当前星期

            mConnectionInterface.writeEncrypt(buffer);
        }
    }


    //定时关机
    public void setTimingClose(boolean isclose){
        if(checkConnection()) {

            byte[] buffer = new byte[3];
            buffer[0] = (byte)0xA1;
            buffer[1] = CmdDataExecute.Type_TimingClose;
            buffer[2] = (byte)(isclose ? 1 : 0);

            mConnectionInterface.writeEncrypt(buffer);
            if(AppConstantsCoreLib.isDemo) {
                // processB1 reads no value for this type, so the demo marks the kettle off whether
                // isclose is true or false.
                cmdParseImpl.processData(new byte[] { (byte) 0xB1, CmdDataExecute.Type_TimingClose });
            }
        }
    }

    public void queryStatus(){  //查询指令
        if (checkConnection()) {
            // Status query of type 0; replies of that type are decoded by processB2 case 0.
            byte[] buffer = new byte[2];
            buffer[0] = (byte)0x92;
            buffer[1] =0x00;
            mConnectionInterface.writeEncrypt(buffer);
        }
    }

    //测试是否连接加密的查询指令
    public void queryTest() {
        // There is no checkConnection here, so setConnectionInterface must have been called first.
        byte[] buffer = new byte[2];
        buffer[0] = (byte)0x96;
        buffer[1] =0x00;
        mConnectionInterface.writeEncrypt(buffer);

    }

    public void parseJSONObject(JSONObject jsonObject) {
        cmdParseImpl.parseJSONObject(jsonObject);
    }

    public void setTimingDelete(){
        if(checkConnection()) {
            // Uses the same header as the timed modeBuffer, but with flag byte 0 (bit 0 clear,
            // which the timed command always sets) and zeros in every later byte.
            byte[] buffer = new byte[15];
            buffer[0] = (byte)0xA2;
            buffer[1] = (byte)0x03;
            buffer[2] = (byte)0X01;
            buffer[3] = 0;
            mConnectionInterface.writeEncrypt(buffer);

        }
    }

}
