/*
 * Base for delete results, carrying an id that defaults to null.
 */
package com.allenex.eventicious.api.model.operations

@Suppress("Unused")
open class OperationResponseDelete(val id: String? = null)
