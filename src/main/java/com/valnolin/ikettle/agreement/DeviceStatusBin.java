/*
 * Holds the last known state of one kettle and pushes each change to a single IStatusListener.
 * Most setters store the value and then call the matching listener method. When no listener is
 * set, they only store. The protected setters can be called from this package and from subclasses,
 * and the public ones from anywhere. Some callbacks read companion fields, so those fields must be
 * set before the setter that fires the callback.
 */
package com.valnolin.ikettle.agreement;

/**
 * 设备状态
 */
public class DeviceStatusBin {

    private String name;//设备名称
    private int modeNumber;
    private boolean isBoil;         //是否在烧水
    private boolean isKeepwarm;     //是否已保温
    private boolean isPurifi;       //是否已沸腾（灭菌）
    private int keepwarmTime;       //保温时间
    private int keepwarmTemper;     //保温温度
    private int modeType;           //模式类型
    private int purifiTime;         //灭菌时间
    private int temper;             //水温
    private int currentTemper;      //当前温度
    private int kettleStatus;       //烧水器当前状态
    private int errorCode;          //烧水器当前故障
    private int onOff;              //开关
    private boolean isTiming;       //定时开关
    private int timingTime;         //定时时间
    private int weekValue;          //周数
    private boolean isCycle;        //周期
    private int countTime;          //倒计时长

    /**
     * Single observer. Null means changes are stored without any callback, and setListener
     * replaces any previous listener.
     */
    private IStatusListener listener;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getModeNumber() {
        return modeNumber;
    }

    protected void setModeNumber(int modeNumber) {
        this.modeNumber = modeNumber;
        if (listener != null) {
            listener.onModelNumber(modeNumber);
        }
    }

    public boolean isBoil() {
        return isBoil;
    }

    protected void setBoil(boolean isBoil) {
        this.isBoil = isBoil;
        if (listener != null) {
            listener.onBoiling(isBoil);
        }
    }

    public boolean isKeepwarm() {
        return isKeepwarm;
    }

    /**
     * The callback fires before the flag is stored and carries the current keepwarmTime and
     * keepwarmTemper, so call setKeepwarmTime and setKeepwarmTemper first. A getter called from
     * inside the callback still returns the old flag.
     */
    protected void setKeepwarm(boolean isKeepwarm) {
        if (listener != null) {
            listener.onKeepwarm(isKeepwarm, keepwarmTime, keepwarmTemper);
        }
        this.isKeepwarm = isKeepwarm;
    }

    public boolean isPurifi() {
        return isPurifi;
    }

    /**
     * The callback carries the stored purifiTime, so setPurifiTime should run before this.
     */
    protected void setPurifi(boolean isPurifi) {
        this.isPurifi = isPurifi;
        if (listener != null) {
            listener.onPurify(isPurifi, purifiTime);
        }
    }

    public int getKeepwarmTime() {
        return keepwarmTime;
    }

    /**
     * Also sets the keep-warm flag without notifying: 30 makes it true, and 0 or a negative value
     * makes it false. Only setKeepwarm reports the flag to the listener.
     */
    protected void setKeepwarmTime(int keepwarmTime) {
        this.keepwarmTime = keepwarmTime;
        this.isKeepwarm = (keepwarmTime > 0);
    }

    public int getKeepwarmTemper() {
        return keepwarmTemper;
    }

    protected void setKeepwarmTemper(int keepwarmTemper) {
        this.keepwarmTemper = keepwarmTemper;
    }

    public int getModeType() {
        return modeType;
    }

    protected void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public int getPurifiTime() {
        return purifiTime;
    }

    protected void setPurifiTime(int purifiTime) {
        this.purifiTime = purifiTime;
    }

    public int getTemper() {
        return temper;
    }

    protected void setTemper(int temper) {
        this.temper = temper;
        if (listener != null) {
            listener.OnTemperature(temper);
        }
    }

    public int getCurrentTemper() {
        return currentTemper;
    }

    /**
     * Notifies before storing, so getCurrentTemper called inside onCurrentTemperature returns the
     * previous reading.
     */
    protected void setCurrentTemper(int currentTemper) {
        if (listener != null) {
            listener.onCurrentTemperature(currentTemper);
        }
        this.currentTemper = currentTemper;
    }

    public int getKettleStatus() {
        return kettleStatus;
    }

    protected void setKettleStatus(int kettleStatus) {
        this.kettleStatus = kettleStatus;
        if (listener != null) {
            listener.onKettleStatus(kettleStatus);
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    protected void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        if (listener != null) {
            listener.onErrorCode(errorCode);
        }
    }

    public IStatusListener getListener() {
        return listener;
    }

    public void setListener(IStatusListener listener) {
        this.listener = listener;
    }

    public int isOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
        if (listener != null) {
            listener.onKettleSwitch(onOff);
        }
    }

    public boolean isTiming() {
        return isTiming;
    }

    public void setTiming(boolean isTiming) {
        this.isTiming = isTiming;
        if (listener != null) {
            listener.onTiming(isTiming);
        }
    }

    /**
     * As in setCurrentTemper, the callback runs before weekValue and timingTime are updated, so
     * getters called from it see the old schedule.
     */
    public void setTimingTime(int weekValue, int time) {
        if (listener != null) {
            listener.onTimingTime(weekValue, time);
        }
        this.weekValue = weekValue;
        this.timingTime = time;
    }

    public int getWeekValue() {
        return weekValue;
    }

    public int getTimingTime() {
        return timingTime;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * No callback here. Cycle, week value and the single-argument timing time are stored silently,
     * unlike the setters above.
     */
    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public int getCountTime() {
        return countTime;
    }

    public void setCountTime(int countTime) {
        this.countTime = countTime;
        if (listener != null) {
            listener.onTimingCount(countTime);
        }
    }

    public void setWeekValue(int weekValue) {
        this.weekValue = weekValue;
    }

    public void setTimingTime(int timingTime) {
        this.timingTime = timingTime;
    }
}
