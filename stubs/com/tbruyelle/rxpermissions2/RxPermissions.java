// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): asks for runtime permissions through the Activity
// (a headless Fragment receives the answer) and emits the results; permissions already held are answered at once.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.subjects.ReplaySubject;

/**
 * Held permissions are answered at once, and the rest are asked through a retained headless
 * fragment, as in the library. Unlike the library, this stub has no check for permissions revoked
 * by policy, so those are asked like any other.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissionsFragment";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < 23
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits once: true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(new Function<List<Permission>, Boolean>() {
            @Override
            public Boolean apply(List<Permission> list) {
                for (Permission p : list) {
                    if (!p.granted) {
                        return false;
                    }
                }
                return true;
            }
        }).toObservable();
    }

    /** Emits one Permission per name, in the order asked. */
    public Observable<Permission> requestEach(final String... permissions) {
        // Given no names, this stub emits nothing here and request emits true; the library instead
        // throws IllegalArgumentException.
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                List<Observable<Permission>> answers = new ArrayList<>();
                List<String> toAsk = new ArrayList<>();
                RequestFragment fragment = null;
                for (String name : permissions) {
                    if (isGranted(name)) {
                        answers.add(Observable.just(new Permission(name, true, false)));
                        continue;
                    }
                    if (fragment == null) {
                        fragment = fragment();
                    }
                    ReplaySubject<Permission> subject = fragment.subjects.get(name);
                    if (subject == null) {
                        subject = ReplaySubject.create();
                        fragment.subjects.put(name, subject);
                        toAsk.add(name);
                    }
                    answers.add(subject);
                }
                if (!toAsk.isEmpty()) {
                    fragment.requestPermissions(toAsk.toArray(new String[0]), 42);
                }
                return Observable.concat(answers);
            }
        });
    }

    private RequestFragment fragment() {
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    /** Receives the system's answer to a request and hands it to the waiting subjects. */
    public static class RequestFragment extends Fragment {
        final Map<String, ReplaySubject<Permission>> subjects = new HashMap<>();

        public RequestFragment() {
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            for (int i = 0; i < names.length; i++) {
                ReplaySubject<Permission> subject = subjects.remove(names[i]);
                if (subject == null) {
                    continue;
                }
                boolean granted = i < results.length && results[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(names[i], granted, shouldShowRequestPermissionRationale(names[i])));
                subject.onComplete();
            }
        }
    }
}
