package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppHorizontalDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
private fun LineaArticulo(
    linea: LineaBorradorUiModel,
    enOperacion: Boolean,
    modoEdicion: Boolean,
    puedeEliminar: Boolean,
    acciones: VentaBorradorAcciones,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(44.dp).clip(AppTheme.shapes.large).background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            AppImagenRemota(imagenUrl = linea.imagenUrl, descripcion = linea.nombreProducto, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit) {
                // Shown while the image is missing or fails to load
                AppIcon(Icons.Default.ShoppingCart, contentDescription = null, tint = cs.onSurfaceVariant)
            }
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(linea.nombreProducto, style = ty.bodyMedium, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (linea.esCombo) {
                // A combo shows cantidadCombo when set and otherwise cantidad. stripTrailingZeros
                // turns 2.000 into "2". toPlainString keeps 10.00 as "10" instead of "1E+1".
                val cantCombo = (linea.cantidadCombo ?: linea.cantidad).stripTrailingZeros().toPlainString()
                val tipoCombo = if (linea.esSurtido) "Surtido" else "Combo"
                AppText("$tipoCombo × $cantCombo", style = ty.labelSmall, color = cs.onSurfaceVariant)
                linea.desglose.forEach { desc ->
                    AppText(
                        text = "• $desc",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant.copy(alpha = 0.7f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            } else {
                // listOfNotNull drops missing parts, so a line with neither value gets no label
                // row.
                val presLabel = listOfNotNull(linea.presentacionNombre, linea.unidadMedida).joinToString(" - ")
                if (presLabel.isNotBlank()) {
                    AppText(presLabel, style = ty.labelSmall, color = cs.onSurfaceVariant)
                }
                // The presentation quantity is preferred over the base cantidad, with the same
                // formatting as the combo count.
                val cantDisp = (linea.cantidadPresentacion ?: linea.cantidad).stripTrailingZeros().toPlainString()
                AppText("$cantDisp × ${linea.precioUnitario.enQ()}", style = ty.labelSmall, color = cs.onSurfaceVariant)
            }
            // A null or blank comment adds no row.
            linea.comentario?.takeIf { it.isNotBlank() }?.let {
                AppText(it, style = ty.labelSmall, color = cs.onSurfaceVariant.copy(alpha = 0.7f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        AppText(linea.subtotal.enQ(), style = ty.bodyMedium, fontWeight = FontWeight.SemiBold)
        // The spinner takes precedence and replaces the buttons while the line is busy. Outside
        // edit mode no controls are shown.
        when {
            enOperacion -> AppCircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = Dimens.progressStroke)
            modoEdicion -> {
                // Combo lines can only be deleted, not edited.
                if (!linea.esCombo) {
                    AppTooltip(tooltip = "Editar línea") {
                        IconButton(onClick = { acciones.onEditarLinea(linea) }, modifier = Modifier.size(36.dp)) {
                            AppIcon(Icons.Default.Edit, contentDescription = null, tint = cs.primary)
                        }
                    }
                }
                // When deletion is not allowed, the button stays visible but disabled. The tooltip
                // then gives the reason: the order must keep at least one item.
                AppTooltip(tooltip = if (puedeEliminar) "Eliminar línea" else "El pedido debe tener al menos un artículo") {
                    IconButton(onClick = { acciones.onEliminarLinea(linea) }, enabled = puedeEliminar, modifier = Modifier.size(36.dp)) {
                        AppIcon(Icons.Default.Delete, contentDescription = null, tint = if (puedeEliminar) cs.error else Color.Gray)
                    }
                }
            }
        }
    }
}

@Composable
private fun TotalesDesglose(estado: VentaEditEstado.Activo) {
    // The gross figure is computed only when a global or automatic discount can apply. Otherwise
    // there is no breakdown and only a positive global discount is shown.
    val ventaBruta = if (estado.descuentoGlobalPct != null || estado.esAuto) {
        // Promo lines count at undiscounted precio × cantidad, so their promo discount is included
        // in the gross. Other lines use their subtotal. Example: precio 10, cantidad 3, subtotal
        // 25 adds 30.
        val base = estado.lineas.sumOf { if (it.promoId == null) it.subtotal else it.precio.multiply(java.math.BigDecimal.valueOf(it.cantidad)) }
        // If nothing brings the total below the base, the gross row and its breakdown are hidden,
        // since they would just repeat the total.
        if (base > estado.total) base else null
    } else null
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (ventaBruta != null) {
            FilaResumen(
                label = "Venta bruta",
                valor = formatAsCurrency(ventaBruta),
                color = AppTheme.colorScheme.onSurfaceVariant,
            )
            // Each discount row appears only for a strictly positive amount.
            if (estado.autoDescuentoCategoria > java.math.BigDecimal.ZERO) {
                FilaResumen(
                    label = "Auto-descuentos",
                    valor = estado.autoDescuentoCategoria.toAutoDescuentoSigno(),
                    color = AppTheme.colorScheme.tertiary,
                )
            }
            if (estado.descuentoPromoTotal > java.math.BigDecimal.ZERO) {
                FilaResumen(
                    label = "Ofertas especiales",
                    valor = estado.descuentoPromoTotal.toAutoDescuentoSigno(),
                    color = AppTheme.colorScheme.secondary,
                )
            }
            // A zero or negative global discount amount is hidden.
            val descGlobal = estado.montoDescuentoGlobal.takeIf { it > java.math.BigDecimal.ZERO }
            if (descGlobal != null) {
                FilaResumen(
                    label = "Descuento global",
                    valor = "- ${descGlobal.toCurrencyDisplay()}",
                    color = AppTheme.colorScheme.error,
                )
            }
            // The divider separates the breakdown from the total only when the breakdown is shown.
            AppHorizontalDivider(thickness = 0.5.dp, modifier = Modifier.padding(vertical = 2.dp))
        } else {
            val descGlobal = estado.montoDescuentoGlobal.takeIf { it > java.math.BigDecimal.ZERO }
            if (descGlobal != null) {
                FilaResumen("Descuento global", "- ${descGlobal.toCurrencyDisplay()}", AppTheme.colorScheme.error)
            }
        }
        SubtotalSplitDisplay(
            labelTotal = "Total",
            total = estado.total,
            impuesto = estado.impuestoCalculado,
            labelIva = "IVA${estado.ivaPromedioPct.formatIvaPct()}",
            inline = true,
            labelStyle = AppTheme.typography.bodyMedium,
            valueStyle = AppTheme.typography.bodyMedium,
            labelColor = AppTheme.colorScheme.onSurface,
            valueColor = AppTheme.colorScheme.primary,
            ivaStyle = AppTheme.typography.labelSmall,
            ivaColor = AppTheme.colorScheme.onSurfaceVariant,
        )
    }
}
