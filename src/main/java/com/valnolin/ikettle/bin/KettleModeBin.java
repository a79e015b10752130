/*
 * Serializable record of one kettle mode: heating, keep-warm and sterilizing settings, display
 * text and image, and a usage count with the time it was last used. getInitModeBin gives a default
 * starting record, and updateCount stamps usage through the shared formatter. The static constants
 * hold reserved mode numbers and kettle status codes. The two state flags are read or derived from
 * their times rather than set on their own.
 */
package com.valnolin.ikettle.bin;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KettleModeBin implements Serializable {
    private int id;
    private int modeNumber;  //模式编号
    private boolean isBoil;         //是否在烧水
    private boolean isKeepwarm;     //是否已保温
    private boolean isPurifi;       //是否已沸腾（灭菌）
    private int keepwarmTime;       //保温时间
    private int keepwarmTemper;     //保温温度
    private int modeType;           //模式类型
    private int purifiTime;         //灭菌时间
    private int temper;             //目标温度
    private int currentTemper;      //当前温度

    private String language;            //语言类型
    private String name="";        //名称
    private String nameCN="";        //名称中文
    private String message = "";    //讯息内容
    private String imagePath;        //图片名称
    private int count;        //用过次数
    private String lastTime = "";        //上次使用时间

    public static final int modeNuber_boil = 0xFE;    //模式编号:烧水
    public static final int modeNuber_keepwarm = 0xFF;    //模式编号:保温
    public static final int modeNuber_diy = 0xFD;    //模式编号:自定


    //初始模式编号是19
    public static final int modeNumber_Start = 19;



    //电热水壶状态 00：空闲，01：工作，02：保温，03：定时
    public static int status_free = 0x00;    //空闲
    public static int status_work = 0x01;    //工作
    public static int status_keepwarm = 0x02;    //保温
    public static int status_timing = 0x03;    //定时


    /**
     * Defaults are: not boiling, target 60, keep-warm temperature 30, and zero mode type, mode
     * number and sterilizing time, with image "image001". keepwarmTime stays 0, so isKeepwarm()
     * returns false.
     */
    public static KettleModeBin getInitModeBin() {
        KettleModeBin bin = new KettleModeBin();
        bin.setBoil(false);
        bin.setKeepwarm(false);
        bin.setModeType(0);
        bin.setModeNumber(0);
        bin.setPurifyTime(0);
        bin.setTemper(60);
        bin.setKeepwarmTemper(30);
        bin.setImagePath("image001");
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
     * Derived from keepwarmTime, not from the field written by setKeepwarm. A time of 0 reads as
     * false even after setKeepwarm(true), so set keepwarmTime to change this result.
     */
    public boolean isKeepwarm() {
        return keepwarmTime > 0;
    }

    public void setKeepwarm(boolean isKeepwarm) {
        this.isKeepwarm = isKeepwarm;
    }

    public boolean isPurify() {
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

    public int getPurifyTime() {
        return purifiTime;
    }

    /**
     * The only way to set the sterilize flag: 10 makes isPurify() true, and 0 makes it false.
     */
    public void setPurifyTime(int purifyTime) {
        this.purifiTime = purifyTime;
        isPurifi = purifyTime > 0;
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLastTime() {
        // Null is returned as an empty string, so callers can use the value without a null check.
        return lastTime == null ? "" : lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * Adds one use and records the current time as the last-used time, in yyyy-MM-dd HH:mm:ss
     * form, via the shared formatter.
     */
    public void updateCount() {
        this.count++;
        lastTime = sdf.format(new Date());
    }

    public String getNameCN() {
        return nameCN == null ? "" : nameCN;
    }

    public void setNameCN(String nameCN) {
        this.nameCN = nameCN;
    }

    /**
     * Shared by every instance and by main. Its pattern fixes the text format of lastTime.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");



    public static void main(String[] args){
        System.out.println(sdf.format(new Date()));
        // substring(5, 16) keeps the MM-dd HH:mm part of the pattern, dropping the year and the
        // seconds.
        System.out.println(sdf.format(new Date()).substring(5, 16));
    }
}
