/*
 * Builds a Compose color-picker dialog whose only source of truth is an HSV value, which is turned
 * into a Color for the preview, the hex label and the confirm callback. The saturation/brightness
 * square and the hue bar only draw and map pointer positions to new components, handing them back
 * through callbacks that the dialog writes in with fijar, which also rewrites the hex text. Typing
 * in the hex field goes the other way: the text is cleaned and parsed, and the HSV changes only
 * when it forms a full valid code.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Selector de color: un panel de saturación/brillo, una barra de tono y el
 * código hexadecimal editable —para escribir un color exacto— con vista previa
 * del color elegido.
 *
 * [colorInicial] es el color del que parte.
 */
@Composable
fun AppColorPickerDialog(
  colorInicial: Color,
  onDismiss: () -> Unit,
  onColorSeleccionado: (Color, String) -> Unit,
) {
  val cs = AppTheme.colorScheme
  // remember has no key, so a different colorInicial passed after the first composition is
  // ignored.
  var hsv by remember { mutableStateOf(colorInicial.toHsv()) }
  val color = hsv.toColor()
  // Kept as separate state so half-typed text such as "#C9" can stay in the field while hsv keeps
  // the last valid color.
  var hexTexto by remember { mutableStateOf(color.toHexRgb()) }

  // Updating both together means any move of the square or the bar overwrites whatever the user
  // had typed.
  fun fijar(nuevo: Hsv) {
    hsv = nuevo
    hexTexto = nuevo.toColor().toHexRgb()
  }

  AppDialog(onDismiss, maxWidth = 420.dp) {
    Column(
      modifier = Modifier.padding(Dimens.dialogContentPadding),
      verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
      AppText(
        "Seleccionar color",
        color = cs.onSurface,
        fontWeight = FontWeight.Bold,
        style = AppTheme.typography.titleLarge,
      )

      // Each callback copies from the current hsv, so dragging saturation/brightness keeps the hue
      // and vice versa.
      CuadroSaturacionBrillo(hsv) { s, v -> fijar(hsv.copy(s = s, v = v)) }
      BarraTono(hsv.h) { nuevoH -> fijar(hsv.copy(h = nuevoH)) }

      // Vista previa + código hexadecimal (editable: permite pegar un color exacto).
      Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Box(
          modifier =
            Modifier.weight(1f)
              .height(50.dp)
              .clip(AppTheme.shapes.small)
              .background(color)
              .border(1.dp, cs.outline, AppTheme.shapes.small),
          contentAlignment = Alignment.Center,
        ) {
          // Picks white or black text by luminance so the code stays readable on the preview.
          AppText(
            color.toHexRgb(),
            color = if (color.luminance() < 0.5f) Color.White else Color.Black,
            style = AppTheme.typography.bodyMedium,
          )
        }
        AppTextField(
          value = hexTexto,
          onValueChange = { nuevo ->
            val limpio =
              ("#" + nuevo.removePrefix("#").filter { it.isLetterOrDigit() }.take(6)).uppercase()
            hexTexto = limpio
            colorDesdeHex(limpio)?.let { c -> hsv = c.toHsv() }
          },
          modifier = Modifier.width(130.dp),
          label = "Código",
        )
      }

      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
        verticalAlignment = Alignment.Top,
      ) {
        AppTextButton(onClick = onDismiss) { AppText("Cancelar") }
        // The result comes from hsv, not from hexTexto, so an invalid typed code returns the last
        // valid color.
        AppButton(onClick = { onColorSeleccionado(color, color.toHexRgb()) }) {
          AppText("Usar este color")
        }
      }
    }
  }
}

/* ── Componentes propios ───────────── */

/** Panel plano: una rampa horizontal de saturación (blanco→tono puro) cruzada por fundido a negro. */
@Composable
private fun CuadroSaturacionBrillo(hsv: Hsv, onCambio: (s: Float, v: Float) -> Unit) {
  // Written during drawing and read by the pointer handlers to normalise positions.
  var tamano by remember { mutableStateOf(IntSize.Zero) }

  // Convierte la posición del puntero en saturación (x) y brillo (y invertida).
  fun elegir(p: Offset) {
    // Before the first draw the size is zero, so the division below would be meaningless.
    if (tamano.width == 0 || tamano.height == 0) return
    // Example: a tap at (150, 50) on a 300×200 panel gives s = 0.5 and v = 0.75.
    onCambio(
      (p.x / tamano.width).coerceIn(0f, 1f),
      1f - (p.y / tamano.height).coerceIn(0f, 1f),
    )
  }

  val tono = Color.hsv(hsv.h, 1f, 1f)
  Canvas(
    modifier =
      Modifier.fillMaxWidth()
        .height(200.dp)
        .clip(AppTheme.shapes.small)
        .pointerInput(Unit) { detectTapGestures { p -> elegir(p) } }
        .pointerInput(Unit) {
          detectDragGestures(
            onDragStart = { elegir(it) },
            onDrag = { change, _ -> elegir(change.position) },
          )
        }
  ) {
    tamano = IntSize(size.width.toInt(), size.height.toInt())
    // White-to-pure-hue horizontally, then a transparent-to-black overlay fades it downward to
    // represent brightness.
    drawRect(Brush.horizontalGradient(listOf(Color.White, tono)))
    drawRect(Brush.verticalGradient(listOf(Color.Transparent, Color.Black)))
    // Inverse of elegir: v = 1 sits at the top edge, s = 1 at the right edge.
    val centro = Offset(hsv.s * size.width, (1f - hsv.v) * size.height)
    // A white ring inside a faint dark ring keeps the marker visible on both light and dark areas.
    drawCircle(Color.White, radius = 9.dp.toPx(), center = centro, style = Stroke(3.dp.toPx()))
    drawCircle(
      Color.Black.copy(alpha = 0.4f),
      radius = 10.5.dp.toPx(),
      center = centro,
      style = Stroke(1.dp.toPx()),
    )
  }
}

