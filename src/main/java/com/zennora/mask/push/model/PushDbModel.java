/*
 * Storage operations on saved push entities: insert, delete by key, and cursor query.
 */
package com.zennora.mask.push.model;

import android.database.Cursor;

import com.zennora.mask.push.db.entity.PushEntity;

public interface PushDbModel {

    Long create(PushEntity entity);

    void delete(Long[] ids);

    Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder);

}
