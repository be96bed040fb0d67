/*
 * Stores settings as key and value text in one SQLite table. open must be called before putSetting
 * or getSetting, and the caller closes the helper when done, as MainActivity does around each use.
 */
package com.brinotro.spadescardclassic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key/value settings kept in a SQLite table, such as the saved game under "currentgame".
 */
public class SettingsDatabase extends SQLiteOpenHelper
{
    private SQLiteDatabase database;

    public SettingsDatabase(Context context)
    {
        // Version 1. onCreate builds the table the first time the file is made, and onUpgrade does
        // nothing.
        super(context, "settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public void open()
    {
        database = getWritableDatabase();
    }

    public void putSetting(String key, String value)
    {
        // key is the primary key, so writing an existing key replaces its value instead of adding
        // a row. The values are bound as arguments, not pasted into the SQL.
        database.execSQL("INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)", new Object[] { key, value });
    }

    /**
     * Returns null when the key has never been set.
     */
    public String getSetting(String key)
    {
        Cursor cursor = database.rawQuery("SELECT value FROM settings WHERE key = ?", new String[] { key });
        // Only the first row is read; the primary key allows at most one. The cursor is closed
        // before returning.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }
}
