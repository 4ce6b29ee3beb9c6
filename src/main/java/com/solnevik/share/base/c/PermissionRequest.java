/*
 * Chained builder for a permission request: create(), then setPermissions and setCallback, each
 * returning this. PermissionHelper reads the fields directly from the same package.
 */
package com.solnevik.share.base.c;

public class PermissionRequest {

    protected String[] permissions;
    protected PermissionCallback callback;

    public static PermissionRequest create() {
        return new PermissionRequest();
    }

    /**
     * Rejects a null or empty array with a RuntimeException, so a built request always names at
     * least one permission.
     */
    public PermissionRequest setPermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new RuntimeException("permissions is empty");
        }
        this.permissions = permissions;
        return this;
    }


    /**
     * A null callback is allowed; the helper then reports nothing.
     */
    public PermissionRequest setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }
}
