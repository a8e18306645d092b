/*
 * Holds the URL of an indoor map image and its width and height.
 */
package com.allenex.eventicious.ui.model.indoormap

data class IndoorMapImage(val imageUrl: String, val width: Int, val height: Int)
