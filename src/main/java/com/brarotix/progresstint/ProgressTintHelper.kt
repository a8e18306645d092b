/*
 * Keeps tint settings for four parts of a ProgressBar and pushes them onto its drawables: the
 * indeterminate drawable, and the progress, background and secondary-progress layers of the
 * progress drawable. Values come either from XML through loadFromAttributes or from the public
 * setters. Each setter stores the value and a matching "has" flag in a lazily created TintState,
 * then calls that part's apply method. Each apply method reads the state back, wraps and mutates
 * the target drawable, and sets on it the tint list, the tint mode and the bar's current drawable
 * state. Until a setter runs, tintState stays null and the progress callbacks do nothing.
 */
package com.brarotix.progresstint

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.DrawableUtils
import android.support.v7.widget.TintTypedArray
import android.util.AttributeSet
import android.widget.ProgressBar
import com.brarotix.tint.core.R
import com.brarotix.drawable.tint.wrap

/**
 * Bound to one ProgressBar for its whole life; every write goes back to that bar's drawables.
 */
class ProgressTintHelper(private val progressBar: ProgressBar) {
    /**
     * Null until the first setter call; while it is null, list getters return null, mode getters
     * return DEFAULT_TINT_MODE and the progress callbacks skip invalidation.
     */
    private var tintState: TintState? = null

    /**
     * Reads the eight tint attributes of the ProgressTintHelper styleable and routes each present
     * one through its public setter, so XML values take the same path as calls from code; if no
     * attribute is present, tintState stays null.
     */
    @SuppressLint("RestrictedApi")
    fun loadFromAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        // defStyleRes is 0, so values come only from attrs, the theme and defStyleAttr.
        val typedArray = TintTypedArray.obtainStyledAttributes(progressBar.context, attrs, R.styleable.ProgressTintHelper, defStyleAttr, 0)
        with(R.styleable.ProgressTintHelper_indeterminateTint) {
            if (typedArray.hasValue(this)) setIndeterminateTintList(typedArray.getColorStateList(this))
        }

