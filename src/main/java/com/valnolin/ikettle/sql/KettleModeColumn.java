/*
 * Names the kettleTable table and its columns for stored kettle modes: mode number, type,
 * localized names, usage count, image, temperature, and the boil, keep-warm and purify settings.
 */
package com.valnolin.ikettle.sql;

public interface KettleModeColumn {
	/**
	 * Interface fields are implicitly public static final, so the explicit modifiers change
	 * nothing.
	 */
	public static final String Table_Name = "kettleTable";
	public static final String Id = "id";
	public static final String ModeNumber = "modeNumber";
	public static final String Name = "name";
	public static final String NameCN = "nameCN";
	public static final String ModeType = "modeType";
	public static final String Count = "count";
	public static final String Message = "message";
	/**
	 * The constant is Language but the column is named modeLanguage.
	 */
	public static final String Language = "modeLanguage";
	public static final String ImagePath = "imagePath";
	public static final String Temper = "temper";
	public static final String LastTime = "lastTime";
	public static final String BoilOpen = "boilOpen";
	public static final String KeepwarmOpen = "keepwarmOpen";
	public static final String KeepwarmTemper = "keepwarmTemper";
	public static final String KeepwarmTime = "keepwarmTime";
	public static final String PurifiTime = "purifiTime";
}
