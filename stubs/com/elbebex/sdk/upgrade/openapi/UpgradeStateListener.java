// Stand-in for the maker's upgrade SDK (com.elbebex.sdk.upgrade.openapi.UpgradeStateListener): check and dialog callbacks.
package com.elbebex.sdk.upgrade.openapi;

public interface UpgradeStateListener {
    void onCheckFinish(UpgradeInfo upgradeInfo);

    void onUpgradeDialogShow();

    void onUpgradeDialogDismiss();

    void onCancelClick();

    void onConfirmClick();

    void onForceConfirmClick();
}
