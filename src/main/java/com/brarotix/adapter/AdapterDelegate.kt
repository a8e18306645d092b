package com.brarotix.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable

/**
 * Creates and binds the view holders of one kind of item. A [DelegateAdapter] asks each of its
 * delegates in turn whether it shows an item ([isForItem]); the first that does creates and binds
 * its rows.
 *
 * A subclass creates its holders in one of [createHolder], [createViewHolder] or
 * [onCreateViewHolder] and binds them in [bindItem] or [onBindViewHolder].
 */
abstract class AdapterDelegate<VH : RecyclerView.ViewHolder, T : AdapterItem> {

    private var adapter: DelegateAdapter<*, *>? = null

    /**
     * The class of the items this delegate shows, taken from the type argument T that the
     * subclass gives. A delegate that extends the raw type names its items here.
     */
    open fun getItemClass(): Class<out T> {
        @Suppress("UNCHECKED_CAST")
        return resolveItemClass(javaClass) as Class<out T>?
                ?: throw IllegalStateException("${javaClass.name} names no item class")
    }

    open fun isForItem(item: AdapterItem): Boolean = getItemClass().isInstance(item)

    open fun createHolder(parent: ViewGroup): VH =
            throw IllegalStateException("${javaClass.name} creates no view holders")

    open fun createViewHolder(parent: ViewGroup): VH = createHolder(parent)

    open fun onCreateViewHolder(parent: ViewGroup): VH = createViewHolder(parent)

    open fun bindItem(holder: VH, item: T) {
    }

    open fun onBindViewHolder(holder: VH, item: T) = bindItem(holder, item)

    /**
     * Binds only what changed; the payloads come from [getChangePayload]. Binds the whole item
     * unless overridden.
     */
    open fun onBindViewHolderWithPayloads(holder: VH, item: T, payloads: List<Any>) = onBindViewHolder(holder, item)

    open fun onViewRecycled(holder: VH) {
    }

    /**
     * Called when a row of this delegate is shown on screen; a delegate hooks listeners that
     * live only while the row is visible here.
     */
    open fun onViewAttachedToWindow(holder: VH) {
    }

    /**
     * Called when a row of this delegate leaves the screen.
     */
    open fun onViewDetachedFromWindow(holder: VH) {
    }

    /**
     * Whether two items are the same row, so a list update moves or changes the row instead of
     * replacing it. Equal items by default.
     */
    open fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    /**
     * Whether the row of the same item needs no new binding. Equal items by default.
     */
    open fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    open fun getChangePayload(oldItem: T, newItem: T): Any? = null

    /**
     * Called when the delegate is added to an adapter.
     */
    open fun onAttachedToAdapter(adapter: DelegateAdapter<*, *>) {
    }

    /**
     * The adapter the delegate was added to, null before that.
     */
    open fun getAdapter(): DelegateAdapter<*, *>? = adapter

    fun attachTo(adapter: DelegateAdapter<*, *>) {
        adapter.addDelegate(this)
    }

    /**
     * Called by the adapter when the delegate is added to it.
     */
    fun bindAdapter(adapter: DelegateAdapter<*, *>) {
        this.adapter = adapter
        onAttachedToAdapter(adapter)
    }

    private companion object {

        /**
         * Follows the superclasses up to AdapterDelegate, mapping type variables to the arguments
         * the subclasses gave them.
         */
        fun resolveItemClass(start: Class<*>): Class<*>? {
            val arguments = HashMap<TypeVariable<*>, Type>()
            var type: Type? = start
            while (type != null) {
                val raw = rawClass(type) ?: return null
                if (type is ParameterizedType) {
                    val given = type.actualTypeArguments
                    raw.typeParameters.forEachIndexed { index, variable ->
                        val argument = given[index]
                        arguments[variable] = (argument as? TypeVariable<*>)?.let { arguments[it] } ?: argument
                    }
                }
                if (raw == AdapterDelegate::class.java) {
                    val item = arguments[raw.typeParameters[1]] ?: return null
                    return rawClass(item)
                }
                type = raw.genericSuperclass
            }
            return null
        }

        fun rawClass(type: Type): Class<*>? = when (type) {
            is Class<*> -> type
            is ParameterizedType -> type.rawType as? Class<*>
            else -> null
        }
    }
}
