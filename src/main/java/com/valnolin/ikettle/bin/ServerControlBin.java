/*
 * Command payload for the server that holds every value as a string. Most fields start as "FF" and
 * keep it until a setter writes them. Boolean setters write "01" or "00", and int setters write
 * the number in decimal. getEmptyControlBin returns an instance that holds only these defaults.
 */
package com.valnolin.ikettle.bin;

public class ServerControlBin {

    /**
     * 控制指令发送给服务器，服务器转发给电热水壶
     */

    private String onOff = "FF";//开关指令，默认FF
    protected String isVisible = "FF";     //是否在设备显示，默认FF
    protected String isLock = "FF";        //是否设备锁，默认FF
    private String environmentalOpen = "FF";//指定场景开关，默认FF


    /**
     * 发送给设备具体参数
     */
    private String type;               //类型
    /**
     * type and mac have no default and stay null until set.
     */
    private String mac;
    private String isKeepwarm = "FF";     //是否保温
    private String keepwarmTime = "FF";  //保温时间
    private String keepwarmTemper = "FF"; //保温温度
    private String isBoil = "FF";          //是否烧水
    private String isPurify = "FF";        //是否灭菌
    private String purifyTime = "FF";      //灭菌时间
    private String temper = "FF";          //烧水目标温度
    private String modeType = "FF";        //模式类型编号

    public String getOnOff() {
        return onOff;
    }

    /**
     * Stored exactly as given, with no conversion, unlike the boolean setters.
     */
    public void setOnOff(String onOff) {
        this.onOff = onOff;
    }

    public String getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean isVisible) {
        // true gives "01" and false gives "00". No setter here or in the other boolean setters
        // restores "FF" once it is replaced.
        this.isVisible = (isVisible ? "01" : "00");
    }

    public String getIsLock() {
        return isLock;
    }

    public void setIsLock(boolean isLock) {
        this.isLock = (isLock ? "01" : "00");
    }

    public String getEnvironmentalOpen() {
        return environmentalOpen;
    }

    public void setEnvironmentalOpen(String environmentalOpen) {
        this.environmentalOpen = environmentalOpen;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsKeepwarm() {
        return isKeepwarm;
    }

    public void setIsKeepwarm(boolean isKeepwarm) {
        this.isKeepwarm = (isKeepwarm ? "01" : "00");
    }

    public String getKeepwarmTime() {
        return keepwarmTime;
    }

    public void setKeepwarmTime(int keepwarmTime) {
        // Plain decimal with no padding: 5 gives "5" and 120 gives "120". The other int setters
        // work the same way.
        this.keepwarmTime = "" + keepwarmTime;
    }

    public String getKeepwarmTemper() {
        return keepwarmTemper;
    }

    public void setKeepwarmTemper(int keepwarmTemper) {
        this.keepwarmTemper = "" + keepwarmTemper;
    }

    public String getIsBoil() {
        return isBoil;
    }

    public void setIsBoil(boolean isBoil) {
        this.isBoil = (isBoil ? "01" : "00");
    }

    public String getIsPurify() {
        return isPurify;
    }

    public void setIsPurify(boolean isPurify) {
        this.isPurify = (isPurify ? "01" : "00");
    }

    public String getPurifyTime() {
        return purifyTime;
    }

    public void setPurifyTime(int purifyTime) {
        this.purifyTime = "" + purifyTime;
    }

    public String getTemper() {
        return temper;
    }

    public void setTemper(int temper) {
        this.temper = "" + temper;
    }

    public String getModeType() {
        return modeType;
    }

    public void setModeType(int modeType) {
        this.modeType = "" + modeType;
    }


    /**
     * Sets the four general control fields to "FF", the values they already hold at construction.
     * All device parameters also keep their defaults, and type and mac are null.
     */
    public static ServerControlBin getEmptyControlBin() {
        ServerControlBin scbin = new ServerControlBin();
        scbin.environmentalOpen = "FF";
        scbin.isLock = "FF";
        scbin.isVisible = "FF";
        scbin.onOff = "FF";
        return scbin;
    }
}
