/*
 * Returns an immediate true when every requested permission is already granted. Otherwise the
 * missing permissions go to a headless fragment, found or added by tag on the activity. The
 * fragment asks the system and keeps one ReplaySubject per request at the index it uses as the
 * request code. When the answer arrives, it emits a single true or false and completes the
 * subject.
 */
package org.bramenix.rxpermisson;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

/**
 * Runtime permissions as an Observable: request emits true once every permission is granted,
 * asking the system for those that are not yet.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(@NonNull Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        return getFragment().request(missing.toArray(new String[0]));
    }

    public boolean isGranted(String permission) {
        // Before API 23 every permission counts as granted, so the list of missing permissions
        // stays empty and the fragment path is never reached there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private RequestFragment getFragment() {
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Runs the add at once so that the fragment is attached before requestPermissions is
            // called on it.
            manager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * A headless fragment that receives the system's answer. Each request gets its own code.
     */
    public static class RequestFragment extends Fragment {

        private final List<ReplaySubject<Boolean>> pending = new ArrayList<>();

        Observable<Boolean> request(String[] permissions) {
            ReplaySubject<Boolean> subject = ReplaySubject.create();
            pending.add(subject);
            // The request code is the index of the subject: the first request uses 0, the next 1,
            // and the list only grows.
            requestPermissions(permissions, pending.size() - 1);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Codes outside the list and slots that were already answered are ignored.
            if (requestCode < 0 || requestCode >= pending.size() || pending.get(requestCode) == null) {
                return;
            }
            // An empty result array gives false unless no permissions were asked.
            boolean granted = grantResults.length == permissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The slot is cleared before emitting, so a repeated answer for this code is dropped;
            // the ReplaySubject keeps the value for subscribers that arrive late.
            ReplaySubject<Boolean> subject = pending.set(requestCode, null);
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
