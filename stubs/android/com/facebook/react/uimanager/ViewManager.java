/*
 * Stand-in for React Native's ViewManager: a native view type a package offers to JS (the renderer
 * that would create them is not rebuilt).
 */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {

    public abstract String getName();
}
