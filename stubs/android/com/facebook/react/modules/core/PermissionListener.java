/*
 * Stand-in for React Native's PermissionListener: takes one permission result; true when it was
 * handled and the listener may be dropped.
 */
package com.facebook.react.modules.core;

public interface PermissionListener {

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
