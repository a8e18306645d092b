package garnevan.api.websocket.request

/**
 * A request that reads the server's answer to it itself.
 */
interface ResponseHandler : RequestCallback
