/*
 * Wraps one shared AMap location client to serve one-shot location requests. requestLocation
 * queues a callback and restarts the client. onLocationChanged then stops the client and saves a
 * non-null result to WemeetSetting and NetworkParams. It then drains the queue, giving every
 * queued callback the same result, which may be null. The queue is concurrent, so callbacks can be
 * added or removed from other threads while a result is being delivered.
 */
package com.zennora.mask.comm.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.WemeetSetting;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 描述：定位客户端
 */
public class WemeetLocationClient implements AMapLocationListener {

    public interface WemeetLocationCallback {
        void onLocationCallback(WemeetLocation location);
    }

    private static final String TAG = WemeetLocationClient.class
            .getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile WemeetLocationClient mInstance = null;

    private AMapLocationClient mLocationClient = null;

    /**
     * Holds callbacks that are waiting for the next fix; each is removed as it is served, so it
     * fires at most once per request.
     */
    private Queue<WemeetLocationCallback> mCallbackQueue;

    /**
     * The listener is this object, so every fix from the client arrives in onLocationChanged.
     */
    private WemeetLocationClient(Context context) {
        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationOption(getDefaultOption());
        mLocationClient.setLocationListener(this);
        mCallbackQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * 默认的定位参数
     *
     * @return
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // 可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 可选，设置是否gps优先，只在高精度模式下有效
        mOption.setGpsFirst(false);
        // 可选，设置网络请求超时时间：30秒
        mOption.setHttpTimeOut(30000);
        // 可选，设置定位间隔：24小时，即86400000毫秒
        mOption.setInterval(86400000);
        // 可选，设置是否返回逆地理地址信息
        mOption.setNeedAddress(true);
        // 可选，设置是否单次定位
        mOption.setOnceLocation(false);
        // 可选，设置是否等待wifi刷新
        mOption.setOnceLocationLatest(false);
        // 可选， 设置网络请求的协议。可选HTTP或者HTTPS
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        // 可选，设置是否使用传感器
        mOption.setSensorEnable(false);
        // 可选，设置是否开启wifi扫描
        mOption.setWifiScan(true);
        // 可选，设置是否使用缓存定位
        mOption.setLocationCacheEnable(true);
        return mOption;
    }

    /**
     * Built from the application context, so the long-lived singleton does not keep an Activity
     * alive; later context arguments are ignored.
     */
    public static WemeetLocationClient getInstance(Context context) {
        if (mInstance == null) {
            synchronized (WemeetLocationClient.class) {
                if (mInstance == null) {
                    mInstance = new WemeetLocationClient(
                            context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        if (mLocationClient == null) {
            return;
        }
        // A running client is stopped first so that every request triggers a fresh fix rather than
        // waiting out the long interval.
        if (mLocationClient.isStarted()) {
            mLocationClient.stopLocation();
        }
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        AppLog.d(TAG,"onLocationChanged " + aMapLocation);
        // Stopping at once turns the periodic client into a one-shot one; without it the client
        // would keep locating every 86400000 ms.
        stopLocation();

        WemeetLocation location = null;
        if (aMapLocation != null) {
            location = WemeetLocation.createLocation(aMapLocation);
        }
        // A null or unconvertible fix leaves the saved location and network parameters untouched,
        // but callbacks are still called below with null.
        if (location != null) {
            // 有数据才更新
            WemeetSetting.saveWemeetLocation(location);

            NetworkParams.setLocationParams(location.getLatitude(),
                    location.getLongitude());
        }

        if (mCallbackQueue == null) {
            return;
        }
        AppLog.d(TAG,"onLocationChanged mCallbackQueue size = " + mCallbackQueue.size());

        // poll removes each callback as it is served, so a callback added during the drain is also
        // served, and none is served twice.
        while (!mCallbackQueue.isEmpty()) {
            WemeetLocationCallback callback = mCallbackQueue.poll();
            if (callback != null) {
                callback.onLocationCallback(location);
                AppLog.d(TAG,"onLocationChanged callbackId :" + callback.toString());
            }
        }

    }

    public void removeCallback(final WemeetLocationCallback callback) {
        AppLog.d(TAG,"removeCallback ");
        // 移除回调
        if (mCallbackQueue != null && !mCallbackQueue.isEmpty()) {
            // Only the first matching entry is removed; requestLocation keeps duplicates out, so
            // there is at most one.
            if (mCallbackQueue.contains(callback)) {
                mCallbackQueue.remove(callback);
            }
        }

    }

    /**
     * 一次性请求定位
     */
    public void requestLocation(final WemeetLocationCallback callback) {
        AppLog.d(TAG,"requestLocation ");
        // 将回调保存
        if (callback != null && mCallbackQueue != null && !mCallbackQueue.contains(callback)) {
            mCallbackQueue.add(callback);
        }

        startLocation();
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        AppLog.d(TAG,"stopLocation");
        // Guarded by isStarted, so calling this when no fix is pending does nothing.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stopLocation();
        }
    }

}
