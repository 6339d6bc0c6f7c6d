/*
 * Draws a rubber-stamp style label for receipts: a box turned, enlarged and faded through a
 * graphics layer, holding a text column framed by two rounded borders painted behind it. Every
 * color comes from the single color parameter at different alphas, so the borders and both text
 * lines share one hue. A graphics layer changes only how the stamp is drawn, not its measured
 * size, so the visible stamp can spill past the space its parent gives it. The preview places one
 * stamp inside the app theme.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.ticket

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Sello rotado sobre comprobantes.
 * Usa un borde exterior punteado y otro interior sólido, con tipografía serif
 * itálica black para evocar un sello impreso real. Se rota -35°, se escala 1.5x
 * y se dibuja con opacidad 0.88.
 */
@Composable
fun AppSelloStamp(
    texto: String,
    color: Color,
    modifier: Modifier = Modifier,
    subtexto: String? = null,
) {
    // The title is uppercased before display, so callers may pass any case.
    val displayStyle = TextStyle(
        color = color,
        fontSize = 22.sp,
        fontWeight = FontWeight.Black,
        fontStyle = FontStyle.Italic,
        fontFamily = FontFamily.Serif,
        letterSpacing = 1.5.sp,
        textAlign = TextAlign.Center,
    )
    // The secondary line keeps the stamp color but lighter and smaller, so it reads as subordinate
    // to the title.
    val subStyle = TextStyle(
        color = color.copy(alpha = 0.72f),
        fontSize = 10.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 1.sp,
        textAlign = TextAlign.Center,
    )

    // Rotation and scaling pivot on the box center by default, so the stamp turns and grows in
    // place.
    Box(
        modifier = modifier.graphicsLayer {
            rotationZ = -35f
            alpha = 0.88f
            scaleX = 1.5f
            scaleY = 1.5f
        },
        contentAlignment = Alignment.Center,
    ) {
        // drawBehind comes before padding, so the borders are sized to the whole Column including
        // its 26 and 12 dp padding, and the text sits inside them.
        Column(
            modifier = Modifier
                .drawBehind {
                    // Sizes are converted to pixels inside the draw scope, so they follow screen
                    // density.
                    val cornerRadius = 6.dp.toPx()
                    val outerWidth = 3.2.dp.toPx()
                    val innerWidth = 1.1.dp.toPx()
                    val innerOffset = 7.dp.toPx()

                    // Borde exterior punteado.
                    drawRoundRect(
                        color = color,
                        cornerRadius = CornerRadius(cornerRadius),
                        style = Stroke(
                            width = outerWidth,
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(12f, 5f)),
                        ),
                    )
                    // Borde interior sólido delgado.
                    val inner = color.copy(alpha = 0.45f)
                    // The inner rectangle is inset 7 dp on every side. Its radius is 6 dp minus
                    // 3.5 dp, giving 7.5 px at density 3. The 2 px floor applies only where that
                    // result would be smaller.
                    drawRoundRect(
                        color = inner,
                        topLeft = Offset(innerOffset, innerOffset),
                        size = androidx.compose.ui.geometry.Size(
                            width = size.width - innerOffset * 2,
                            height = size.height - innerOffset * 2,
                        ),
                        cornerRadius = CornerRadius((cornerRadius - innerOffset / 2).coerceAtLeast(2f)),
                        style = Stroke(width = innerWidth),
                    )
                }
                .padding(horizontal = 26.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppText(
                text = texto.uppercase(),
                style = displayStyle,
            )
            // Only null skips the second line; an empty string still adds a blank line plus the 2
            // dp spacing.
            if (subtexto != null) {
                AppText(
                    text = subtexto.uppercase(),
                    style = subStyle,
                )
            }
        }
    }
}

@Preview
@Composable
private fun AppSelloStampPreview() {
    TiendaAppSaaSTheme {
        androidx.compose.foundation.layout.Box(
            modifier = Modifier.padding(32.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The 32 dp padding leaves room for the rotated, enlarged drawing.
            AppSelloStamp(texto = "PAGADO", color = Color(0xFF2E7D32))
        }
    }
}
