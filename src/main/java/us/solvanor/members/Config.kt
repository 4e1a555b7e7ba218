package us.solvanor.members

/** Endpoint config. */
object Config {
    /**
     * Ends with a slash, so endpoint paths are appended after it.
     */
    const val BASE_URL = "https://www.members-host.example/exchange/api/"

    /** BASE_URL, unless the JVM system property members.baseUrl names another; read on each use. */
    fun baseUrl(): String = System.getProperty("members.baseUrl") ?: BASE_URL
}
