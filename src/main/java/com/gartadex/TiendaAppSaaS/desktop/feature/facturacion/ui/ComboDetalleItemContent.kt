/*
 * Draws one combo component as a row in a lazy list, taking the index the list supplies, reading
 * that component from the items list and styling it with the color scheme and typography given at
 * construction. The class is itself a composable function of (LazyItemScope, Int), so an instance
 * fits wherever a lazy list expects item content. The photo is drawn by ComboDetalleFotoContent,
 * and the quantity text comes from formatCantidad.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.fotoProductoFondo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Fila de un componente del combo en la lista del detalle: foto, nombre,
// presentación opcional y cantidad.
internal class ComboDetalleItemContent(
    private val items: List<ComboComponenteUiModel>,
    private val colorScheme: ColorScheme,
    private val typography: Typography,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an index outside it throws instead of drawing an empty
        // row.
        val comp = items[index]
        // Clip comes before background so the fill takes the rounded shape, and padding comes
        // after it so the padding stays inside the colored area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.medium)
                .background(colorScheme.surfaceContainerLow)
                .padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppSurface(
                modifier = Modifier.size(36.dp),
                shape = AppTheme.shapes.medium,
                color = colorScheme.fotoProductoFondo,
            ) { ComboDetalleFotoContent(comp = comp, colorScheme = colorScheme) }
            // Weight 1f gives the text column all the width left after the 36dp photo and the
            // quantity, so a long name is cut with an ellipsis while the quantity stays at the
            // end.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    comp.nombre,
                    style = typography.bodySmall,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // When presentacionNombre is null, no second line is drawn and the column holds
                // only the name.
                comp.presentacionNombre?.let {
                    AppText(
                        text = it,
                        style = typography.labelSmall,
                        color = colorScheme.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
            // The quantity gets a "×" prefix, so a component with cantidad 2 reads as ×2 when
            // formatCantidad returns "2".
            AppText(
                text = "×" + formatCantidad(comp.cantidad),
                style = typography.bodyMedium,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
