/*
 * Declares callbacks for a back press and for turning interaction on or off.
 */
package com.allenex.eventicious.ui.common.navigation

interface BackPressListener {
    fun onBackPressed()

    fun onInteractionChanged(enable: Boolean)
}
