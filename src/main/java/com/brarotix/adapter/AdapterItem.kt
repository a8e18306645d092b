package com.brarotix.adapter

/**
 * An item that a delegate adapter shows; each delegate renders one kind of item.
 */
interface AdapterItem
