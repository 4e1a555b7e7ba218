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
import us.solvanor.members.stubs.MembersApi

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    @get:Rule val standIns = StandIns()

    private var token: String? = null
    private val client = ApiClient(tokenProvider = { token }, userAgent = "test")

    @Test
    fun aSignedInTokenIsSentOnGetAndPost() = runBlocking {
        val login = client.post("login.php", mapOf("email" to MembersApi.EMAIL, "password" to MembersApi.PASSWORD), auth = false)
        val verify = client.post("verify_2fa.php",
            mapOf("challenge_id" to login.json!!.getString("challenge_id"), "code" to standIns.api.lastCode()!!), auth = false)
        token = verify.json!!.getString("token")
        for (me in listOf(client.get("me.php"), client.post("me.php"))) {
            assertTrue(me.error, me.success)
            assertEquals(MembersApi.EMAIL, me.json!!.getString("email"))
        }
    }

    @Test
    fun failuresComeBackAsResponses() = runBlocking {
        token = "unknown"
        val denied = client.post("me.php")
        assertTrue(denied.unauthorized)
        assertEquals("Not signed in.", denied.error)

        val notJson = client.get("nowhere.php")
        assertEquals(404, notJson.httpCode)
        assertFalse(notJson.unauthorized)
        assertTrue(notJson.error, notJson.error.startsWith("Réponse non-JSON (HTTP 404)") && "Not Found" in notJson.error)

        val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        System.setProperty("members.baseUrl", "http://127.0.0.1:$port/exchange/api/")
        val down = client.get("me.php")
        assertEquals(0, down.httpCode)
        assertFalse(down.success)
        assertTrue(down.error, down.error.startsWith("Réseau"))
    }
}
