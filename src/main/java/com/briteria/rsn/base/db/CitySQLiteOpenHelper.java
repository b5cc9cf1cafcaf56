/*
 * Creates the empty City and District tables in city.db. createDataBase then loads them from a
 * pipe-separated text asset in one transaction, and skips the load when City already has rows.
 */
package com.briteria.rsn.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The bundled city database used by registration: City(Id, Name, ProvinceId) and
 * District(Name, PostCode, CityId). createDataBase fills it once from the asset city_data.txt.
 */
public class CitySQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "city.db";
    private static final String ASSET = "city_data.txt";
    private final Context context;

    public CitySQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE City (Id INTEGER, Name TEXT, ProvinceId INTEGER)");
        db.execSQL("CREATE TABLE District (Name TEXT, PostCode TEXT, CityId INTEGER)");
    }

    /**
     * Only version 1 exists, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Fills the tables from the bundled asset when they are still empty. */
    public void createDataBase() throws IOException {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM City", null);
        // If the count row cannot be read, empty stays false and the load is skipped.
        boolean empty = cursor.moveToFirst() && cursor.getInt(0) == 0;
        cursor.close();
        if (!empty) {
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET), "UTF-8"));
        // All inserts share one transaction: a NumberFormatException from a bad number leaves it
        // unmarked, so endTransaction rolls every row back and the exception reaches the caller.
        db.beginTransaction();
        try {
            for (String line; (line = reader.readLine()) != null;) {
                // Lines are "C|Id|Name|ProvinceId" or "D|Name|PostCode|CityId". split drops
                // trailing empty fields, so "C|1|Name|" gives three fields and is skipped, like a
                // line starting with # or one with an unknown tag.
                String[] f = line.split("\\|");
                if (f.length != 4 || line.startsWith("#")) {
                    continue;
                }
                ContentValues values = new ContentValues();
                if ("C".equals(f[0])) {
                    values.put("Id", Integer.valueOf(f[1]));
                    values.put("Name", f[2]);
                    values.put("ProvinceId", Integer.valueOf(f[3]));
                    db.insert("City", null, values);
                } else if ("D".equals(f[0])) {
                    values.put("Name", f[1]);
                    values.put("PostCode", f[2]);
                    values.put("CityId", Integer.valueOf(f[3]));
                    db.insert("District", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            reader.close();
        }
    }
}
