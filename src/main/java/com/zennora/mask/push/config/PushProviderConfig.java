/*
 * Gathers the push table's column names, read from the greenDAO-generated PushEntityDao properties
 * so they follow the entity mapping, together with the content-provider authority string and the
 * message table name that provider code uses.
 */
package com.zennora.mask.push.config;

import com.zennora.mask.push.db.greendao.PushEntityDao;

public class PushProviderConfig {

	public static final String DB_META_ID = PushEntityDao.Properties.Id.columnName;

	public static final String DB_META_DATE = PushEntityDao.Properties.CreateTime.columnName;

	public static final String DB_META_PUSH_TYPE = PushEntityDao.Properties.PushType.columnName;

	public static final String DB_META_PUSH_ID = PushEntityDao.Properties.PushId.columnName;

	public static final String DB_META_OWNER_ID = PushEntityDao.Properties.OwnerId.columnName;

	public static final String DB_META_PUSH_CONTENT = PushEntityDao.Properties.PushContent.columnName;

	public static final String AUTHORITY = "com.zennora.mask.provider.push";

	public static final String MESSAGE_TABLE_NAME = "push_message";

}
