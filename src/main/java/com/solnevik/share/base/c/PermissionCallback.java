package com.solnevik.share.base.c;

/**
 * Each outcome is reported through one of these two methods.
 */
public interface PermissionCallback {

    /**
     * 已授权
     */
    void onGranted();

    /**
     * 未授权
     * @param isNever  true 永久拒绝
     */
    void onDenied(boolean isNever);
}
