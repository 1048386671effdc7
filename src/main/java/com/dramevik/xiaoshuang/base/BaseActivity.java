package com.dramevik.xiaoshuang.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: short messages and the runtime permissions asked for at start.
 */
public class BaseActivity extends FragmentActivity {
    private static final int PERMISSION_REQUEST = 100;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public final PermissionHelper permissionHelper = new PermissionHelper();

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String msg) {
        showToast(msg);
    }

    /** Called once every permission asked for is granted. */
    public void onPermissionsGranted() {
    }

    /** Called when the user refused one of the permissions. */
    public void onPermissionsDenied() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onPermissionsDenied();
                return;
            }
        }
        onPermissionsGranted();
    }

    public class PermissionHelper {
        /** Asks for the permissions not yet granted; calls back at once when none is missing. */
        public void requestPermissions() {
            List<String> missing = new ArrayList<>();
            for (String permission : PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                onPermissionsGranted();
            } else {
                BaseActivity.this.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST);
            }
        }
    }
}
