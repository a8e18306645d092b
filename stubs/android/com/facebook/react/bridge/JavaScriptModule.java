/*
 * Stand-in for React Native's JavaScriptModule: an interface of JS functions native code calls.
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
