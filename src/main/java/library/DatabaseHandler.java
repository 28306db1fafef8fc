/*
 * Keeps the signed-in user in a one-table SQLite database at version 1. addUser and resetTables
 * each open a writable connection and close it when done.
 */
package library;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
	private static final String TABLE_LOGIN = "login";

	public DatabaseHandler(Context context) {
		super(context, "hundredtaps", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_LOGIN + " (id INTEGER PRIMARY KEY, name TEXT, email TEXT, uid TEXT, created_at TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and rebuilds it empty, so stored logins are lost
		// rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
		onCreate(db);
	}

	// Stores the logged-in user
	public void addUser(String name, String email, String uid, String created_at) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("email", email);
		values.put("uid", uid);
		values.put("created_at", created_at);
		SQLiteDatabase db = getWritableDatabase();
		// Each call adds another row and keeps the existing ones.
		db.insert(TABLE_LOGIN, null, values);
		db.close();
	}

	// Clears the stored login
	public void resetTables() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every row but keeps the table.
		db.delete(TABLE_LOGIN, null, null);
		db.close();
	}
}
