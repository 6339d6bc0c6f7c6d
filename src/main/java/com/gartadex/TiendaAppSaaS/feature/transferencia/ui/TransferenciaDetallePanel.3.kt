package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.ui.formatoCosto
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaItemResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// ─── Línea de un ítem de la guía ──────────────────────────────────────────────

@Composable
private fun LineaDetalle(item: TransferenciaItemResponse, thumb: String?) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val presentacion = item.presentacionNombre ?: "Unidad base"
    // Blank when there is no unit of measure; "kg" becomes " (kg)" right after the presentation
    // name.
    val unidad = item.unidadMedida?.let { " ($it)" }.orEmpty()
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        // The thumbnail and the title share the same fallback name, so a product without a name
        // still shows its id in both.
        ProductoMiniatura(
            nombre = item.productoNombre ?: "Producto #${item.productoId}",
            thumbnailUrlAbsoluta = thumb
        )
        // Weighted so the text column fills the width left beside the thumbnail.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    text = item.productoNombre ?: "Producto #${item.productoId}",
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.bodySmall,
                    modifier = Modifier.weight(1f)
                )
                Spacer(Modifier.width(Dimens.spaceMedium))
                // The amount keeps its full width on one line, and the weighted name above takes
                // whatever space is left, so long names shrink or wrap instead of pushing the
                // amount off the row.
                AppText(
                    text = formatCurrencyWithSymbol(item.valorLinea),
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.bodySmall.merge(TNUM),
                    maxLines = 1
                )
            }
            // La guía está en la presentación que eligió quien captura; el efecto del
            // stock es en la unidad base.
            AppText(
                text = "${textoCantidad(item.cantidadPresentacion)} $presentacion$unidad" +
                    " = ${textoCantidad(item.cantidadBase)} u. base",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall
            )
            // The cost is per base unit, matching cantidadBase in the line above, not per unit of
            // the chosen presentation.
            AppText(
                text = "Q ${formatoCosto(item.costoUnitario)} c/u base",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall.merge(TNUM)
            )
        }
    }
}
