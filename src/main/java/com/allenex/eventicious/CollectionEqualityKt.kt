/*
 * Compares two collections element by element with a pluggable Equator, by wrapping each element
 * in an EquatorWrapper whose equals and hashCode delegate to the equator and then comparing the
 * wrapped lists; the cast helpers only change the static element type.
 */
@file:JvmName("CollectionEqualityKt")

package com.allenex.eventicious

fun <E> Collection<E>.isEqualWith(other: Collection<E>, equator: Equator<in E>?): Boolean {

    // A null equator throws NullPointerException even when the sizes differ.
    if (equator == null) {
        throw NullPointerException("Equator must not be null.")
    }

    return if (size != other.size) {

        false

    } else {

        val originArray = map { value -> EquatorWrapper(value, equator) }
        val otherArray = other.map { value -> EquatorWrapper(value, equator) }

        // List equality is ordered, so [1, 2] and [2, 1] differ; for a set the result follows its
        // iteration order.
        originArray == otherArray

    }

}

/**
 * No element is checked here, so a wrong element fails later with ClassCastException where it is
 * used.
 */
fun <T, R: T> Collection<T>.castCollection(): Collection<R> {

    @Suppress("UNCHECKED_CAST")
    return this as Collection<R>

}

fun <T, R: T> List<T>.castList(): List<R> {

    @Suppress("UNCHECKED_CAST")
    return this as List<R>

}

fun <T, R: T> List<R>.uncheckedCastList(): List<T> {

    @Suppress("UNCHECKED_CAST")
    return this as List<T>

}

/**
 * Title: Wrapper
 */
private class EquatorWrapper<out O>(private val value: O, private val equator: Equator<in O>) {

    override fun equals(other: Any?): Boolean {

        return if (other !is EquatorWrapper<*>) {

            false

        } else {

            @Suppress("UNCHECKED_CAST")
            val wrapper = other as EquatorWrapper<@UnsafeVariance O>
            equator.isEqual(value, wrapper.value)

        }

    }

    override fun hashCode(): Int {

        return equator.hashOf(value)

    }

}
