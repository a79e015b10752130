/*
 * Device record that adds a password, an open flag, an image path and a DeviceControlBin to the
 * connection fields inherited from ConnectDevice. It starts a connection through the control's
 * ConnectionInterface.
 */
package com.valnolin.ikettle.bin;

import android.util.Log;

import com.valnolin.ikettle.activity.KettleActivity;
import com.valnolin.ikettle.agreement.DeviceControlBin;
import com.wt.corelib.connect.ConnectDevice;
import com.wt.corelib.connect.ConnectionInterface;

public class DeviceBin extends ConnectDevice {
    private String password;

    private boolean open;
    //设备图片
    private String imagePath;

    private byte keyword;

    /**
     * Throws NullPointerException until setDeviceControl has supplied a control. The same
     * precondition holds for connect.
     */
    public ConnectionInterface getConnectionInterface() {
        return deviceControl.getConnectionInterface();
    }

    /**
     * Does nothing when the control has no interface. Otherwise it stops the current connection,
     * waits 100 ms, then connects with the address, password and MAC. An interrupt during the wait
     * is ignored and the connect still runs.
     */
    public void connect() {
        if (deviceControl.getConnectionInterface() != null) {
            KettleActivity.isShowLost = false;
            deviceControl.getConnectionInterface().stopConncet();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            Log.d("tag", "开始连接" + this.address);
            deviceControl.getConnectionInterface().connect(getAddress(), getPassword(), getMac());
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String image) {
        this.imagePath = image;
    }

    public DeviceControlBin getDeviceControl() {
        return deviceControl;
    }

    public void setDeviceControl(DeviceControlBin deviceControl) {
        this.deviceControl = deviceControl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private DeviceControlBin deviceControl;


    @Override
    public String toString() {
        return "{ID:" + id + ", name:" + name + ", address:" + address + ", deviceType:" + deviceType + ", mac:" + mac + ", isLock:" + isLock + ", isVisible:" + isVisible + "}";
    }
}
