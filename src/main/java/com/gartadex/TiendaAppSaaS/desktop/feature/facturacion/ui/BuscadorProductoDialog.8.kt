package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector

// Presentation rows of the product detail panel: name, minimum quantity, prices and offer.
@Composable
private fun ColumnScope.detalleProductoPresentaciones(
    producto: ProductoUiModel,
    ty: Typography,
    cs: ColorScheme,
    presentacion: PresentacionUiModel?,
    onPresentacion: (PresentacionUiModel) -> Unit,
) {
    // The header appears only with two or more presentations, but even a single one is still drawn
    // as a selectable row.
    if (producto.presentaciones.size > 1) {
        AppText("Presentaciones", color = cs.primary, style = ty.labelLarge, fontWeight = FontWeight.SemiBold)
    }
    producto.presentaciones.forEach { pres ->
        val elegida = presentacion?.id == pres.id
        Row(
            modifier = Modifier.fillMaxWidth()
                .filaSelector(elegida, elegida)
                .appHover()
                .clickable { onPresentacion(pres) }
                .padding(horizontal = 12.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f pushes the prices to the row's right edge.
            Column(Modifier.weight(1f)) {
                AppText(
                    pres.nombre,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.bodyMedium,
                )
                // Exact comparison: the minimum label is hidden only for exactly 1.0; any other
                // value, including 0.0 or 2.5, shows it.
                if (pres.cantidadMinima != 1.0) {
                    AppText("MÍN. ${formatCantidad(pres.cantidadMinima)}",
                        color = cs.onSurfaceVariant, style = ty.labelSmall)
                }
            }
            // The struck-through original price appears only for offers, just before the current
            // price.
            if (pres.tieneOferta) {
                AppText(
                    formatCurrencyWithSymbol(pres.precioOriginal),
                    color = cs.onSurfaceVariant.copy(alpha = 0.5f),
                    style = ty.labelSmall.copy(textDecoration = TextDecoration.LineThrough),
                    modifier = Modifier.padding(end = 6.dp),
                )
            }
            AppText(
                formatCurrencyWithSymbol(pres.precio),
                color = cs.primary, fontWeight = FontWeight.Bold, style = ty.bodyMedium,
            )
        }
    }
}

// Content of the cart button for a product.
@Composable
private fun RowScope.detalleProductoBotonContenido(
    producto: ProductoUiModel,
    seleccionable: Boolean,
) {
    AppIcon(AppIcons.shoppingCart, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText(
        when {
            producto.ventaBloqueada -> "Venta bloqueada"
            producto.presentacionId == null -> "Sin precio configurado"
            !seleccionable -> "Sin existencia"
            else -> "Agregar al carrito"
        },
    )
}
