/*
 * Pluggable equality: values that isEqual calls equal must give equal hashOf results.
 */
package com.allenex.eventicious

interface Equator<T> {

    fun isEqual(first: T, second: T): Boolean
    fun hashOf(value: T): Int

}
