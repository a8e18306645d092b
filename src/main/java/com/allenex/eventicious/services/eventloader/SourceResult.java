package com.allenex.eventicious.services.eventloader;

/**
 * Result of data source subscription.
 */
interface SourceResult {
}
