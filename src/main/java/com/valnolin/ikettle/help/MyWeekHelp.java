/*
 * Reads a weekday bitmask with bit 0 as Monday through bit 6 as Sunday. getWeekStr turns the mask
 * into a localized label, and getDate splits it into eight digits.
 */
package com.valnolin.ikettle.help;

import android.content.Context;

import com.melnovio.kettle.R;

import java.util.ArrayList;
import java.util.List;

public class MyWeekHelp {

	/**
	 * @param ctx
	 * @param week
	 *            一周用十进制表示时，等于的整数
	 * @return 一周
	 */
	public static String getWeekStr(Context ctx, int week) {
		String weekStr = "";
		// Exact matches only: 127 is all seven day bits and 31 is bits 0 to 4 (Monday to Friday);
		// 159, which is 31 plus 128, falls through to the per-day branch.
		if (week == 127){
			weekStr = ctx.getResources().getText(R.string.alarmsetting_allday).toString();
		}else if (week == 31){
			weekStr = ctx.getResources().getText(R.string.alarmsetting_workday).toString();
		}else{
			// Day names are joined with no separator; week 5 (1 + 4) gives the Monday text
			// followed by the Wednesday text, and 0 gives an empty string.
			if ((week & 1) > 0) {
				weekStr += ctx.getResources().getText(R.string.alarmsetting_mon).toString();
			}
			if ((week & 2) > 0) {
				weekStr += ctx.getResources().getText(R.string.alarmsetting_tues).toString();
			}
			if ((week & 4) > 0) {
				weekStr += ctx.getResources().getText(R.string.alarmsetting_wed).toString();
			}
			if ((week & 8) > 0) {
				weekStr += ctx.getResources().getText(R.string.alarmsetting_thur).toString();
			}
			if ((week & 16) > 0) {
				weekStr += ctx.getResources().getText(R.string.alarmsetting_fri).toString();
			}
			if ((week & 32) > 0) {
				weekStr += ctx.getResources().getText(R.string.alarmsetting_sat).toString();
			}
			if ((week & 64) > 0) {
				weekStr += ctx.getResources().getText(R.string.alarmsetting_sun).toString();
			}
		}
		return weekStr;
	}
	public static List<Integer> getDate(int week){
		List<Integer> tempDateList = new ArrayList<Integer>();
		// Index i holds bit i, so 37 (binary 100101) gives [1,0,1,0,0,1,0,0].
		tempDateList.add(0, week % 2);
		tempDateList.add(1, (week % 4) / 2);
		tempDateList.add(2, (week % 8) / 4);
		tempDateList.add(3, (week % 16) / 8);
		tempDateList.add(4, (week % 32) / 16);
		tempDateList.add(5, (week % 64) / 32);
		tempDateList.add(6, (week % 128) / 64);
		// The last entry is every value above bit 6, not a single bit: 256 gives 2 here. A
		// negative week yields negative entries because Java's % keeps the sign.
		tempDateList.add(7, week / 128);
		return tempDateList;
	}
}
