package us.solvanor.members

/** Endpoint config. */
object Config {
    /**
     * Ends with a slash, so endpoint paths are appended after it.
     */
    const val BASE_URL = "https://www.members-host.example/exchange/api/"
}
