/*
 * Builds the Room database that holds the muted_user table and hands out one shared instance
 * through getInstance.
 */
package com.evtaza.connectworld.roomdb.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.evtaza.connectworld.roomdb.dao.AppDao;
import com.evtaza.connectworld.roomdb.entitymodel.MutedUserEntity;

/** The app's local database "milkyop"; one instance per process. */
@Database(entities = {MutedUserEntity.class}, version = 1, exportSchema = false)
public abstract class AppDB extends RoomDatabase {
    // Volatile, so a thread that skips the lock still sees a fully built instance in the
    // double-checked locking below.
    public static volatile AppDB dbinstance;

    public abstract AppDao appDao();

    public static AppDB getInstance(Context context) {
        if (dbinstance == null) {
            synchronized (AppDB.class) {
                if (dbinstance == null) {
                    // Uses the application context so no activity is held. Main-thread queries are
                    // allowed. On a schema version change, the tables are dropped and recreated,
                    // which loses every stored mute.
                    dbinstance = Room.databaseBuilder(context.getApplicationContext(), AppDB.class, "milkyop")
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return dbinstance;
    }
}
