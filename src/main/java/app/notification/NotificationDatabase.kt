/*
 * SQLite helper at schema version 1. onCreate builds the single table the first time the file is
 * opened. Every column, including read and time, is stored as TEXT.
 */
package app.notification

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The stored notifications, one row each in NotificationData. */
class NotificationDatabase(context: Context) : SQLiteOpenHelper(context, "notifications.db", null, 1) {
    /**
     * Opening can touch the disk on first access, so read this off the main thread.
     */
    val database: SQLiteDatabase get() = writableDatabase

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE NotificationData (id TEXT PRIMARY KEY, title TEXT, body TEXT, image TEXT, " +
                "deeplink TEXT, read TEXT, time TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
