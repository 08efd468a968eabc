/*
 * Builds one DAO per entity from the master's config map, giving each DAO its own copy set to the
 * requested identity scope. It then registers the DAOs by entity class so that session-level calls
 * can find the right one.
 */
package com.zennora.mask.message.db.greendao;

import com.zennora.mask.message.db.entity.MessageEntity;
import com.zennora.mask.message.db.entity.ThreadEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session of the message database. The DAOs are public fields because ThreadEntity reads them
 * directly.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageEntityDaoConfig;
    private final DaoConfig threadEntityDaoConfig;

    public final MessageEntityDao messageEntityDao;
    public final ThreadEntityDao threadEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions of the same
        // master. The map must already hold an entry registered by DaoMaster, or get returns null.
        messageEntityDaoConfig = daoConfigMap.get(MessageEntityDao.class).clone();
        messageEntityDaoConfig.initIdentityScope(type);

        threadEntityDaoConfig = daoConfigMap.get(ThreadEntityDao.class).clone();
        threadEntityDaoConfig.initIdentityScope(type);

        messageEntityDao = new MessageEntityDao(messageEntityDaoConfig, this);
        threadEntityDao = new ThreadEntityDao(threadEntityDaoConfig, this);

        registerDao(MessageEntity.class, messageEntityDao);
        registerDao(ThreadEntity.class, threadEntityDao);
    }
}
