/*
 * Lets code that imports garnevan.logging.Logger use the shared interface.
 */
package garnevan.logging

typealias Logger = garnevan.log.Logger
