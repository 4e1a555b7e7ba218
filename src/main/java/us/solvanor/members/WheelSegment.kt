/*
 * One wheel slice, with its label, fill color and label text color.
 */
package us.solvanor.members

import androidx.compose.ui.graphics.Color

internal data class WheelSegment(val label: String, val color: Color, val textColor: Color)
