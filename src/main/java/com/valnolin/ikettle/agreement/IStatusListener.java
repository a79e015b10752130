package com.valnolin.ikettle.agreement;

/**
 * Callbacks are invoked synchronously from DeviceStatusBin setters on the caller's thread.
 * onKeepwarm and onPurify also receive the time and temperature already held in the status object,
 * not values passed to the setter.
 */
public interface IStatusListener {

    /**
     * 模式编号，代表的是当前运行的模式
     *
     * @param numer
     */
    void onModelNumber(int numer);

    /**
     * 是否在烧水
     *
     * @param isBoil
     *
     */
    void onBoiling(boolean isBoil);

    /**
     * 是否在保温
     *
     * @param isKeepwarm
     */
    void onKeepwarm(boolean isKeepwarm, int keepwarmTime, int keepwarmTemper);

    /**
     * 是否在灭菌，如果灭菌，灭菌时间是多久
     *
     * @param isPurify
     *
     */
    void onPurify(boolean isPurify, int time);

    /**
     * 目标温度
     *
     * @param temperature
     */
    void OnTemperature(int temperature);

    /**
     * 当前温度
     *
     * @param currentTemperature
     */
    void onCurrentTemperature(int currentTemperature);

    /**
     * 电热水壶状态
     *
     * @param kettleStatus
     */
    void onKettleStatus(int kettleStatus);

    /**
     * 电热水壶故障
     *
     * @param errorCode
     */
    void onErrorCode(int errorCode);

    /**
     * 开关状态
     *
     * @param onOff
     */
    void onKettleSwitch(int onOff);

    /**
     * 是否在定时
     *
     * @param isTiming
     */
    void onTiming(boolean isTiming);

    /**
     * 返回定时时间
     *
     * @param week 定时星期
     * @param time 定时具体时间
     */
    void onTimingTime(int week, int time);

    /**
     * 返回定时倒计时
     *
     * @param countTime
     */
    void onTimingCount(int countTime);

}
