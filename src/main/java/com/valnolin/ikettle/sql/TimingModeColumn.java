/*
 * Column and table names for the timing table, kept as constants so statements share one spelling.
 * The second group uses the same column names as kettleTable, such as modeType, name and temper.
 */
package com.valnolin.ikettle.sql;

/**
 * 预约模式表 字段
 */
public interface TimingModeColumn {

	/** 表名 */
	public static final String Table_Name = "timingTable";
	public static final String Id = "id";
	public static final String TimingId = "timingId";
	/** ModeNumber:对应水壶模式号码 */
	public static final String ModeNumber = "modeNumber";
	/** WeekValue:预约日期（周一周五这种） */
	public static final String WeekValue = "weekValue";
	/** Time：预约开始时间（使用预约值） */
	public static final String Time = "time";
	/** IsUse:是否启用 */
	public static final String IsUse = "isUse";

	// 水壶模式字段
	public static final String ModeType = "modeType";

	/**
	 * The constant is called Language, but its value is modeLanguage, the same column name
	 * KettleModeSQLService uses.
	 */
	public static final String Language = "modeLanguage";
	/** 模式名 */
	public static final String Name = "name";
	/** 图片路径 */
	public static final String ImagePath = "imagePath";
	/** 模式温度  */
	public static final String Temper = "temper";
	/** 提示 */
	public static final String Message = "message";
	/** 是否保温 */
	public static final String KeepwarmOpen = "keepwarmOpen";
	/** 保温温度  */
	public static final String KeepwarmTemper = "keepwarmTemper";
	/** 保温时长  */
	public static final String KeepwarmTime = "keepwarmTime";
	/** 是否滤清 */
	public static final String BoilOpen = "boilOpen";
	/** 滤清时长  */
	public static final String PurifiTime = "purifiTime";

}
