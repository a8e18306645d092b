/*
 * Holds the fields shared by every component: uuid, icon, name and an access group list read from
 * acl. Equality requires the exact same class and equal values of all four fields.
 * AdministrationComponent builds its equals and hashCode on top of these.
 */
package com.allenex.eventicious.api.model.event

import com.google.gson.annotations.SerializedName

/**
 * Base class for event components.
 */
abstract class EventComponent(
        val uuid: String? = null,
        val icon: String? = null,
    val name: String? = null,
    @SerializedName("acl")
    private val _groups: List<Long>? = null)
{
    /**
     * A null acl reads as an empty list, so callers need no null check.
     */
    val groups: List<Long>
        get() = _groups.orEmpty()

    @Suppress("RedundantIf", "SuspiciousVarProperty")
    override fun equals(other: Any?): Boolean
    {
        if (this === other)
            return true

        // Comparing classes means two different component types are never equal, even when all
        // shared fields match.
        if (javaClass != other?.javaClass)
            return false

        other as EventComponent

        if (uuid != other.uuid)
            return false

        if (icon != other.icon)
            return false

        if (name != other.name)
            return false

        // Compares the raw list, so a component with acl null and one with acl [] are unequal
        // here, even though both report empty groups.
        if (_groups != other._groups)
            return false

        return true
    }

    override fun hashCode(): Int
    {
        // Hashes the same four fields that equals compares, so equal components always get equal
        // hashes.
        var result = uuid?.hashCode() ?: 0
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (_groups?.hashCode() ?: 0)

        return result
    }
}
