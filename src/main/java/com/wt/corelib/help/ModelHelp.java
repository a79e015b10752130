/*
 * Supplies a fixed model string, always the literal "md".
 */
package com.wt.corelib.help;

public class ModelHelp {
	
	public static String getModel(){
		return "md";
	}

}
