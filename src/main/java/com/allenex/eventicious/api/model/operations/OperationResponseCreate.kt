/*
 * Base for create results; the id stays null when the reply omits it.
 */
package com.allenex.eventicious.api.model.operations

@Suppress("Unused")
open class OperationResponseCreate(val id: String? = null)
