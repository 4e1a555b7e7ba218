/*
 * Shows a daily wheel-of-fortune screen that reads the wheel status, the latest spin result and
 * the spin history from the given UiState, and reports taps only through the onBack, onSpin,
 * onBuySpin and onReload callbacks. When a new result arrives, WheelScreen moves a remembered
 * target angle forward so the won segment stops under the fixed pointer. animateFloatAsState then
 * eases the drawn angle toward that target over five seconds. WheelCanvas paints WHEEL_SEGMENTS at
 * the animated angle, and formatWheelMoney formats every amount shown.
 */
package us.solvanor.members

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin

/**
 * Segments are drawn clockwise in list order starting at the current angle, and a result's
 * segmentIndex selects an entry by position. The spin math in WheelScreen uses a fixed 90 degrees
 * per segment while the canvas divides 360 by the list size, so the two agree only while the list
 * has exactly four entries.
 */
private val WHEEL_SEGMENTS = listOf(
    WheelSegment("1$",   Color(0xFFE63946), Color.White),
    WheelSegment("0.1$", Color(0xFF457B9D), Color.White),
    WheelSegment("0$",   Color(0xFF3D3D3D), Color(0xFFAAAAAA)),
    WheelSegment("10$",  Color(0xFF2A9D8F), Color.White)
)

