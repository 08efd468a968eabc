/*
 * Constants shared by the helper, provider and Settings: database file and version, provider
 * authority, and the account table with its three columns.
 */
package com.zennora.mask.comm.db.setting;

public class SettingMetaData {
    public static final String DATABASE_NAME = "setting.db";
    public static final int DATABASE_VERSION = 1;
    public static final String AUTHORITY = "com.zennora.mask.provider.setting";
    public static final String ACCOUNT_TABLE_NAME = "account";
    public static final String ACCOUNT_COLUMN_ID = "_id";
    public static final String ACCOUNT_COLUMN_NAME = "name";
    public static final String ACCOUNT_COLUMN_VALUE = "value";
}
