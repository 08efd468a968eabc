/*
 * Maps PushEntity objects to rows of PUSH_ENTITY and back, with the Long id in _id as the key.
 * Each property's ordinal is that column's position in createTable. Statement bindings use ordinal
 * + 1, and cursor reads use offset + ordinal, so all four places must change together. The two
 * bindValues overloads repeat the same logic for the wrapped and the raw statement types. Nullable
 * fields are skipped when null and so stored as NULL. createTime is stored as epoch milliseconds.
 */
package com.zennora.mask.push.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zennora.mask.push.db.entity.PushEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps PushEntity to the PUSH_ENTITY table, keyed by the Long id in column _id.
 */
public class PushEntityDao extends AbstractDao<PushEntity, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "PUSH_ENTITY";

    /**
     * Properties of entity PushEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary key (true). The matching column is named _id, not ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PushId = new Property(1, String.class, "pushId", false, "PUSH_ID");
        public final static Property PushType = new Property(2, int.class, "pushType", false, "PUSH_TYPE");
        public final static Property OwnerId = new Property(3, String.class, "ownerId", false, "OWNER_ID");
        public final static Property PushContent = new Property(4, String.class, "pushContent", false, "PUSH_CONTENT");
        /**
         * The field is a Date, but its column is an INTEGER of milliseconds; the conversion
         * happens in bindValues and readEntity.
         */
        public final static Property CreateTime = new Property(5, java.util.Date.class, "createTime", false, "CREATE_TIME");
    }

    public PushEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // DaoMaster's OpenHelper.onCreate passes false, so the plain CREATE TABLE is used there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With _id left unbound (entity id null), SQLite assigns the next row id.
        // updateKeyAfterInsert then copies that value back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PUSH_ID\" TEXT," + // 1: pushId
                "\"PUSH_TYPE\" INTEGER NOT NULL ," + // 2: pushType
                "\"OWNER_ID\" TEXT," + // 3: ownerId
                "\"PUSH_CONTENT\" TEXT," + // 4: pushContent
                "\"CREATE_TIME\" INTEGER);"); // 5: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db) {
        db.execSQL("DROP TABLE IF EXISTS \"PUSH_ENTITY\"");
    }

    @Override
    public void bindValues(DatabaseStatement stmt, PushEntity entity) {
        // Clearing first means a skipped null field becomes NULL rather than keeping the previous
        // entity's bound value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Slot 1 is the id (ordinal 0 + 1). A null id is left unbound, so the insert gets a
            // generated key.
            stmt.bindLong(1, id);
        }

        String pushId = entity.getPushId();
        if (pushId != null) {
            stmt.bindString(2, pushId);
        }
        // Always bound, because the field is a primitive int and the column is NOT NULL.
        stmt.bindLong(3, entity.getPushType());

        String ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindString(4, ownerId);
        }

        String pushContent = entity.getPushContent();
        if (pushContent != null) {
            stmt.bindString(5, pushContent);
        }

        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // Stored as milliseconds since the epoch; for example, a Date one second after the
            // epoch is stored as 1000.
            stmt.bindLong(6, createTime.getTime());
        }
    }

    /**
     * Same bindings for the raw SQLiteStatement path. Keep it identical to the DatabaseStatement
     * overload.
     */
    @Override
    public void bindValues(SQLiteStatement stmt, PushEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String pushId = entity.getPushId();
        if (pushId != null) {
            stmt.bindString(2, pushId);
        }
        stmt.bindLong(3, entity.getPushType());

        String ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindString(4, ownerId);
        }

        String pushContent = entity.getPushContent();
        if (pushContent != null) {
            stmt.bindString(5, pushContent);
        }

        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(6, createTime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the key is read at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PushEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. pushType uses getInt with no null check, which the
        // NOT NULL column allows.
        PushEntity entity = new PushEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pushId
                cursor.getInt(offset + 2), // pushType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ownerId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pushContent
                cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // createTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PushEntity entity, int offset) {
        // Refills an existing entity in place, with the same per-column reads as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPushId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPushType(cursor.getInt(offset + 2));
        entity.setOwnerId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPushContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
    }

    @Override
    public Long updateKeyAfterInsert(PushEntity entity, long rowId) {
        // For example, if the insert returns row id 5, the entity's id becomes 5, and hasKey is
        // true afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PushEntity entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PushEntity entity) {
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
