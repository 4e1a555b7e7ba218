package us.solvanor.members

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not a test (surefire runs it only when named): boots MainActivity
 * under Robolectric with the API stand-in, then runs the steps of the system property "steps",
 * separated by ";": "type:<label>=<text>", "click:<text>", "wait:<text>", "restart" (the app closed
 * and started again, what it stored kept), where $code and $password stand for the stand-in's last
 * mailed sign-in code and new member's password. At the start and after each step it prints the
 * texts on screen and writes target/screens/<n>.png. While it waits, the main looper's clock
 * follows the real time that passed, so that delays the app schedules come due as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
class AppStart {
    @get:Rule(order = 0) val standIns = StandIns()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    /** The app started again by "restart", in place of the rule's. */
    private var restarted: ActivityScenario<MainActivity>? = null
    private var clock = System.nanoTime()

    @Test
    fun start() {
        show(0, "start")
        System.getProperty("steps").orEmpty().split(';').filter { it.isNotBlank() }.forEachIndexed { i, step ->
            val (verb, arg) = (step.trim() + ":").split(':', limit = 2).let { it[0] to it[1].removeSuffix(":") }
            val text = arg.replace("\$code", standIns.api.lastCode().orEmpty())
                .replace("\$password", standIns.api.lastPassword().orEmpty())
            when (verb) {
                "type" -> text.split('=', limit = 2).let { app.type(it[0], it.getOrElse(1) { "" }) }
                "click" -> app.click(text)
                "wait" -> waitAsTimePasses { app.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
                "restart" -> {
                    (restarted ?: app.activityRule.scenario).close()
                    restarted = ActivityScenario.launch(MainActivity::class.java)
                    waitAsTimePasses { app.onAllNodesWithText("Loading…").fetchSemanticsNodes().isEmpty() }
                }
                else -> error("Unknown step: $step")
            }
            show(i + 1, step.trim())
        }
        restarted?.close()
    }

    /** Moves the main looper's clock by the real time passed since the last move. */
    private fun passTime() {
        val passed = (System.nanoTime() - clock) / 1_000_000
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed))
        clock += passed * 1_000_000
    }

    private fun waitAsTimePasses(done: () -> Boolean) = app.waitUntil(15_000) { passTime(); done() }

    private fun show(n: Int, step: String) {
        passTime()
        app.waitForIdle()
        println("== $n. $step")
        val texts = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text) or
            SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)
        for (node in app.onAllNodes(texts).fetchSemanticsNodes()) {
            val editable = node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) }.orEmpty()
            println("   " + (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + editable).joinToString(" | "))
        }
        lateinit var view: View
        (restarted ?: app.activityRule.scenario).onActivity { view = it.window.decorView }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$n.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   -> $file")
    }
}
