/*
 * Maps ThreadEntity to the THREAD_ENTITY SQLite table for greenDAO. Properties fixes each field's
 * ordinal, and that ordinal is used throughout: the statement parameter index is ordinal plus one
 * in bindValues, and the cursor column is offset plus ordinal in readKey and both readEntity
 * methods, so the column order in createTable, binding and reading must stay in step. The generic
 * AbstractDao calls bindValues for inserts and updates, readEntity for loads, updateKeyAfterInsert
 * after an insert, and attachEntity to give each tracked entity its session.
 */
package com.zennora.mask.message.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennora.mask.message.db.entity.ThreadEntity;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ThreadEntityDao extends AbstractDao<ThreadEntity, Long> {

    public static final String TABLENAME = "THREAD_ENTITY";

    /**
     * Properties of entity ThreadEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal; the last is the SQL column name, and "_id" is
         * the primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property threadId = new Property(1, String.class, "threadId", false, "THREAD_ID");
        public final static Property threadName = new Property(2, String.class, "threadName", false, "THREAD_NAME");
        public final static Property threadAvatar = new Property(3, String.class, "threadAvatar", false, "THREAD_AVATAR");
        public final static Property threadType = new Property(4, int.class, "threadType", false, "THREAD_TYPE");
        public final static Property threadExpand = new Property(5, String.class, "threadExpand", false, "THREAD_EXPAND");
        public final static Property sourceId = new Property(6, String.class, "sourceId", false, "SOURCE_ID");
        public final static Property unreadCount = new Property(7, int.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property lastMessageId = new Property(8, long.class, "lastMessageId", false, "LAST_MESSAGE_ID");
        public final static Property createDate = new Property(9, java.util.Date.class, "createDate", false, "CREATE_DATE");
        public final static Property updateDate = new Property(10, java.util.Date.class, "updateDate", false, "UPDATE_DATE");
    }

    private DaoSession daoSession;

    public ThreadEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The three int and long fields are NOT NULL because the entity holds them as primitives;
        // dates are INTEGER columns holding epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"THREAD_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"THREAD_ID\" TEXT UNIQUE ," + // 1: threadId
                "\"THREAD_NAME\" TEXT," + // 2: threadName
                "\"THREAD_AVATAR\" TEXT," + // 3: threadAvatar
                "\"THREAD_TYPE\" INTEGER NOT NULL ," + // 4: threadType
                "\"THREAD_EXPAND\" TEXT," + // 5: threadExpand
                "\"SOURCE_ID\" TEXT," + // 6: sourceId
                "\"UNREAD_COUNT\" INTEGER NOT NULL ," + // 7: unreadCount
                "\"LAST_MESSAGE_ID\" INTEGER NOT NULL ," + // 8: lastMessageId
                "\"CREATE_DATE\" INTEGER," + // 9: createDate
                "\"UPDATE_DATE\" INTEGER);"); // 10: updateDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db) {
        String sql = "DROP TABLE IF EXISTS \"THREAD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(DatabaseStatement stmt, ThreadEntity entity) {
        // Statements are reused across entities; without clearing, a null field that is skipped
        // below would keep the previous entity's bound value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite's AUTOINCREMENT assigns a new row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String threadId = entity.getThreadId();
        if (threadId != null) {
            stmt.bindString(2, threadId);
        }

        String threadName = entity.getThreadName();
        if (threadName != null) {
            stmt.bindString(3, threadName);
        }

        String threadAvatar = entity.getThreadAvatar();
        if (threadAvatar != null) {
            stmt.bindString(4, threadAvatar);
        }
        // Primitive fields are bound unconditionally, since they can never be null.
        stmt.bindLong(5, entity.getThreadType());

        String threadExpand = entity.getThreadExpand();
        if (threadExpand != null) {
            stmt.bindString(6, threadExpand);
        }

        String sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindString(7, sourceId);
        }
        stmt.bindLong(8, entity.getUnreadCount());
        stmt.bindLong(9, entity.getLastMessageId());

        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            // Stored as Date.getTime(), so new Date(1000) becomes 1000 and is read back by new
            // Date(1000).
            stmt.bindLong(10, createDate.getTime());
        }

        java.util.Date updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindLong(11, updateDate.getTime());
        }
    }

    @Override
    public void bindValues(SQLiteStatement stmt, ThreadEntity entity) {
        // Same parameter order and null handling as the DatabaseStatement overload above; the two
        // must change together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String threadId = entity.getThreadId();
        if (threadId != null) {
            stmt.bindString(2, threadId);
        }

        String threadName = entity.getThreadName();
        if (threadName != null) {
            stmt.bindString(3, threadName);
        }

        String threadAvatar = entity.getThreadAvatar();
        if (threadAvatar != null) {
            stmt.bindString(4, threadAvatar);
        }
        stmt.bindLong(5, entity.getThreadType());

        String threadExpand = entity.getThreadExpand();
        if (threadExpand != null) {
            stmt.bindString(6, threadExpand);
        }

        String sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindString(7, sourceId);
        }
        stmt.bindLong(8, entity.getUnreadCount());
        stmt.bindLong(9, entity.getLastMessageId());

        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(10, createDate.getTime());
        }

        java.util.Date updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindLong(11, updateDate.getTime());
        }
    }

    @Override
    public void attachEntity(ThreadEntity entity) {
        super.attachEntity(entity);
        // Gives the entity the session so its delete, refresh, update and lazy lastMessage lookup
        // work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset plus 0; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ThreadEntity readEntity(Cursor cursor, int offset) {
        // Columns start at offset, so with offset 3 the id is read from column 3 and updateDate
        // from column 13.
        ThreadEntity entity = new ThreadEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // threadId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // threadName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // threadAvatar
                cursor.getInt(offset + 4), // threadType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // threadExpand
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sourceId
                cursor.getInt(offset + 7), // unreadCount
                cursor.getLong(offset + 8), // lastMessageId
                cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // createDate
                cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)) // updateDate
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ThreadEntity entity, int offset) {
        // Same mapping as the constructor path but overwrites an existing instance; its session
        // fields and cached lastMessage are left untouched.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setThreadId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setThreadName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThreadAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThreadType(cursor.getInt(offset + 4));
        entity.setThreadExpand(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSourceId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUnreadCount(cursor.getInt(offset + 7));
        entity.setLastMessageId(cursor.getLong(offset + 8));
        entity.setCreateDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setUpdateDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
    }

    /** @inheritdoc */
    @Override
    public Long updateKeyAfterInsert(ThreadEntity entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the rowId SQLite returns for the insert is the new
        // _id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ThreadEntity entity) {
        // A null entity yields a null key rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ThreadEntity entity) {
        // A null id means the entity has never been inserted; unlike getKey, a null entity here
        // throws NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets ThreadEntity.update and other update calls run against this table.
        return true;
    }

}
