/*
 * Deletes one of the app's private databases, by name, through the given Context.
 */
package com.valnolin.ikettle.help;

import android.content.Context;

public class DataCleanManager {

	public static void cleanDatabaseByName(Context context, String dbName) {
		context.deleteDatabase(dbName);
	}
}
