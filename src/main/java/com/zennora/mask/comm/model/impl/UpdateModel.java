/*
 * Checks for a new app version through the WKUpgrade SDK, at most about once a day unless the
 * caller forces it. checkVersion filters isIgnore on the io scheduler: true always passes, while
 * false passes only if more than a day has passed since the saved last check time. A passing value
 * reaches checkUpdate on the main thread. When isBroadcast is set, an error broadcasts
 * ACTION_UPDATE_FAIL and a finished check broadcasts ACTION_UPDATE_SUCCESS.
 */
package com.zennora.mask.comm.model.impl;

import android.content.Context;
import android.content.Intent;

import com.elbebex.sdk.upgrade.openapi.UpgradeInfo;
import com.elbebex.sdk.upgrade.openapi.UpgradeStateListener;
import com.elbebex.sdk.upgrade.openapi.WKUpgrade;
import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.model.UpdateModelI;
import com.zennora.mask.comm.receiver.UpdateReceiver;
import com.zennora.mask.comm.util.WemeetSetting;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

/**
 * 描述：版本更新
 */
public class UpdateModel implements UpdateModelI {

	public UpdateModel() {
	}

	@Override
	public void init(Context context) {
	}

	@Override
	public Disposable checkVersion(final boolean isIgnore, final boolean isBroadcast) {
		// A value the filter rejects ends the stream quietly, with no check and no broadcast.
		return Observable.just(isIgnore).filter(new Predicate<Boolean>() {
			@Override
			public boolean test(Boolean aBoolean) throws Exception {
				if (aBoolean) {
					return true;
				}

				// 距上次检查超过一天
				long lastTime = WemeetSetting.getAppUpgradeLastTime();
				// A day is 1000*60*60*24 = 86400000 ms; abs also lets a saved time more than a day
				// in the future pass, for example after the clock is set back.
				return Math.abs(System.currentTimeMillis() - lastTime) > 1000 * 60 * 60 * 24;
			}
		}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Boolean>() {

			@Override
			public void accept(Boolean b) {
				checkUpdate(b, isBroadcast);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				if (!isBroadcast) {
					return;
				}

				Intent intent = new Intent();
				intent.setAction(UpdateReceiver.ACTION_UPDATE_FAIL);
				BaseApplication.getInstance().sendBroadcast(intent);
			}
		});
	}

	private void checkUpdate(boolean isIgnore, final boolean isBroadcast) {
		// The check starts before the listener is registered, and a new listener is registered on
		// every call.
		WKUpgrade.checkUpgrade(isIgnore);
		WKUpgrade.registUpgradeStateListener(new UpgradeStateListener() {
			@Override
			public void onCheckFinish(UpgradeInfo upgradeInfo) {//检查结束

				// Success is broadcast even when the check returns no upgrade info.
				if (isBroadcast) {
					Intent intent = new Intent(UpdateReceiver.ACTION_UPDATE_SUCCESS);
					BaseApplication.getInstance().sendBroadcast(intent);
				}

				if (null == upgradeInfo) {
					return;
				}

				// The last check time is saved only for a non-null, non-forced result, so a
				// pending forced upgrade leaves the daily filter open on every call.
				WemeetSetting.saveAppUpgradeNewVersion(upgradeInfo.versionCode);
				if (!upgradeInfo.isForceUpgrade) {
					// 强制升级不写
					WemeetSetting
							.saveAppUpgradeLastTime(System.currentTimeMillis());
				}
			}

			@Override
			public void onUpgradeDialogShow() {//升级窗口显示
			}

			@Override
			public void onUpgradeDialogDismiss() {//升级窗口消失

			}

			@Override
			public void onCancelClick() {//取消按钮点击回调

			}

			@Override
			public void onConfirmClick() {//确定按钮点击回调

			}

			@Override
			public void onForceConfirmClick() {//强制升级确定回调

			}
		});
	}
}