@Composable
fun WheelScreen(
    ui: UiState,
    onBack: () -> Unit,
    onSpin: () -> Unit,
    onBuySpin: () -> Unit,
    onReload: () -> Unit
) {
    val status = ui.wheelStatus
    // Accumulated target angle in degrees. It is never reduced modulo 360 and only grows, so every
    // animation turns the wheel forward.
    var wheelAngle by remember { mutableFloatStateOf(0f) }
    // Key of the last result already animated, so that recomposing with the same result does not
    // start another spin.
    var lastResult by remember { mutableStateOf<String?>(null) }

    // Animate the wheel when result comes in
    val result = ui.wheelResult
    // Joins index, label and gain into one string, so a new spin counts as new only if one of
    // these three fields differs from the previous result.
    val resultKey = result?.let { "${it.segmentIndex}-${it.label}-${it.gain}" }
    if (resultKey != null && resultKey != lastResult) {
        lastResult = resultKey
        val seg = result!!.segmentIndex
        // Segment i has its middle at angle + (i + 0.5) * 90, and the pointer sits at -90
        // (straight up). Solving for the angle gives this value, e.g. index 2 gives -315, which is
        // the same as 45, and 45 + 225 = 270 puts the middle at the top.
        val targetAngle = (-90f - (seg + 0.5f) * 90f)
        // Kotlin's % keeps the sign of the dividend, so adding 360 and taking % again maps any
        // current angle into the range [0, 360).
        val normalizedMod = ((wheelAngle % 360f) + 360f) % 360f
        // Adding 3600 keeps the dividend positive, because targetAngle is at least -405 for index
        // 3. Subtracting the current position gives the forward offset needed, e.g. target 45 and
        // current 300 give -255, which the next line turns into 105.
        var delta = (targetAngle + 3600f) % 360f - normalizedMod
        if (delta < 0) delta += 360f
        // Six extra full turns make every spin visibly rotate before landing, whatever the offset
        // is.
        wheelAngle += delta + 6 * 360f
    }

    // Eases from the value shown so far to the new wheelAngle. Because wheelAngle only grows, the
    // tween always runs clockwise.
    val animatedAngle by animateFloatAsState(
        targetValue = wheelAngle,
        animationSpec = tween(5000),
        label = "wheelAngle"
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            TextButton(onClick = onBack) { Text("← Dashboard") }
        }
        Text("🎡 Wheel of Fortune", style = MaterialTheme.typography.headlineMedium)
        Text(
            "One spin per day — Good luck!",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        // ── Wheel Canvas ──────────────────────────────────────────────────────
        WheelCanvas(angle = animatedAngle)

        // Checked in order: loading hides everything else, a missing status shows Retry, and an
        // active spin hides both play buttons.
        if (ui.loading) {
            Text("Loading…", fontWeight = FontWeight.Bold)
        } else if (status == null) {
            Text("Could not load the wheel status.", color = MaterialTheme.colorScheme.error)
            if (ui.wheelMessage != null) Text(ui.wheelMessage, style = MaterialTheme.typography.bodySmall)
            Button(onClick = onReload, modifier = Modifier.fillMaxWidth()) { Text("Retry") }
        } else if (ui.wheelSpinning) {
            Text("Spinning…", fontWeight = FontWeight.Bold)
        } else if (status.hasPlayed) {
            Text("⏳ You have already played today.", style = MaterialTheme.typography.bodySmall)
            // The paid-spin button appears only when the balance covers its 0.10 price.
            if (status.balance >= 0.10) {
                Button(onClick = onBuySpin, modifier = Modifier.fillMaxWidth()) { Text("Buy a Spin (0.10 $)") }
            }
        } else {
            Button(onClick = onSpin, modifier = Modifier.fillMaxWidth()) { Text("🎲 Play now") }
        }

        // ── Stats cards ───────────────────────────────────────────────────────
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text("Total gains", style = MaterialTheme.typography.labelLarge)
                Text(
                    text = formatWheelMoney(status?.totalGains ?: 0.0),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text("Your balance", style = MaterialTheme.typography.labelLarge)
                Text(
                    text = formatWheelMoney(status?.balance ?: 0.0),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // ── Result card ───────────────────────────────────────────────────────
        if (result != null) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Gains of 10 or more get the trophy, any smaller positive gain gets the party
                    // icon, and zero or negative gains get the sad face.
                    Text(
                        if (result.gain >= 10.0) "🏆" else if (result.gain > 0) "🎉" else "😔",
                        fontSize = 40.sp
                    )
                    Text(result.message, style = MaterialTheme.typography.bodyMedium)
                    Text(
                        text = if (result.gain > 0) "+${formatWheelMoney(result.gain)}" else "0 $",
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        if (ui.wheelMessage != null) {
            Text(
                ui.wheelMessage,
                color = if (ui.wheelSuccess) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
            )
        }

        // ── History ───────────────────────────────────────────────────────────
        if (ui.wheelHistory.isNotEmpty()) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Recent history", style = MaterialTheme.typography.labelLarge)
                    // Shows only the first ten history entries, in the order the state supplies
                    // them.
                    ui.wheelHistory.take(10).forEach { spin ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(spin.spinDate, style = MaterialTheme.typography.bodySmall)
                            Text(
                                formatWheelMoney(spin.gain),
                                color = if (spin.gain > 0) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun WheelCanvas(angle: Float) {
    Canvas(modifier = Modifier.size(300.dp)) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        // An 8-pixel margin keeps the rim inside the square canvas.
        val radius = size.minDimension / 2f - 8f
        val segSize = 360f / WHEEL_SEGMENTS.size

        // drawArc measures angles in degrees clockwise from three o'clock. Segment i therefore
        // covers angle + 90i to angle + 90(i + 1).
        WHEEL_SEGMENTS.forEachIndexed { i, seg ->
            drawArc(
                color = seg.color,
                startAngle = angle + i * segSize,
                sweepAngle = segSize,
                useCenter = true,
                topLeft = Offset(cx - radius, cy - radius),
                size = Size(radius * 2, radius * 2)
            )
        }

        // The text size is in raw pixels, not sp. One Paint object is reused for every label and
        // only its colour changes.
        val textPaint = Paint().apply {
            textSize = 40f
            isAntiAlias = true
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER
        }
        WHEEL_SEGMENTS.forEachIndexed { i, seg ->
            val midAngle = angle + i * segSize + segSize / 2f
            // Labels sit at 68% of the radius, which places them inside the segment, away from
            // both the hub and the rim.
            val labelR = radius * 0.68f
            val rad = Math.toRadians(midAngle.toDouble())
            val tx = cx + cos(rad).toFloat() * labelR
            val ty = cy + labelR * sin(rad).toFloat()

            // Compose colour channels are floats from 0 to 1, while android.graphics.Color.argb
            // expects integers from 0 to 255, so each channel is scaled by 255.
            textPaint.color = android.graphics.Color.argb(
                (seg.textColor.alpha * 255).toInt(),
                (seg.textColor.red * 255).toInt(),
                (seg.textColor.green * 255).toInt(),
                (seg.textColor.blue * 255).toInt()
            )
            // save and restore keep each label's rotation from affecting the next label and the
            // pointer drawn later.
            drawContext.canvas.nativeCanvas.save()
            drawContext.canvas.nativeCanvas.rotate(midAngle, tx, ty)
            // After rotating by midAngle around the label point, the text runs along the radius.
            // The 14-pixel shift moves the baseline so the 40-pixel glyphs sit roughly centred on
            // that point.
            drawContext.canvas.nativeCanvas.drawText(seg.label, tx, ty + 14f, textPaint)
            drawContext.canvas.nativeCanvas.restore()
        }

        // Stationary pointer at top
        drawCircle(
            color = Color(0xFFF5A623),
            radius = 12f,
            center = Offset(cx, cy - radius - 16f)
        )
        // Center hub
        drawCircle(
            color = Color(0xFF1A1A2E),
            radius = 28f,
            center = Offset(cx, cy),
            style = Stroke(width = 3f)
        )
    }
}

/**
 * String.format uses the default locale, so the decimal separator can vary; for example, 0.1
 * becomes "0.10 $" in English locales.
 */
private fun formatWheelMoney(v: Double): String = String.format("%.2f $", v)
