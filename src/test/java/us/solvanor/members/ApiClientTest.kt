/*
 * Checks that ApiClient hands back failures as responses rather than throwing: a 401 from
 * MembersApi, a non-JSON 404 page and a refused connection.
 */
package us.solvanor.members

import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    @get:Rule val standIns = StandIns()

    private var token: String? = null
    private val client = ApiClient(tokenProvider = { token }, userAgent = "test")

    @Test
    fun failuresComeBackAsResponses() = runBlocking {
        // A token MembersApi never issued, so me.php answers 401 with "Not signed in."
        token = "unknown"
        val denied = client.post("me.php")
        assertTrue(denied.unauthorized)
        assertEquals("Not signed in.", denied.error)

        val notJson = client.get("nowhere.php")
        assertEquals(404, notJson.httpCode)
        assertFalse(notJson.unauthorized)
        assertTrue(notJson.error, notJson.error.startsWith("Réponse non-JSON (HTTP 404)") && "Not Found" in notJson.error)

        // The port was free and is closed again, so nothing listens there and the call fails
        // before any HTTP status, leaving code 0.
        val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        System.setProperty("members.baseUrl", "http://127.0.0.1:$port/exchange/api/")
        val down = client.get("me.php")
        assertEquals(0, down.httpCode)
        assertFalse(down.success)
        assertTrue(down.error, down.error.startsWith("Réseau"))
    }
}
