/*
 * Names the device table and its columns for DeviceBinSQLService's schema and queries.
 */
package com.valnolin.ikettle.sql;

public interface DeviceBinColumn {
	String Table_Name = "device";
	String Id = "id";
	String Name = "name";
	String Mac = "mac";
	String Imgpath = "imgPath";
	String deviceType = "deviceType";
	String Password = "password";
}
