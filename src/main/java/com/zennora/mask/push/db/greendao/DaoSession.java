/*
 * Builds this session's PushEntityDao from the master's config map. The shared config is cloned
 * before initIdentityScope, so each session gets its own identity scope of the requested type and
 * the master's config stays unchanged. The DAO is registered under PushEntity.class, which is how
 * the base session's entity calls find it.
 */
package com.zennora.mask.push.db.greendao;

import com.zennora.mask.push.db.entity.PushEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session of the push database.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pushEntityDaoConfig;

    private final PushEntityDao pushEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        pushEntityDaoConfig = daoConfigMap.get(PushEntityDao.class).clone();
        pushEntityDaoConfig.initIdentityScope(type);

        pushEntityDao = new PushEntityDao(pushEntityDaoConfig, this);

        registerDao(PushEntity.class, pushEntityDao);
    }

    public PushEntityDao getPushEntityDao() {
        return pushEntityDao;
    }
}
