/*
 * Stand-in for React Native's DefaultHardwareBackBtnHandler (see ReactInstanceManager.onBackPressed).
 */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
