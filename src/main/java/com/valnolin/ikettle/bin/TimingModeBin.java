/*
 * Record of a scheduled mode. It holds the same heating, keep-warm and sterilizing settings as a
 * stored mode, plus the week value, hour and minute it runs at, whether it repeats, and whether it
 * is in use. It is a plain holder. The only derived value is the sterilize flag, which
 * setPurifiTime updates from the time. getInitModeBin provides a starting record with these
 * settings cleared.
 */
package com.valnolin.ikettle.bin;

/**
 * 定时模式
 */
public class TimingModeBin {
    /**
     * id and timingId are separate fields, and nothing here relates the two.
     */
    private int id;
    private int timingId;           //定时ID
    private int modeNumber;         //模式编号
    private boolean isBoil;         //是否在烧水
    private boolean isKeepwarm;     //是否已保温
    private boolean isPurifi;       //是否已沸腾（灭菌）
    private int keepwarmTime;       //保温时间
    private int keepwarmTemper;     //保温温度
    private int modeType;           //模式类型
    private int purifiTime;         //灭菌时间
    private int temper;             //目标温度
    private int currentTemper;      //当前温度

    private String name;            //名称
    private String message = "";    //讯息内容
    private String language;        //语言类型
    private String imagePath;        //图片名称

    /**
     * Stored as given; nothing here checks its range or encoding.
     */
    private int weekValue;      //周数
    /**
     * Hour and minute are stored without range checks.
     */
    private int hour;           //小时
    private int minute;         //分钟
    private boolean isCycle;         //是否按周期
    private boolean isUse;         //是否在使用

    /**
     * Clears boil, keep-warm, mode type, mode number and sterilizing time. Name, language and
     * image path stay null, message is empty, and hour, minute and week value are 0.
     */
    public static TimingModeBin getInitModeBin() {
        TimingModeBin bin = new TimingModeBin();
        bin.setBoil(false);
        bin.setKeepwarm(false);
        bin.setModeType(0);
        bin.setModeNumber(0);
        bin.setPurifiTime(0);
        return bin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getModeNumber() {
        return modeNumber;
    }

    public void setModeNumber(int modeNumber) {
        this.modeNumber = modeNumber;
    }

    public boolean isBoil() {
        return isBoil;
    }

    public void setBoil(boolean isBoil) {
        this.isBoil = isBoil;
    }

    /**
     * Returns the stored flag. Unlike KettleModeBin, it does not depend on keepwarmTime, so set
     * both when changing keep-warm.
     */
    public boolean isKeepwarm() {
        return isKeepwarm;
    }

    public void setKeepwarm(boolean isKeepwarm) {
        this.isKeepwarm = isKeepwarm;
    }

    public boolean isPurifi() {
        return isPurifi;
    }

    public int getKeepwarmTime() {
        return keepwarmTime;
    }

    public void setKeepwarmTime(int keepwarmTime) {
        this.keepwarmTime = keepwarmTime;
    }

    public int getKeepwarmTemper() {
        return keepwarmTemper;
    }

    public void setKeepwarmTemper(int keepwarmTemper) {
        this.keepwarmTemper = keepwarmTemper;
    }

    public int getModeType() {
        return modeType;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public int getPurifiTime() {
        return purifiTime;
    }

    /**
     * Also sets the sterilize flag: 15 makes isPurifi() true, and 0 makes it false.
     */
    public void setPurifiTime(int purifiTime) {
        this.purifiTime = purifiTime;
        this.isPurifi = purifiTime > 0;
    }

    public int getTemper() {
        return temper;
    }

    public void setTemper(int temper) {
        this.temper = temper;
    }

    public int getCurrentTemper() {
        return currentTemper;
    }

    public void setCurrentTemper(int currentTemper) {
        this.currentTemper = currentTemper;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getWeekValue() {
        return weekValue;
    }

    public void setWeekValue(int weekValue) {
        this.weekValue = weekValue;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getTimingId() {
        return timingId;
    }

    public void setTimingId(int timingId) {
        this.timingId = timingId;
    }

    public boolean isUse() {
        return isUse;
    }

    public void setUse(boolean use) {
        isUse = use;
    }

    /**
     * Overrides the flag derived by setPurifiTime. Whichever of the two runs last decides what
     * isPurifi() returns.
     */
    public void setPurifi(boolean isPurifi) {
        this.isPurifi = isPurifi;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }
}
