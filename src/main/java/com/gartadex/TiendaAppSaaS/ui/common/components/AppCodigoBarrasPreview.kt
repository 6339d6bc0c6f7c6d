/*
 * Renders a barcode preview by trimming the input, asking modulosCodigoBarras for a list of
 * booleans, and drawing each true entry as a black bar on a white rounded panel with the number
 * printed below. The pattern is cached per trimmed text, so it is rebuilt only when that text
 * changes.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

/**
 * Vista previa estática de código de barras. La codificación del patrón vive en
 * [modulosCodigoBarras]; esto solo dibuja las barras en un Canvas y las enmarca con
 * fondo blanco. El número acompaña abajo.
 */
@Composable
fun AppCodigoBarrasPreview(
    codigo: String,
    modifier: Modifier = Modifier,
    alto: Dp = 64.dp
) {
    val texto = codigo.trim()
    // Blank input emits nothing. A null pattern from modulosCodigoBarras also returns before any
    // layout is emitted.
    if (texto.isEmpty()) return
    // Calcula una vez por código y reutiliza — evita recomputar en cada recomposición.
    val modulos = remember(texto) { modulosCodigoBarras(texto) } ?: return
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(Color.White)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The canvas spans the full inner width at height alto, so the bars stretch to fill
        // whatever width the parent gives.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(alto)
                .semantics { contentDescription = "Vista previa del código de barras $texto" }
        ) {
            // Every module gets an equal share of the width. For example, 300 px over 100 modules
            // gives 3 px each.
            val ancho = size.width / modulos.size
            modulos.forEachIndexed { i, esBarra ->
                if (esBarra) {
                    // Module i starts at i times the module width. False modules draw nothing and
                    // leave the white background showing as gaps.
                    drawRect(
                        color = Color.Black,
                        topLeft = Offset(i * ancho, 0f),
                        size = Size(ancho + 0.5f, size.height) // +0.5 evita rendijas por antialiasing
                    )
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        // Shows the trimmed text in black on white whatever the theme colours are, with wide
        // letter spacing.
        AppText(
            text = texto,
            color = Color.Black,
            style = AppTheme.typography.labelLarge.copy(
                letterSpacing = 3.sp
            )
        )
    }
}
