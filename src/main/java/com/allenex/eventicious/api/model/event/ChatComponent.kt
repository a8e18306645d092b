/*
 * Event component for the Chat type, with no fields beyond EventComponent's.
 */
package com.allenex.eventicious.api.model.event

class ChatComponent : EventComponent()
