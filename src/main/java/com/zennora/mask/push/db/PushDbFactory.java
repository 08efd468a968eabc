/*
 * Opens the "mask.push" database once per process through greenDAO and hands out the DAO. create()
 * builds the single factory lazily with double-checked locking: it opens a writable database with
 * the application context and makes one DaoSession that every getPushEntityDao call reuses. With
 * greenDAO's DevOpenHelper, a schema version change drops and recreates all tables.
 */
package com.zennora.mask.push.db;

import android.database.sqlite.SQLiteDatabase;

import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.push.db.greendao.DaoMaster;
import com.zennora.mask.push.db.greendao.DaoSession;
import com.zennora.mask.push.db.greendao.PushEntityDao;

/**
 * Opens the push database once, in the process that first asks for it.
 */
public class PushDbFactory {

    private static final String DB_NAME = "mask.push";

    private static volatile PushDbFactory instance;

    private final SQLiteDatabase sqLiteDatabase;

    private final DaoSession daoSession;

    private PushDbFactory() {
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(BaseApplication.getInstance(), DB_NAME);
        // This runs on the thread that first calls create(), and it may create or upgrade the
        // database file there.
        sqLiteDatabase = devOpenHelper.getWritableDatabase();
        // A single session, so every caller shares its DAOs and their identity cache.
        daoSession = new DaoMaster(sqLiteDatabase).newSession();
    }

    public static PushDbFactory create() {
        if (instance == null) {
            synchronized (PushDbFactory.class) {
                if (instance == null) {
                    instance = new PushDbFactory();
                }
            }
        }
        return instance;
    }

    public PushEntityDao getPushEntityDao() {
        return daoSession.getPushEntityDao();
    }

    public SQLiteDatabase getSqLiteDatabase() {
        return sqLiteDatabase;
    }
}
