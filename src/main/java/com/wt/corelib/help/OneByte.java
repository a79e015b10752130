/*
 * Converts between an int and a list of its eight low bits, least significant bit first.
 */
package com.wt.corelib.help;

import java.util.ArrayList;
import java.util.List;

public class OneByte {
	//从一个Byte中取得8个bit
	public static List<Integer> getDate(int check){
		List<Integer> temp=new ArrayList<Integer>();
		// For example, 5 gives [1,0,1,0,0,0,0,0]; for values above 255, the last entry exceeds 1.
		temp.add(0,check%2);
		temp.add(1,(check%4)/2);
		temp.add(2,(check%8)/4);
		temp.add(3,(check%16)/8);
		temp.add(4,(check%32)/16);
		temp.add(5,(check%64)/32);
		temp.add(6,(check%128)/64);
		temp.add(7,check/128);
		return temp;
	}
	//8个bit转成一个Byte
	public static int getDate(List<Integer> isCheckedList){
		int d=0;
		int i=1;
		for (Integer integer : isCheckedList) {
			d+=i*integer;
			i=i*2;
		}
		return d;
	}
	//从一个Byte中取得CheckIndex位的bit index从1开始算起
	public static int getOne(int data,int CheckIndex){
		// An index outside 1..8 returns 0; getOne(5, 3) returns 1.
		if(CheckIndex>8||CheckIndex<1){
			return 0;
		}
		List<Integer> list=OneByte.getDate(data);
		return list.get(CheckIndex-1);
	}
}
