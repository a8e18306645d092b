/*
 * Walks a view tree depth-first and applies one color to Toolbar titles and navigation icons and
 * to MenuItemActionView tints. It installs the given hierarchy listener on every ViewGroup it
 * visits, which lets that listener tint children attached later by walking them the same way.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.support.annotation.ColorInt
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import com.allenex.eventicious.ui.common.menu.MenuItemActionView
import com.allenex.eventicious.ui.common.widget.compat.ToolbarIconTinter

fun tintViewTree(view: View, @ColorInt tintColor: Int, changeListener: ViewGroup.OnHierarchyChangeListener) {
    applyTint(view, tintColor, changeListener)
}

/**
 * Other view types get no tint themselves but are still descended into if they are ViewGroups.
 */
private fun applyTint(view: View, @ColorInt tintColor: Int, changeListener: ViewGroup.OnHierarchyChangeListener) {
    when (view) {
        is Toolbar -> {
            view.setTitleTextColor(tintColor)
            ToolbarIconTinter.setNavigationIconTint(view, tintColor)
        }
        is MenuItemActionView -> view.setTint(ColorStateList.valueOf(tintColor))
    }

    // A Toolbar is also a ViewGroup, so after its title and navigation icon are tinted, its
    // children are walked too.
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) {
            applyTint(view.getChildAt(i), tintColor, changeListener)
        }
        // This is set after the existing children are tinted. It replaces any listener the group
        // had, because a ViewGroup holds only one OnHierarchyChangeListener.
        view.setOnHierarchyChangeListener(changeListener)
    }
}
