/*
 * Event component with optional settings that hold a base URL. Equality and hashing build on the
 * base component's fields and also compare those settings.
 */
package com.allenex.eventicious.api.model.event

class AdministrationComponent(val settings: Settings? = null) : EventComponent()
{
    override fun equals(other: Any?): Boolean
    {
        if (this === other)
            return true

        if (javaClass != other?.javaClass)
            return false

        // super.equals compares uuid, icon, name and the group list, so two components with equal
        // settings but different names are still unequal.
        if (!super.equals(other))
            return false

        other as AdministrationComponent

        return settings == other.settings
    }

    override fun hashCode(): Int
    {
        var result = super.hashCode()

        result = 31 * result + (settings?.hashCode() ?: 0)

        return result
    }

    data class Settings(val baseUrl: String? = null)
}
