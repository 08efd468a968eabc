package com.zennora.mask.comm.util

import com.zennora.mask.comm.mvp.ObservableTransformerUtils
import com.zennora.mask.comm.mvp.RequestCallBack
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.rx.ExceptionConsumer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Runs a request on the io scheduler and hands its results to the caller on the main thread.
 */
object RxUtils {

    interface RxResult<T> {
        fun doResult(result: T)

        fun doCompleted()
    }

    /**
     * Start, result, then finish after completion or before the error message.
     */
    @JvmStatic
    fun <T> defaultCallback(observable: Observable<T>, callback: RequestCallBack<T>?): Disposable =
            ObservableTransformerUtils.defaultCallback(observable, callback)

    /**
     * The presenter hears start, finish and error under the task id; the results go to rxResult.
     */
    @JvmStatic
    fun <T> defaultCallback(taskId: String, schedule: Observable<T>, rxProxy: IPresenterDelegate<*>?,
                            rxResult: RxResult<T>): Disposable =
            schedule.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { rxProxy?.onRequestStart(taskId, it) }
                    .doOnTerminate { rxProxy?.onFinish(taskId) }
                    .subscribe({ rxResult.doResult(it) }, object : ExceptionConsumer() {
                        override fun accept(message: String?) {
                            rxProxy?.onRequestError(taskId, message)
                        }
                    }, { rxResult.doCompleted() })
}
