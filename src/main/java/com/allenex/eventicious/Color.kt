/*
 * Serializable holder for a packed ARGB int that is equal, hashed and printed by that int alone.
 */
package com.allenex.eventicious

import java.io.Serializable

class Color(val value: Int) : Serializable {

    override fun hashCode(): Int {
        return value
    }

    override fun equals(other: Any?): Boolean {

        if (this === other) {
            return true
        }

        if (javaClass != other?.javaClass) {
            return false
        }

        other as Color

        return value == other.value

    }

    override fun toString(): String {
        // For example, 0xFF1E90FF prints as #FF1E90FF.
        return value.toHexString()
    }

}
