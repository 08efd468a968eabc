/*
 * Translates MessageEntity objects to rows of an eleven-column SQLite table and back for greenDAO.
 * Properties fixes each field's ordinal and column name, and createTable lays the columns out in
 * that same order. Both bindValues overloads fill statement parameters from the getters, and the
 * readEntity methods read cursor columns starting at an offset. After an insert,
 * updateKeyAfterInsert stores the generated row id in the entity, which getKey and hasKey then
 * report. A new field has to go in the same position in all of these places.
 */
package com.zennora.mask.message.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennora.mask.message.db.entity.MessageEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps MessageEntity to the MESSAGE_ENTITY table, keyed by the Long id in column _id.
 */
public class MessageEntityDao extends AbstractDao<MessageEntity, Long> {

    /**
     * The table name matches the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "MESSAGE_ENTITY";

    /**
     * Properties of entity MessageEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 10 match the column order in createTable and the cursor offsets in
         * readEntity. Only Id is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MessageId = new Property(1, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property MessageType = new Property(2, int.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property OnwerId = new Property(3, String.class, "onwerId", false, "ONWER_ID");
        public final static Property Sender = new Property(4, String.class, "sender", false, "SENDER");
        public final static Property ContentType = new Property(5, int.class, "contentType", false, "CONTENT_TYPE");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property MessageDate = new Property(7, java.util.Date.class, "messageDate", false, "MESSAGE_DATE");
        public final static Property CreateDate = new Property(8, java.util.Date.class, "createDate", false, "CREATE_DATE");
        public final static Property ThreadId = new Property(9, long.class, "threadId", false, "THREAD_ID");
        public final static Property State = new Property(10, int.class, "state", false, "STATE");
    }

    public MessageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // createAllTables, called from OpenHelper.onCreate, passes false, so there the statement
        // fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows. Primitive fields get
        // NOT NULL columns, and object fields get nullable ones.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MESSAGE_ID\" TEXT," + // 1: messageId
                "\"MESSAGE_TYPE\" INTEGER NOT NULL ," + // 2: messageType
                "\"ONWER_ID\" TEXT," + // 3: onwerId
                "\"SENDER\" TEXT," + // 4: sender
                "\"CONTENT_TYPE\" INTEGER NOT NULL ," + // 5: contentType
                "\"CONTENT\" TEXT," + // 6: content
                "\"MESSAGE_DATE\" INTEGER," + // 7: messageDate
                "\"CREATE_DATE\" INTEGER," + // 8: createDate
                "\"THREAD_ID\" INTEGER NOT NULL ," + // 9: threadId
                "\"STATE\" INTEGER NOT NULL );"); // 10: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db) {
        db.execSQL("DROP TABLE IF EXISTS \"MESSAGE_ENTITY\"");
    }

    @Override
    public void bindValues(DatabaseStatement stmt, MessageEntity entity) {
        // The statement is reused across entities. Clearing first makes every parameter skipped
        // below NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id stays NULL, which lets SQLite pick the row id on insert.
            stmt.bindLong(1, id);
        }

        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }
        // Primitive fields are always bound. Parameter numbers are the ordinal plus one, so
        // messageType, at ordinal 2, is parameter 3.
        stmt.bindLong(3, entity.getMessageType());

        String onwerId = entity.getOnwerId();
        if (onwerId != null) {
            stmt.bindString(4, onwerId);
        }

        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(5, sender);
        }
        stmt.bindLong(6, entity.getContentType());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }

        java.util.Date messageDate = entity.getMessageDate();
        if (messageDate != null) {
            // Dates are stored as milliseconds since the epoch, and readEntity turns them back
            // into Date objects.
            stmt.bindLong(8, messageDate.getTime());
        }

        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(9, createDate.getTime());
        }
        // On an entity made with the no-arg constructor and never set, these two bind as 0.
        stmt.bindLong(10, entity.getThreadId());
        stmt.bindLong(11, entity.getState());
    }

    /**
     * These are the same bindings for the plain Android statement type, so a column change must be
     * made in both overloads.
     */
    @Override
    public void bindValues(SQLiteStatement stmt, MessageEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }
        stmt.bindLong(3, entity.getMessageType());

        String onwerId = entity.getOnwerId();
        if (onwerId != null) {
            stmt.bindString(4, onwerId);
        }

        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(5, sender);
        }
        stmt.bindLong(6, entity.getContentType());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }

        java.util.Date messageDate = entity.getMessageDate();
        if (messageDate != null) {
            stmt.bindLong(8, messageDate.getTime());
        }

        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindLong(9, createDate.getTime());
        }
        stmt.bindLong(10, entity.getThreadId());
        stmt.bindLong(11, entity.getState());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, returning null when the row has no id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageEntity readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so a row can be read out of a wider cursor. With
        // offset 0, _id is column 0 and STATE is column 10.
        MessageEntity entity = new MessageEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // messageId
                cursor.getInt(offset + 2), // messageType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // onwerId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sender
                cursor.getInt(offset + 5), // contentType
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
                cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // messageDate
                cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)) // createDate
        );
        // The constructor lacks these two fields, so they are set afterwards.
        entity.setThreadId(cursor.getLong(offset + 9));
        entity.setState(cursor.getInt(offset + 10));
        return entity;
    }

    /**
     * Refills an existing instance using the same column mapping as the constructor path.
     */
    @Override
    public void readEntity(Cursor cursor, MessageEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessageType(cursor.getInt(offset + 2));
        entity.setOnwerId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSender(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContentType(cursor.getInt(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMessageDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setCreateDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setThreadId(cursor.getLong(offset + 9));
        entity.setState(cursor.getInt(offset + 10));
    }

    @Override
    public Long updateKeyAfterInsert(MessageEntity entity, long rowId) {
        // Writes the row id from the insert back into the entity, so it now has its key and later
        // updates target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageEntity entity) {
        // A null entity yields a null key rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageEntity entity) {
        // An id that is still null marks an entity that has never been inserted.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates and refreshes for this entity.
        return true;
    }

}
