/*
 * Declares the single member an item must supply: a Long stableId.
 */
package com.allenex.eventicious.ui.model.stableid

interface StableIdProvider {
    val stableId: Long
}
