/*
 * Keeps notes in one SQLite table, notes.db, with id, title, text and date columns, created on
 * first open at schema version 1. insertNote writes a row through replace, and delete removes a
 * row by its id.
 */
package com.obdavo.texttovoiceconverterreadaloudly2018;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class DERDARK_DbHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "notes.db";
    static final String TABLE_NOTES = "notes";

    public DERDARK_DbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NOTES
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // An empty id adds a new note. Any other id stores the note under that id, replacing what
    // was there.
    public void insertNote(String id, String title, String text, String date) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(id)) {
            // A non-empty id that is not a whole number makes parseInt throw NumberFormatException
            // before anything is written.
            values.put("id", Integer.parseInt(id));
        }
        values.put("title", title);
        values.put("text", text);
        values.put("date", date);
        // replace runs INSERT OR REPLACE. With no id, SQLite gives the row the next AUTOINCREMENT
        // value, for example 1 and then 2 in an empty table.
        getWritableDatabase().replace(TABLE_NOTES, null, values);
    }

    public void delete(int id) {
        getWritableDatabase().delete(TABLE_NOTES, "id = ?", new String[]{String.valueOf(id)});
    }
}
