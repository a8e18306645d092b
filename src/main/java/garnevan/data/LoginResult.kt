package garnevan.data

/**
 * Answer of a successful login: the server's id of the user and its session token.
 */
data class LoginResult(val userId: String, val authToken: String) {
    companion object LoginResultParser
}
