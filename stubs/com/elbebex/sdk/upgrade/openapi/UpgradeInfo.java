// Stand-in for the maker's upgrade SDK (com.elbebex.sdk.upgrade.openapi.UpgradeInfo): a found upgrade.
package com.elbebex.sdk.upgrade.openapi;

public class UpgradeInfo {
    public int versionCode;
    public boolean isForceUpgrade;
}
