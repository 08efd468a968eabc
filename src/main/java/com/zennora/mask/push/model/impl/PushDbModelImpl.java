/*
 * Stores push entities through a greenDAO DAO and serves raw cursor queries on the same table.
 * Both the DAO and the SQLiteDatabase come from PushDbFactory.create() when the instance is built,
 * so inserts, deletes and queries share one store. query bypasses the DAO and reads the
 * PUSH_ENTITY table directly with Android SQL arguments.
 */
package com.zennora.mask.push.model.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.push.db.PushDbFactory;
import com.zennora.mask.push.db.entity.PushEntity;
import com.zennora.mask.push.db.greendao.PushEntityDao;
import com.zennora.mask.push.model.PushDbModel;

public class PushDbModelImpl implements PushDbModel {

    private static final String TAG = "ljj_" + PushDbModelImpl.class.getSimpleName();

    private PushEntityDao pushEntityDao = PushDbFactory.create().getPushEntityDao();

    private SQLiteDatabase database = PushDbFactory.create().getSqLiteDatabase();

    /**
     * Must match the table name the DAO writes to, or query reads a different table from the one
     * create fills.
     */
    private String getTableName() {
        return "PUSH_ENTITY";
    }

    @Override
    public Long create(PushEntity entity) {
        return pushEntityDao.insert(entity);
    }

    @Override
    public void delete(Long[] ids) {
        StringBuilder sb = new StringBuilder();
        // The loop only builds a log string; a null id throws NullPointerException here before
        // anything is deleted.
        for (Long id : ids) {
            sb.append(id.longValue());
            sb.append(",");
        }
        AppLog.e(TAG, "delete " + sb.toString());
        // Deletes all given keys inside one transaction.
        pushEntityDao.deleteByKeyInTx(ids);
    }

    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Runs an extra count query only for logging, before the real query.
        AppLog.e(TAG, "query count=" + pushEntityDao.count());
        return database.query(getTableName(), projection, selection, selectionArgs, null, null, sortOrder, null);
    }

}
