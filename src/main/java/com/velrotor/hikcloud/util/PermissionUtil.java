/*
 * Checks the microphone and external-storage-write permissions for an activity, asks the system
 * for whichever are missing, and reports one success-or-failure result to a listener.
 * requestPermissions either answers the listener at once or keeps it in a single shared field. The
 * host activity must then pass its permission result to onRequestPermissionsResult, which reports
 * to that stored listener and clears it. Because one process-wide instance holds the field, a
 * second request sent before the first result arrives replaces the earlier listener.
 */
package com.velrotor.hikcloud.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Request code attached to the system request. onRequestPermissionsResult ignores results
     * carrying any other code, so results for other requests in the same activity pass through
     * untouched.
     */
    private static final int PERMISSION_REQ_ID = 39;

    private static PermissionUtil instance;

    private OnPermissionListener mPermissionListener;

    private PermissionUtil(){}

    /**
     * Lazily creates the one shared instance. The null check is repeated inside the class lock so
     * that two threads passing the first check together still create only one.
     */
    public static PermissionUtil getInstance() {
        if (instance == null) {
            synchronized (PermissionUtil.class) {
                if (instance == null) {
                    instance = new PermissionUtil();
                }
            }
        }
        return instance;
    }

    public void requestPermissions(Activity activity, OnPermissionListener listener) {
        if (activity != null) {
            // Collects only the permissions not yet granted. If both are already granted, the list
            // stays empty and no system dialog is shown.
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() > 0) {
                // Stored only when a request is actually sent, so that onRequestPermissionsResult
                // can report to it later; dropped once it has reported.
                mPermissionListener = listener;
                ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), PERMISSION_REQ_ID);
            } else {
                // Nothing is missing, so success is reported at once with an empty message and the
                // stored listener is left as it was.
                if (listener != null) {
                    listener.onCompleted(true, "");
                }
            }
        } else {
            // With no activity no check can run, yet the listener is still told success with an
            // empty message.
            if (listener != null) {
                listener.onCompleted(true, "");
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Foreign request codes and null or empty results return early without touching the stored
        // listener, so it can still be reported to by a later matching result.
        if (requestCode != PERMISSION_REQ_ID || grantResults == null || grantResults.length <= 0) {
            return;
        }
        // Stops at the first denied entry, assuming permissions[i] lines up with grantResults[i].
        // For example, results {GRANTED, DENIED} for {RECORD_AUDIO, WRITE_EXTERNAL_STORAGE} report
        // failure with the storage message, and later entries are never examined.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (mPermissionListener != null) {
                    mPermissionListener.onCompleted(false, getPermissionMsg(permissions[i]));
                }
                mPermissionListener = null;
                return ;
            }
        }
        // Reached only when every entry was granted.
        if (mPermissionListener != null) {
            mPermissionListener.onCompleted(true, "");
        }
        mPermissionListener = null;
    }

    /**
     * Maps a permission name to a fixed user-facing message, and returns an empty string for any
     * permission not listed. The argument must be non-null, since equals is called on it.
     */
    private String getPermissionMsg(String permission) {
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "存储卡写权限被禁止啦！";
        }
        if (permission.equals(Manifest.permission.CAMERA)) {
            return "相机权限被禁止啦！";
        }
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            return "麦克风权限被禁止啦！";
        }
        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return "存储卡读权限被禁止啦！";
        }
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return "定位权限被禁止啦！";
        }
        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return "定位权限被禁止啦！";
        }
        if (permission.equals(Manifest.permission.BLUETOOTH)) {
            return "蓝牙权限被禁止啦！";
        }
        return "";
    }

    /**
     * Called once per request: true with an empty message, or false with the message for the first
     * denied permission.
     */
    public interface OnPermissionListener {
        void onCompleted(boolean success, String msg);
    }
}
