package com.brarotix.inflater

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import org.xmlpull.v1.XmlPullParser

/**
 * A context whose LayoutInflater lets view factories create views first and hands every inflated
 * view, with its attributes, to the view stylers. Build it with [Builder].
 */
class ViewInflater private constructor(
        base: Context,
        private val factories: List<ViewFactory>,
        private val stylers: List<ViewStyler>
) : ContextWrapper(base) {

    /**
     * Creates the view of a tag, or returns null to leave it to the next factory.
     */
    interface ViewFactory {
        fun createView(context: Context, parent: View?, name: String, attrs: AttributeSet): View?
    }

    /**
     * Adjusts a newly inflated view from its attributes.
     */
    interface ViewStyler {
        fun styleView(view: View, attrs: AttributeSet)
    }

    class Builder(private val base: Context) {
        private val factories = ArrayList<ViewFactory>()
        private val stylers = ArrayList<ViewStyler>()

        fun addStyler(styler: ViewStyler) = apply { stylers.add(styler) }

        fun addFactory(factory: ViewFactory) = apply { factories.add(factory) }

        fun build(): Context = ViewInflater(base, factories, stylers)
    }

    private var inflater: LayoutInflater? = null

    override fun getSystemService(name: String): Any? {
        if (Context.LAYOUT_INFLATER_SERVICE == name) {
            return inflater ?: StylingInflater(LayoutInflater.from(baseContext), this).also { inflater = it }
        }
        return super.getSystemService(name)
    }

    /**
     * Keeps a factory installed: the one set by the host (AppCompat's) is wrapped, and without one
     * the first inflate installs a plain one.
     */
    private class StylingInflater(original: LayoutInflater, newContext: Context) : LayoutInflater(original, newContext) {

        private val owner: ViewInflater = findOwner(newContext) ?: (original as StylingInflater).owner

        override fun cloneInContext(newContext: Context): LayoutInflater = StylingInflater(this, newContext)

        override fun setFactory(factory: Factory) {
            super.setFactory2(StylingFactory(this, owner, FactoryAdapter(factory)))
        }

        override fun setFactory2(factory: Factory2) {
            super.setFactory2(if (factory is StylingFactory) factory else StylingFactory(this, owner, factory))
        }

        override fun inflate(parser: XmlPullParser, root: android.view.ViewGroup?, attachToRoot: Boolean): View {
            if (factory2 == null && factory == null) {
                super.setFactory2(StylingFactory(this, owner, null))
            }
            return super.inflate(parser, root, attachToRoot)
        }

        /**
         * A plain tag is a platform view ("TextView" is android.widget.TextView); a dotted one is a
         * class name. Null when no such class exists, e.g. for "fragment".
         */
        fun createPlainView(name: String, context: Context, attrs: AttributeSet): View? {
            val inflater = if (context === this.context) this else cloneInContext(context)
            if (name.indexOf('.') != -1) {
                return try {
                    inflater.createView(name, null, attrs)
                } catch (e: ClassNotFoundException) {
                    null
                }
            }
            for (prefix in PREFIXES) {
                try {
                    return inflater.createView(name, prefix, attrs)
                } catch (e: ClassNotFoundException) {
                    // try the next package
                }
            }
            return null
        }

        companion object {
            private val PREFIXES = arrayOf("android.widget.", "android.webkit.", "android.app.", "android.view.")

            private fun findOwner(context: Context): ViewInflater? {
                var current: Context? = context
                while (current is ContextWrapper) {
                    if (current is ViewInflater) {
                        return current
                    }
                    current = current.baseContext
                }
                return null
            }
        }
    }

    private class FactoryAdapter(private val factory: LayoutInflater.Factory) : LayoutInflater.Factory2 {
        override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? =
                factory.onCreateView(name, context, attrs)

        override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
                factory.onCreateView(name, context, attrs)
    }

    /**
     * Order: the view factories, the wrapped factory, then the inflater's own lookup; the stylers
     * then see every view made here.
     */
    private class StylingFactory(
            private val inflater: StylingInflater,
            private val owner: ViewInflater,
            private val delegate: LayoutInflater.Factory2?
    ) : LayoutInflater.Factory2 {

        override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
            var view: View? = null
            for (factory in owner.factories) {
                view = factory.createView(context, parent, name, attrs)
                if (view != null) {
                    break
                }
            }
            if (view == null) {
                view = delegate?.onCreateView(parent, name, context, attrs)
            }
            if (view == null) {
                view = inflater.createPlainView(name, context, attrs)
            }
            if (view != null) {
                for (styler in owner.stylers) {
                    styler.styleView(view, attrs)
                }
            }
            return view
        }

        override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
                onCreateView(null, name, context, attrs)
    }
}
