package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun EncabezadoHoja(
    texto: String,
    marcado: Boolean,
    barraAbajo: Boolean,
    modifier: Modifier,
    acento: Color = AppTheme.colorScheme.primary,
) {
    val cs = AppTheme.colorScheme
    val barra = acento
    // background precedes drawBehind in the chain, so the bar paints over the fill.
    Box(
        modifier = modifier
            .background(if (marcado) acento.copy(alpha = 0.18f) else cs.surfaceContainerHigh)
            .drawBehind {
                // Only the selected header gets the accent bar, below or at its trailing edge.
                if (!marcado) return@drawBehind
                if (barraAbajo) {
                    // The 4px stroke is centered on the edge, so only half of it lies inside the
                    // box.
                    drawLine(barra, Offset(0f, size.height), Offset(size.width, size.height), strokeWidth = 4f)
                } else {
                    // Offset x = size.width is the right edge in draw coordinates, whatever the
                    // layout direction.
                    drawLine(barra, Offset(size.width, 0f), Offset(size.width, size.height), strokeWidth = 4f)
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        AppText(
            text = texto,
            style = AppTheme.typography.labelMedium,
            color = if (marcado) acento else cs.onSurfaceVariant,
            fontWeight = if (marcado) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

/**
 * Relative weights, not sizes: NOMBRE gets 2.4 and EXISTENCIA 0.9 against 1f for every field not
 * listed.
 */
private fun pesoDe(campo: CampoImportacion): Float = when (campo) {
    CampoImportacion.NOMBRE -> 2.4f
    CampoImportacion.BARRAS -> 1.4f
    CampoImportacion.EXISTENCIA -> 0.9f
    else -> 1f
}
