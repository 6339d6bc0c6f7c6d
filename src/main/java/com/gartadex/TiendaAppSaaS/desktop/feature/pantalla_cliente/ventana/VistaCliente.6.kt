package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import coil3.compose.SubcomposeAsyncImage
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.LineaPantalla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun MontoGrande(rotulo: String, valor: String, colorRotulo: Color, colorValor: Color, e: Escala) {
    val ty = AppTheme.typography
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = e.d(8)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppText(rotulo, color = colorRotulo, style = ty.titleLarge.tam(e, 30))
        // The value stays on one line and shrinks step by step from e.sp(88) down to a floor of
        // 20.sp, so long amounts fit the width instead of wrapping.
        AppText(
            valor, modifier = Modifier.fillMaxWidth(), color = colorValor,
            style = ty.displayLarge.tam(e, 88), maxLines = 1,
            autoSize = androidx.compose.foundation.text.TextAutoSize.StepBased(
                minFontSize = 20.sp, maxFontSize = e.sp(88)
            ),
            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
        )
    }
}

/**
 * Emits the icon and the text directly into the caller's layout, so the caller decides how they
 * are arranged.
 */
@Composable
private fun AvisoCobro(icono: ImageVector, texto: String, color: Color, e: Escala) {
    AppIcon(icono, null, modifier = Modifier.size(e.d(120)), tint = color)
    AppText(
        texto, color = color,
        style = AppTheme.typography.headlineMedium.tam(e, 40),
        fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, maxLines = 2
    )
}

@Composable
private fun UltimoProducto(
    estado: EstadoPantalla,
    marca: MarcaLinea?,
    urlDeImagen: (String) -> String,
    e: Escala
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Línea marcada; si no está en la lista, cae a la última.
    val linea = estado.lineas.firstOrNull { it.lineaId == marca?.lineaId } ?: estado.lineas.lastOrNull()
    // Reached only when the list is empty, since any non-empty list falls back to its last line.
    if (linea == null) {
        AppText(
            "Escanee o agregue productos",
            color = cs.onSurfaceVariant,
            style = ty.headlineSmall.tam(e, 32),
            textAlign = TextAlign.Center
        )
        return
    }
    // True only when a mark exists and its line is not new; with no mark this is false.
    val actualizada = marca?.nueva == false
    // Keying on the pair makes a quantity update to the same line fade as well, not just a switch
    // to another line. Inside, use the lambda's `it`, not `linea`, so the outgoing content keeps
    // its own data during the 250 ms fade.
    Crossfade(targetState = linea to actualizada, animationSpec = tween(250)) { (it, actualizada) ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(e.d(6))
                    .background(cs.primaryContainer, RoundedCornerShape(e.d(16))).padding(e.d(14)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier.size(e.d(100)).clip(RoundedCornerShape(e.d(14)))
                        .background(cs.surface),
                    contentAlignment = Alignment.Center
                ) {
                    // Keyed on the path, so the URL is rebuilt only when the image changes, not on
                    // every recomposition.
                    val imagen = remember(it.pathImagen) { urlDeImagen(it.pathImagen) }
                    SubcomposeAsyncImage(
                        model = imagen,
                        contentDescription = null,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier.fillMaxSize().padding(e.d(4))
                    )
                }
                Spacer(Modifier.width(e.d(14)))
                // Takes the remaining width so long names wrap here and the price column stays at
                // the end.
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        it.nombre, color = cs.onPrimaryContainer, style = ty.titleLarge.tam(e, 30),
                        fontWeight = FontWeight.SemiBold, maxLines = 2
                    )
                    AppText(
                        "x${it.cantidad}",
                        color = cs.onPrimaryContainer,
                        style = ty.headlineSmall.tam(e, 32)
                    )
                }
                Spacer(Modifier.width(e.d(14)))
                Column(horizontalAlignment = Alignment.End) {
                    AppText(
                        it.precioUnitario.formatearCLP(), color = cs.onPrimaryContainer, style = ty.titleLarge.tam(e, 30)
                    )
                    AppText(
                        it.subtotal.formatearCLP(),
                        color = cs.onPrimaryContainer,
                        style = ty.headlineMedium.tam(e, 40),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
}
