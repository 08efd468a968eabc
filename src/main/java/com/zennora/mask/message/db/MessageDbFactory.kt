/*
 * Opens the message database once per process and hands out its DAOs. create() returns the
 * instance kept in the Holder object, which the JVM builds on first access. The database is
 * therefore opened, and its one DaoSession made, only at that point, and every later caller shares
 * that session.
 */
package com.zennora.mask.message.db

import com.zennora.mask.comm.BaseApplication
import com.zennora.mask.message.db.greendao.DaoMaster
import com.zennora.mask.message.db.greendao.DaoSession
import com.zennora.mask.message.db.greendao.MessageEntityDao
import com.zennora.mask.message.db.greendao.ThreadEntityDao

class MessageDbFactory private constructor() {
    companion object {
        private const val DB_NAME = "mask.message"
        fun create(): MessageDbFactory {
            return Holder.INSTANCE
        }
    }

    private object Holder {
        internal val INSTANCE = MessageDbFactory()
    }

    private val daoMaster: DaoMaster
    private val daoSession: DaoSession

    init {
        val devOpenHelper = DaoMaster.DevOpenHelper(BaseApplication.getInstance(), DB_NAME)
        // writableDatabase opens or creates the file on the calling thread, so the first create()
        // call does disk I/O.
        daoMaster = DaoMaster(devOpenHelper.writableDatabase)
        daoSession = daoMaster.newSession()
    }

    fun getMessageEntityDao(): MessageEntityDao {
        return daoSession.messageEntityDao
    }

    fun getThreadEntityDao(): ThreadEntityDao {
        return daoSession.threadEntityDao
    }
}
