package com.allenex.eventicious.api.model.user

/**
 * The account a quick start would continue with, as the "continue as ..." card shows it.
 */
data class QuickstartInfo(
        val firstName: String? = null,
        val lastName: String? = null,
        val image: String? = null,
        val company: String? = null,
        val position: String? = null
)
