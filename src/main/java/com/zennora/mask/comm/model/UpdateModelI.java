/*
 * Router-provided contract that starts an app version check and returns its Disposable.
 */
package com.zennora.mask.comm.model;

import com.alibaba.android.arouter.facade.template.IProvider;

import io.reactivex.disposables.Disposable;

/**
 * 描述：版本更新
 */
public interface UpdateModelI extends IProvider {
	Disposable checkVersion(final boolean isIgnore, final boolean isBroadcast);

}
