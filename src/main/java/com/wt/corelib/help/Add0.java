/*
 * Pads 0 to 9 to two digits, so 5 becomes "05"; any other value, negatives included, is returned
 * unchanged.
 */
package com.wt.corelib.help;

/**
 * 根据数字加0返回
 */
public class Add0 {
	
	public static String add0(int numb){
		if(numb > 9 || numb < 0)
			return numb+"";
		else 
			return "0"+numb;		
	}
}
