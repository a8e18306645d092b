/*
 * Stand-in for react-native-image-picker's OnImagePickerPermissionsCallback: the activity takes the
 * listener of the next permission result.
 */
package com.imagepicker.permissions;

import com.facebook.react.modules.core.PermissionListener;

public interface OnImagePickerPermissionsCallback {

    void setPermissionListener(PermissionListener listener);
}
