package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.fotoProductoFondo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

// Draws one combo item tile with its image, short name, quantity badge and remove tooltip.
@Composable
internal fun FiguraRepartoTile(
    figura: ComboFiguraUiModel,
    cantidad: Double,
    seleccionada: Boolean,
    puedeSubir: Boolean,
    onMenos: () -> Unit,
    onMas: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val typo = AppTheme.typography
    // Any quantity of zero or below counts as unassigned: no badge, no remove button, and the thin
    // outline border.
    val activa = cantidad > 0.0
    // Dimmed only when nothing more can be added and this tile has no quantity yet; tiles already
    // holding a quantity stay fully visible so they can still be reduced.
    val bloqueada = !puedeSubir && !activa
    val forma = AppTheme.shapes.large

    // Square tile; the alpha on this outer box dims the image, the name strip and the border
    // together.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .alpha(if (bloqueada) 0.45f else 1f)
    ) {
        // Imagen + accion: click = subir uno.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(forma)
                .background(cs.fotoProductoFondo)
                .border(
                    width = if (activa || seleccionada) 2.dp else 1.dp,
                    color = when {
                        // Assignment is checked before selection, so a tile that is both assigned
                        // and selected gets the full primary border, not the half-transparent one.
                        activa -> cs.primary
                        seleccionada -> cs.primary.copy(alpha = 0.5f)
                        else -> cs.outlineVariant
                    },
                    shape = forma
                )
                .appHover(puedeSubir)
                .clickable(enabled = puedeSubir, onClick = onMas)
        ) {
            AppImagenRemota(
                url = figura.urlImagenThumb,
                contentDescription = figura.nombreProducto,
                modifier = Modifier.fillMaxSize().padding(6.dp),
                variante = VarianteImagen.THUMB,
                contentScale = ContentScale.Fit
            ) {
                Canvas(Modifier.fillMaxSize()) {
                    drawGhostProducto(cs.outline.copy(alpha = 0.6f))
                }
            }
            // Nombre corto (o nombre) en la parte inferior de la tarjeta.
            AppText(
                text = figura.nombreCorto?.takeIf { it.isNotBlank() } ?: figura.nombreProducto,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(cs.surface.copy(alpha = 0.85f))
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                style = typo.labelSmall,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
        // Badge con la cantidad asignada.
        if (activa) {
            // The 26dp minimum in both directions keeps short quantities in a square-sized badge,
            // while longer text widens it.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .heightIn(min = 26.dp)
                    .widthIn(min = 26.dp)
                    .clip(AppTheme.badgeShape)
                    .background(cs.primary)
                    .padding(horizontal = 6.dp),
                contentAlignment = Alignment.Center
            ) {
                AppText(
                    text = formatCantidad(cantidad),
                    style = typo.labelLarge,
                    color = cs.onPrimary,
                    fontWeight = FontWeight.Bold
                )
            }
            // Quitar uno (esquina superior izquierda).
            Box(modifier = Modifier.align(Alignment.TopStart).padding(4.dp)) {
                // The remove control only exists while the tile is active, so onMenos is never
                // offered at zero, and it ignores puedeSubir so removing still works when adding
                // is blocked.
                AppTooltip("Quitar uno") {
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(AppTheme.badgeShape)
                            .background(cs.errorContainer)
                            .appHover(true)
                            .clickable(onClick = onMenos),
                        contentAlignment = Alignment.Center
                    ) { drawMenosIcon(tint = cs.error) }
                }
            }
        }
    }
}
