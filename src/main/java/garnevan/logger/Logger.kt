/*
 * Lets code that imports garnevan.logger.Logger use the shared interface.
 */
package garnevan.logger

typealias Logger = garnevan.log.Logger