        with(R.styleable.ProgressTintHelper_indeterminateTintMode) {
            if (typedArray.hasValue(this)) {
                // The -1 default matches no tint mode value, so a missing or unparsable mode falls
                // back to DEFAULT_TINT_MODE, which is SRC_IN.
                setIndeterminateTintMode(DrawableUtils.parseTintMode(typedArray.getInt(this, -1), DEFAULT_TINT_MODE))
            }
        }
        with(R.styleable.ProgressTintHelper_progressTint) {
            if (typedArray.hasValue(this)) setProgressTintList(typedArray.getColorStateList(this))
        }
        with(R.styleable.ProgressTintHelper_progressTintMode) {
            if (typedArray.hasValue(this)) {
                setProgressTintMode(DrawableUtils.parseTintMode(typedArray.getInt(this, -1), DEFAULT_TINT_MODE))
            }
        }
        with(R.styleable.ProgressTintHelper_progressBackgroundTint) {
            if (typedArray.hasValue(this)) setProgressBackgroundTintList(typedArray.getColorStateList(this))
        }
        with(R.styleable.ProgressTintHelper_progressBackgroundTintMode) {
            if (typedArray.hasValue(this)) {
                setProgressBackgroundTintMode(DrawableUtils.parseTintMode(typedArray.getInt(this, -1), DEFAULT_TINT_MODE))
            }
        }
        with(R.styleable.ProgressTintHelper_secondaryProgressTint) {
            if (typedArray.hasValue(this)) setSecondaryProgressTintList(typedArray.getColorStateList(this))
        }
        with(R.styleable.ProgressTintHelper_secondaryProgressTintMode) {
            if (typedArray.hasValue(this)) {
                setSecondaryProgressTintMode(DrawableUtils.parseTintMode(typedArray.getInt(this, -1), DEFAULT_TINT_MODE))
            }
        }
        // Recycling returns the typed array to its pool, so it must come after the last read.
        typedArray.recycle()
    }

    /**
     * The progress value is not read; once any tint has been set, the bar is only invalidated so
     * that its tinted layers repaint.
     */
    fun onProgressChanged(progress: Int) {
        if (tintState != null) progressBar.invalidate()
    }

    fun onSecondaryProgressChanged(secondaryProgress: Int) {
        if (tintState != null) progressBar.invalidate()
    }

    /**
     * A null list is still marked as set, so the apply step passes null on to
     * DrawableCompat.setTintList instead of skipping the list.
     */
    fun setIndeterminateTintList(list: ColorStateList?) {
        if (tintState == null) tintState = TintState()
        tintState?.setIndeterminateTintList(list)
        tintState?.setHasIndeterminateTintList(true)
        // Unlike the progress setters, this calls apply without first checking for a drawable,
        // because applyIndeterminateTint does its own null check.
        applyIndeterminateTint()
    }

    fun getIndeterminateTintList() = tintState?.getIndeterminateTintList()

    fun setIndeterminateTintMode(tintMode: PorterDuff.Mode) {
        if (tintState == null) tintState = TintState()
        tintState?.setIndeterminateTintMode(tintMode)
        tintState?.setHasIndeterminateTintMode(true)
        applyIndeterminateTint()
    }

    /**
     * Returns SRC_IN both when no state exists and when a list was set without a mode.
     */
    fun getIndeterminateTintMode() = tintState?.getIndeterminateTintMode() ?: DEFAULT_TINT_MODE

    /**
     * Wrapping and mutating gives this bar its own copy, so the tint does not reach other
     * drawables that share the same constant state; the wrapper is then installed back on the bar.
     */
    private fun applyIndeterminateTint() {
        val state = tintState
        val indeterminateDrawable = progressBar.indeterminateDrawable
        if (progressBar.indeterminateDrawable != null && state != null
                && (state.hasIndeterminateTintList() || state.hasIndeterminateTintMode())) {
            val drawable = DrawableCompat.wrap(indeterminateDrawable).mutate()
            // List and mode are applied independently, so setting only a mode leaves any existing
            // tint list on the drawable untouched.
            if (state.hasIndeterminateTintList()) DrawableCompat.setTintList(drawable, getIndeterminateTintList())

            if (state.hasIndeterminateTintMode()) DrawableCompat.setTintMode(drawable, getIndeterminateTintMode())

            // Pushes the bar's current state, such as pressed or disabled, into the new wrapper at
            // once, so the stateful tint shows the right colour before the next state change.
            if (drawable.isStateful) drawable.setState(progressBar.drawableState)

            progressBar.indeterminateDrawable = drawable
        }
    }

    fun setProgressTintList(list: ColorStateList?) {
        if (tintState == null) tintState = TintState()
        tintState?.setProgressTintList(list)
        tintState?.setHasProgressTintList(true)
        // With no progress drawable yet, the value is only recorded in tintState and nothing is
        // tinted here.
        if (progressBar.progressDrawable != null) applyProgressTint()
    }

    fun getProgressTintList() = tintState?.getProgressTintList()

    fun setProgressTintMode(tintMode: PorterDuff.Mode) {
        if (tintState == null) tintState = TintState()
        tintState?.setProgressTintMode(tintMode)
        tintState?.setHasProgressTintMode(true)
        if (progressBar.progressDrawable != null) applyProgressTint()
    }

    fun getProgressTintMode() = tintState?.getProgressTintMode() ?: DEFAULT_TINT_MODE

    /**
     * Of the three layer parts, only the progress tint falls back to tinting the whole progress
     * drawable, so a plain drawable that is not a LayerDrawable still receives it.
     */
    private fun applyProgressTint() {
        val state = tintState ?: return

        if (state.hasProgressTintList() || state.hasProgressTintMode()) {
            val drawable = getTintableDrawable(android.R.id.progress, true)
            if (drawable != null) {
                if (state.hasProgressTintList()) DrawableCompat.setTintList(drawable, getProgressTintList())

                if (state.hasProgressTintMode()) DrawableCompat.setTintMode(drawable, getProgressTintMode())

                // Stateful tint lists pick their colour from the drawable state, so the current
                // state is applied right after tinting.
                if (drawable.isStateful) drawable.setState(progressBar.drawableState)
            }
        }
    }

    fun setProgressBackgroundTintList(list: ColorStateList?) {
        if (tintState == null) tintState = TintState()
        tintState?.setProgressBackgroundTintList(list)
        tintState?.setHasProgressBackgroundTintList(true)
        if (progressBar.progressDrawable != null) applyProgressBackgroundTint()
    }

    fun getProgressBackgroundTintList() = tintState?.getProgressBackgroundTintList()

    fun setProgressBackgroundTintMode(tintMode: PorterDuff.Mode) {
        if (tintState == null) tintState = TintState()
        tintState?.setProgressBackgroundTintMode(tintMode)
        tintState?.setHasProgressBackgroundTintMode(true)
        if (progressBar.progressDrawable != null) applyProgressBackgroundTint()
    }

    fun getProgressBackgroundTintMode() = tintState?.getProgressBackgroundTintMode() ?: DEFAULT_TINT_MODE

    /**
     * Targets only the android.R.id.background layer; with no such layer, or with a progress
     * drawable that is not a LayerDrawable, nothing is tinted.
     */
    private fun applyProgressBackgroundTint() {
        val state = tintState ?: return
        if (state.hasProgressBackgroundTintList() || state.hasProgressBackgroundTintMode()) {
            // No whole-drawable fallback here, so the progress tint and the background tint never
            // land on the same drawable.
            val drawable = getTintableDrawable(android.R.id.background, false)
            if (drawable != null) {
                if (state.hasProgressBackgroundTintList()) DrawableCompat.setTintList(drawable, getProgressBackgroundTintList())

                if (state.hasProgressBackgroundTintMode()) DrawableCompat.setTintMode(drawable, getProgressBackgroundTintMode())

                if (drawable.isStateful) drawable.setState(progressBar.drawableState)

            }
        }
    }

    /**
     * Same flow as the other setters: store the value, mark it as set, and apply only if a
     * progress drawable exists.
     */
    fun setSecondaryProgressTintList(list: ColorStateList?) {
        if (tintState == null) tintState = TintState()
        tintState?.setSecondaryProgressTintList(list)
        tintState?.setHasSecondaryProgressTintList(true)
        if (progressBar.progressDrawable != null) applySecondaryProgressTint()
    }

    fun getSecondaryProgressTintList() = tintState?.getSecondaryProgressTintList()

    fun setSecondaryProgressTintMode(tintMode: PorterDuff.Mode) {
        if (tintState == null) tintState = TintState()
        tintState?.setSecondaryProgressTintMode(tintMode)
        tintState?.setHasSecondaryProgressTintMode(true)
        if (progressBar.progressDrawable != null) applySecondaryProgressTint()
    }

    fun getSecondaryProgressTintMode() = tintState?.getSecondaryProgressTintMode() ?: DEFAULT_TINT_MODE

    private fun applySecondaryProgressTint() {
        val state = tintState ?: return
        if (state.hasSecondaryProgressTintList() || state.hasSecondaryProgressTintMode()) {
            // Looks up only the android.R.id.secondaryProgress layer, without fallback, so a
            // progress drawable without that layer is left as it is.
            val drawable = getTintableDrawable(android.R.id.secondaryProgress, false)
            if (drawable != null) {
                if (state.hasSecondaryProgressTintList()) DrawableCompat.setTintList(drawable, getSecondaryProgressTintList())

                if (state.hasSecondaryProgressTintMode()) DrawableCompat.setTintMode(drawable, getSecondaryProgressTintMode())

                if (drawable.isStateful) drawable.setState(progressBar.drawableState)
            }
        }
    }

    // Finds the layer with the given id and replaces it with a mutable copy; when no such layer exists
    // and fallback is requested, the whole progress drawable is made mutable instead.
    private fun getTintableDrawable(layerId: Int, useWholeDrawableAsFallback: Boolean): Drawable? {
        // Unwrapping strips an earlier DrawableCompat wrapper, so the LayerDrawable check sees the
        // real drawable; after the fallback below has installed a wrapper, the next call reaches
        // the underlying drawable again.
        val progressDrawable = DrawableCompat.unwrap<Drawable>(progressBar.progressDrawable)
        var drawable: Drawable? = null
        if (progressDrawable != null) {
            if (progressDrawable is LayerDrawable) {
                // Returns null when the layer id is absent, which leaves drawable null for the
                // fallback check below.
                drawable = progressDrawable.findDrawableByLayerId(layerId)
                if (drawable != null) {
                    // Putting the mutated wrapper back into its slot keeps the tint on this bar's
                    // copy, and the next lookup by the same id finds that wrapper.
                    drawable = drawable.wrap().mutate()
                    progressDrawable.setDrawableByLayerId(layerId, drawable)
                }
            }
            // Runs both when the drawable is not layered and when the layer id is missing, but
            // only if the caller asked for a fallback.
            if (useWholeDrawableAsFallback && drawable == null) {
                drawable = DrawableCompat.wrap(progressDrawable).mutate()
                // Replacing the bar's progress drawable with the wrapper makes the tint take
                // effect on what the bar draws.
                progressBar.progressDrawable = drawable
            }
        }
        // Null means there is nothing to tint, and callers then skip the part.
        return drawable
    }

    /**
     * Every part has a value plus a separate has-flag, so a null list or mode set on purpose can
     * be told apart from one never set; the helper only ever sets these flags to true.
     */
    private class TintState {
        private var indeterminateTintList: ColorStateList? = null
        private var indeterminateTintMode: PorterDuff.Mode? = null
        private var hasIndeterminateTintList = false
        private var hasIndeterminateTintMode = false
        private var progressTintList: ColorStateList? = null
        private var progressTintMode: PorterDuff.Mode? = null
        private var hasProgressTintList = false
        private var hasProgressTintMode = false
        private var progressBackgroundTintList: ColorStateList? = null
        private var progressBackgroundTintMode: PorterDuff.Mode? = null
        private var hasProgressBackgroundTintList = false
        private var hasProgressBackgroundTintMode = false
        private var secondaryProgressTintList: ColorStateList? = null
        private var secondaryProgressTintMode: PorterDuff.Mode? = null
        private var hasSecondaryProgressTintList = false
        private var hasSecondaryProgressTintMode = false

        fun getIndeterminateTintList() = indeterminateTintList
        fun setIndeterminateTintList(value: ColorStateList?) {
            indeterminateTintList = value
        }

        fun setIndeterminateTintMode(value: PorterDuff.Mode?) {
            indeterminateTintMode = value
        }

        fun getIndeterminateTintMode() = indeterminateTintMode
        fun setHasIndeterminateTintList(value: Boolean) {
            hasIndeterminateTintList = value
        }

        fun hasIndeterminateTintList() = hasIndeterminateTintList
        fun setProgressTintList(value: ColorStateList?) {
            progressTintList = value
        }

        fun getProgressTintList() = progressTintList

        fun setHasIndeterminateTintMode(value: Boolean) {
            hasIndeterminateTintMode = value
        }

        fun hasIndeterminateTintMode() = hasIndeterminateTintMode
        fun setProgressTintMode(value: PorterDuff.Mode?) {
            progressTintMode = value
        }

        fun getProgressTintMode() = progressTintMode
        fun setHasProgressTintList(value: Boolean) {
            hasProgressTintList = value
        }

        fun hasProgressTintList() = hasProgressTintList

        fun setHasProgressTintMode(value: Boolean) {
            hasProgressTintMode = value
        }

        fun hasProgressTintMode() = hasProgressTintMode

        fun setProgressBackgroundTintList(value: ColorStateList?) {
            progressBackgroundTintList = value
        }

        fun getProgressBackgroundTintList() = progressBackgroundTintList
        fun setProgressBackgroundTintMode(value: PorterDuff.Mode?) {
            progressBackgroundTintMode = value
        }

        fun getProgressBackgroundTintMode() = progressBackgroundTintMode
        fun setHasProgressBackgroundTintList(value: Boolean) {
            hasProgressBackgroundTintList = value
        }

        fun hasProgressBackgroundTintList() = hasProgressBackgroundTintList
        fun setHasProgressBackgroundTintMode(value: Boolean) {
            hasProgressBackgroundTintMode = value
        }

        fun hasProgressBackgroundTintMode() = hasProgressBackgroundTintMode
        fun setSecondaryProgressTintList(value: ColorStateList?) {
            secondaryProgressTintList = value
        }

        fun getSecondaryProgressTintList() = secondaryProgressTintList

        fun setSecondaryProgressTintMode(value: PorterDuff.Mode?) {
            secondaryProgressTintMode = value
        }

        fun getSecondaryProgressTintMode() = secondaryProgressTintMode
        fun setHasSecondaryProgressTintList(value: Boolean) {
            hasSecondaryProgressTintList = value
        }

        fun hasSecondaryProgressTintList() = hasSecondaryProgressTintList
        fun setHasSecondaryProgressTintMode(value: Boolean) {
            hasSecondaryProgressTintMode = value
        }

        fun hasSecondaryProgressTintMode() = hasSecondaryProgressTintMode
    }

    /**
     * DEFAULT_TINT_MODE serves both as the mode getters' fallback and as the parse fallback for
     * XML modes; create only calls the constructor.
     */
    companion object FACTORY {
        val DEFAULT_TINT_MODE: PorterDuff.Mode = PorterDuff.Mode.SRC_IN

        fun create(progressBar: ProgressBar) =
                ProgressTintHelper(progressBar)
    }
}
