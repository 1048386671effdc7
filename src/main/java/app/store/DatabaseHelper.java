/*
 * Creates and upgrades a SQLite file with a menstruation table and a water table, and shares one
 * open connection among callers through a reference count. Callers get the helper from
 * getInstance, then pair each openDatabase with one closeDatabase. The connection opens on the
 * first open and closes when the count falls back to zero.
 */
package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_MENSTRUATION = "Menstr";
    public static final String TABLE_WATER = "Water";
    private static final String DB_NAME = "Menstr.db";
    private static final int DB_VERSION = 10;
    private static DatabaseHelper instance;
    private SQLiteDatabase database;
    /**
     * Number of callers holding the connection from openDatabase; the connection opens on the step
     * 0→1 and closes on the step 1→0.
     */
    private AtomicInteger openCount = new AtomicInteger();

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Keeps the Context from the first call; later calls return the same helper and ignore their
     * argument.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) instance = new DatabaseHelper(context);
        return instance;
    }

    // Closes the shared database once the last user has released it.
    public synchronized void closeDatabase() {
        // For example, two opens followed by two closes close the connection only on the second
        // close.
        if (openCount.decrementAndGet() == 0) if (database != null) database.close();
    }

    // Opens the shared database for the first user only; later users get the same instance.
    public synchronized SQLiteDatabase openDatabase() {
        // Uses the static instance rather than this, so getInstance must have run first, otherwise
        // instance is null here.
        if (openCount.incrementAndGet() == 1) database = instance.getWritableDatabase();
        return database;
    }

    @Override public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists " +
            TABLE_MENSTRUATION +
            " (starttime text, cycle integer, mencount integer)";
        db.execSQL(sql);
        sql = "create table if not exists "
            + TABLE_WATER
            + " (id integer PRIMARY KEY AUTOINCREMENT, pickTime text, ml integer, createtime text)";
        db.execSQL(sql);
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them empty, so stored rows do not
        // survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MENSTRUATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WATER);
        onCreate(db);
    }
}
