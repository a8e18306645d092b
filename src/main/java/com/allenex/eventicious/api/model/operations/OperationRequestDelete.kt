/*
 * Deletion entry identified by an id alone, which may be null.
 */
package com.allenex.eventicious.api.model.operations

open class OperationRequestDelete(val id: String?)
