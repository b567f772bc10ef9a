/*
 * Creates and rebuilds the SQLite table of favorite folder paths, seeding it with default folders
 * found on external storage. onCreate builds the table and inserts one row per default folder that
 * exists. onUpgrade drops the table and reruns onCreate, so any version change discards saved
 * favorites.
 */
package com.almero.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

class FavoritesDbHelper extends SQLiteOpenHelper {

	public FavoritesDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table favoirtes (_id integer primary key autoincrement, _path TEXT);");

		for (int i = 0; i < FavoritesProvider.DEFAULT_FOLDERS.length; i++) {

			ContentValues insertValues = new ContentValues();
			String fullPath = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ FavoritesProvider.DEFAULT_FOLDERS[i];
			File file = new File(fullPath);

			// Only folders present on disk are seeded; missing ones are skipped without any error.
			if (file.exists()) {
				insertValues.put("_path", fullPath);
				db.insert("favoirtes", null, insertValues);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS favoirtes");
		onCreate(db);
	}
}
