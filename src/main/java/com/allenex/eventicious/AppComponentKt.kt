/*
 * Lets any Context reach the component through its application context, with the same cast and
 * lateinit rules as App.getApp.
 */
package com.allenex.eventicious

import android.content.Context

fun Context.getAppComponent() : App.AppComponent {
    return (applicationContext as App).appComponent
}
