/*
 * Walks permissionIds using current as a cursor. start() skips ids that are already granted,
 * requests the first one that is not, using its id as the request code, and returns. The activity
 * must pass the system's answer to onRequestPermissionsResult, which either advances the cursor or
 * leaves it, then calls start() again. The walk ends with onAllCompleted.
 */
package app.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for each id's permission that is not yet granted, in order. A denial goes to the Listener,
 * and is asked again unless the Listener allows it.
 */
public class PermissionGetter {
    public interface Listener {
        /**
         * @return whether the denial is allowed
         */
        boolean onPermissionResult(int permissionId, @NonNull String[] strings, @NonNull int[] grantResults);

        void onAllCompleted();
    }

    public final Activity activity;
    public final int[] permissionIds;
    public final Listener listener;
    public int current = 0;

    public PermissionGetter(Activity activity, int[] permissionIds, Listener listener) {
        this.activity = activity;
        this.permissionIds = permissionIds;
        this.listener = listener;
    }

    /**
     * Any id other than 1 or 2 maps to read storage.
     */
    public static String getPermission(int permissionId) {
        switch (permissionId) {
            case 1:
                return Manifest.permission.READ_PHONE_STATE;
            case 2:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
    }

    public void start() {
        while (current < permissionIds.length) {
            String permission = getPermission(permissionIds[current]);
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Each request holds one permission, so grantResults[0] below is the answer for
                // this permission.
                ActivityCompat.requestPermissions(activity, new String[]{permission}, permissionIds[current]);
                return;
            }
            current++;
        }
        // With an empty id array this runs at once, without making any request.
        listener.onAllCompleted();
    }

    public void onRequestPermissionsResult(int permissionId, @NonNull String[] strings, @NonNull int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as a denial.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Example with ids {1, 2, 3} and a listener that allows only the denial of 1: a denial of
        // 1 moves on to 2. A denial of 2 leaves current on 2, so 2 is asked again. A grant of 2
        // moves on to 3.
        if (granted || listener.onPermissionResult(permissionId, strings, grantResults)) {
            current++;
        }
        start();
    }
}