/** Barra plana de tonos (0–360°). */
@Composable
private fun BarraTono(h: Float, onCambio: (h: Float) -> Unit) {
  var ancho by remember { mutableStateOf(0) }

  // Convierte la posición horizontal del puntero en un tono en grados.
  fun elegir(x: Float) {
    if (ancho == 0) return
    // Example: x = 75 on a 300-pixel bar gives 0.25 × 360 = 90°.
    onCambio((x / ancho).coerceIn(0f, 1f) * 360f)
  }

  // Stops at 0, 60, …, 300° plus the wrapped 0°; the last is swapped for 359.9° red so the bar
  // ends in red as it starts.
  val tonos = remember {
    (0..6).map { Color.hsv(((it * 60f) % 360f), 1f, 1f) }
      .dropLast(1) + Color.hsv(359.9f, 1f, 1f)
  }
  Canvas(
    modifier =
      Modifier.fillMaxWidth()
        .height(22.dp)
        .clip(AppTheme.shapes.small)
        .pointerInput(Unit) { detectTapGestures { p -> elegir(p.x) } }
        .pointerInput(Unit) {
          detectDragGestures(
            onDragStart = { elegir(it.x) },
            onDrag = { change, _ -> elegir(change.position.x) },
          )
        }
  ) {
    ancho = size.width.toInt()
    drawRect(Brush.horizontalGradient(tonos))
    // Hue 360 places the marker on the right edge, hue 0 on the left.
    val x = (h / 360f) * size.width
    drawCircle(
      Color.White,
      radius = size.height / 2 - 1.dp.toPx(),
      center = Offset(x, size.height / 2),
      style = Stroke(3.dp.toPx()),
    )
  }
}

/* ── Conversión HSB ⇄ Color ─ */

@Preview(name = "Selector de color", widthDp = 480, heightDp = 560)
@Composable
private fun AppColorPickerDialogPreview() {
  // Preview starting from an opaque red.
  TiendaAppSaaSTheme { AppColorPickerDialog(remember { Color(0xFFC92E3A) }, {}, { _, _ -> }) }
}

/**
 * Example: 0xFFC92E3A gives r≈0.788, g≈0.180, b≈0.227, so max is red, d≈0.608, hue ≈ -4.6° wrapped
 * to ≈355.4°, s≈0.77, v≈0.79.
 */
private fun Color.toHsv(): Hsv {
  val mx = max(red, max(green, blue))
  val mn = min(red, min(green, blue))
  val d = mx - mn
  val h =
    when {
      d == 0f -> 0f
      // Kotlin's % keeps the sign of the dividend, so this can be negative; the let below adds 360
      // in that case.
      mx == red -> 60f * (((green - blue) / d) % 6f)
      mx == green -> 60f * (((blue - red) / d) + 2f)
      else -> 60f * (((red - green) / d) + 4f)
    }.let { if (it < 0f) it + 360f else it }
  // Black (max 0) gets saturation 0 instead of dividing by zero.
  return Hsv(h, if (mx == 0f) 0f else d / mx, mx)
}

/** `#RRGGBB` en mayúsculas, ignorando el canal alfa. */
fun Color.toHexRgb(): String {
  // Example: 0.5 × 255 = 127.5 rounds to 128, giving "80".
  fun c(v: Float): String =
    (v * 255).roundToInt().coerceIn(0, 255).toString(16).padStart(2, '0').uppercase()
  return "#${c(red)}${c(green)}${c(blue)}"
}

/** Parsea `#RRGGBB` (o `#RRGGBBAA`); null si no es válido. */
fun colorDesdeHex(hex: String?): Color? {
  if (hex == null) return null
  // Accepts exactly 6 or 8 hex digits after "#"; anything else, including a missing "#", yields
  // null.
  if (!hex.matches(Regex("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$"))) return null
  val r = hex.substring(1, 3).toInt(16)
  val g = hex.substring(3, 5).toInt(16)
  val b = hex.substring(5, 7).toInt(16)
  // In the 8-digit form the alpha comes last; without it the color is fully opaque.
  val a = if (hex.length == 9) hex.substring(7, 9).toInt(16) else 0xFF
  return Color(r, g, b, a)
}
