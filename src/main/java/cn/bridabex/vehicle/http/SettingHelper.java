/*
 * Stores settings as strings in a SQLite table keyed by category and name, and encrypts each
 * non-empty value with an AES helper whose key comes from the Wi-Fi MAC address or a fixed
 * fallback string. Objects are saved as JSON under their class name unless a name is given, and
 * they are read back the same way. Each set or get opens the database, runs one query or write,
 * and closes it again. A version change drops and recreates the table, so stored values are lost.
 */
package cn.bridabex.vehicle.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.google.gson.Gson;

public class SettingHelper extends SQLiteOpenHelper {

	final static String databaseName = "Settings";
	final static int version = 1;
	/**
	 * Stays null if construction fails; convertValue then passes values through unchanged, so they
	 * are stored unencrypted.
	 */
	private AESHelper aesHelper = null;

	public SettingHelper(Context context) {
		super(context, databaseName, null, version);
		try {
			aesHelper = new AESHelper(getUniqueId(context));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Colons are stripped, so "02:00:00:00:00:00" becomes "020000000000"; any exception, such as a
	 * missing Wi-Fi service, falls through to the fixed fallback string.
	 */
	private String getUniqueId(Context context) {
		String result = null;
		try {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			result = wm.getConnectionInfo().getMacAddress();
			result = result.replace(":", "");
		} catch (Exception e) {
		}

		if (TextUtils.isEmpty(result)) {
			result = "ae1f7b4a9434ca42";
		}
		return result;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The table is dropped first so that onUpgrade can simply call onCreate to rebuild the
		// schema.
		db.execSQL("DROP TABLE IF EXISTS \"Settings\";");

		db.execSQL("PRAGMA auto_vacuum = 1;");

		db.execSQL("CREATE TABLE \"Settings\" (\"Category\" text NOT NULL,"
				+ "\"Name\" text NOT NULL,"
				+ "\"Value\" text," + "PRIMARY KEY(\"Category\",\"Name\"));");

		db.execSQL("DROP INDEX IF EXISTS \"main\".\"Settings_Category_Name_Indexed\";");

		db.execSQL("CREATE UNIQUE INDEX \"Settings_Category_Name_Indexed\" ON Settings (\"Category\" ASC, \"Name\" ASC);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * Null or empty values pass through unchanged; if encryption or decryption fails, null is
	 * returned, so an unreadable stored value reads back as null.
	 */
	private String convertValue(String value, boolean isEncrypt) {
		if (!TextUtils.isEmpty(value) && aesHelper != null) {
			try {
				if (isEncrypt) {
					value = aesHelper.encrypt(value);
				} else {
					value = aesHelper.decrypt(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
				value = null;
			}
		}
		return value;
	}

	public boolean set(String category, String name, String value) {
		boolean result = false;
		// An empty category or name returns false without opening the database.
		if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(category))) {
			value = convertValue(value, true);
			SQLiteDatabase db = this.getWritableDatabase();
			// Counts matching rows to choose between update and insert, because the primary key
			// would reject a second insert for the same pair.
			String sql = "SELECT COUNT(*) FROM \"Settings\" WHERE Category = ? and Name = ?";
			String[] selectionArgs = new String[] { category, name };
			boolean exists = false;
			Cursor cur = db.rawQuery(sql, selectionArgs);
			cur.moveToFirst();
			int count = cur.getInt(0);
			if (count > 0) {
				exists = true;
			}
			cur.close();
			ContentValues cv = new ContentValues();
			// Category and Name are written only on insert, since on update the where clause
			// already fixes them.
			if (!exists) {
				cv.put("Category", category);
				cv.put("Name", name);
			}
			cv.put("Value", value);
			if (exists) {
				String whereClause = "Category = ? and Name = ?";
				int rows = db.update("Settings", cv, whereClause,
						selectionArgs);
				result = rows > 0;
			} else {
				long rowId = db.insert("Settings", null, cv);
				// insert returns -1 on failure, so only a positive row id counts as success.
				result = rowId > 0;
			}
			db.close();
		}
		return result;
	}

	public String get(String category, String name) {
		String value = null;
		SQLiteDatabase db = this.getReadableDatabase();
		// The primary key allows at most one row, so LIMIT only guards the single read.
		String sql = "SELECT Value FROM \"Settings\" WHERE Category = ? and Name = ? LIMIT 0,1";
		String[] selectionArgs = new String[] { category, name };
		Cursor cur = db.rawQuery(sql, selectionArgs);
		if (cur.moveToFirst()) {
			value = cur.getString(0);
			value = convertValue(value, false);
		}
		cur.close();
		db.close();
		return value;
	}

	public <T> T get(String category, Class<T> classOfT) {
		return get(category, null, classOfT);
	}

	public <T> T get(String category, String name, Class<T> classOfT) {
		T result = null;
		// A null or empty name falls back to the class's full name, such as "p.Foo" for class Foo
		// in package p, which matches the key that set uses.
		name = TextUtils.isEmpty(name) ? classOfT.getName() : name;
		String json = get(category, name);
		if (json != null) {
			// A null item is saved as "", which reads back as null.
			if (json.length() > 0) {
				Gson gson = GsonUtils.getGson();
				result = gson.fromJson(json, classOfT);
			}
		}
		return result;
	}

	public <T> void set(String category, T item, Class<T> classOfT) {
		set(category, null, item, classOfT);
	}

	public <T> void set(String category, String name, T item, Class<T> classOfT) {
		// A null item is saved as "", which convertValue leaves unencrypted and get maps back to
		// null.
		String value = "";
		if (item != null) {
			Gson gson = GsonUtils.getGson();
			value = gson.toJson(item, classOfT);
		}
		name = TextUtils.isEmpty(name) ? classOfT.getName() : name;
		this.set(category, name, value);
	}
}
