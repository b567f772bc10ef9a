package com.almero.filemanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class FavoritesProvider extends ContentProvider {
	private SQLiteDatabase database;
	private static final UriMatcher URI_MATCHER;

	/**
	 * The authority here must equal the one given to URI_MATCHER in the static block. Row URIs are
	 * built by appending the row id, for example .../data/12.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ FavoritesProvider.class.getName() + "/data");

	public static final String[] DEFAULT_PROJECTION = new String[] {
			"_id", "_path" };
	
	/**
	 * Index i maps to row _id i+1 in update, so the order of this array decides which row each
	 * folder writes.
	 */
	public static String[] DEFAULT_FOLDERS = new String[] {
		"/Download", "/DCIM", "/Pictures", "/Movies", "/Music"
	};

	private static final int DATA = 1;
	private static final int DATA_ID = 2;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

		URI_MATCHER.addURI(FavoritesProvider.class.getName(), "data", DATA);
		URI_MATCHER.addURI(FavoritesProvider.class.getName(), "data/*", DATA_ID);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		int match = URI_MATCHER.match(uri);

		Log.d("FavoritesProvider", "delete=" + match);
		switch (match) {

		case DATA:
			count = database.delete("favoirtes", selection,
					selectionArgs);
			break;

		case DATA_ID:

			String key = uri.getPathSegments().get(1);
			count = database.delete("favoirtes", "_id=" + DatabaseUtils.sqlEscapeString(key)
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;

		default:
			Log.d("FavoritesProvider", "delete--default=" + match);
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		int match = URI_MATCHER.match(uri);

		switch (match) {

		case DATA:
			return "vnd.android.cursor.dir/favoirtes";

		case DATA_ID:
			return "vnd.android.cursor.item/favoirtes";

		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// insert checks no URI pattern. SQLiteDatabase.insert returns -1 on failure, and the rowID
		// > 0 test turns that into the SQLException below.
		long rowID = database
				.insert("favoirtes", "favoirtes", values);

		if (rowID > 0) {
			Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(_uri, null);

			return _uri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		FavoritesDbHelper dbHelper = new FavoritesDbHelper(context,
				"favorites.db", null, 1);

		database = dbHelper.getWritableDatabase();

		// Reports success only when the helper yields a database.
		return (database == null) ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("favoirtes");

		switch (URI_MATCHER.match(uri)) {

		// There is no default case, so a URI matching neither pattern runs the same unfiltered
		// query as DATA.
		case DATA_ID:
			queryBuilder.appendWhere("_id=");
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;

		case DATA:
			break;
		}

		Cursor cursor = queryBuilder.query(database, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Binds the cursor to the request URI, so notifyChange calls from the write methods reach
		// its observers.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case DATA:
			// For each default folder that exists under the primary external storage root, sets
			// _path on row i+1; for example, an existing /DCIM writes row 2. Missing folders leave
			// their rows untouched, the passed values and selection are not used, and count adds
			// up the rows changed.
			for (int i = 0; i < DEFAULT_FOLDERS.length; i++) {
				values = new ContentValues();
				/*Default folders live on the primary external storage*/
				String folderName = Environment.getExternalStorageDirectory().getAbsolutePath() + DEFAULT_FOLDERS[i];
				File folder = new File(folderName);
				if(folder.exists()){
					values.put("_path",folderName);
					int cnt = database.update("favoirtes", values,
							"_id=" + (i+1), null);
					Log.e("FavoritesProvider", "sucess cnt=" + cnt);
					count += cnt;
				}
			}
			break;
		case DATA_ID:
			String id = uri.getPathSegments().get(1);
			count = database.update("favoirtes", values,
					"_id=" + DatabaseUtils.sqlEscapeString(id)
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
