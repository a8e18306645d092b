/*
 * Holds a profile's name plus its optional image, company and position.
 */
package com.allenex.eventicious.ui.model.quickstart

data class QuickstartProfile(val name: String,
                             val image: String?,
                             val company: String?,
                             val position: String?)
