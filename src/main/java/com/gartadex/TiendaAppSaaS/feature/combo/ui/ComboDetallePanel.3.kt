package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Renders price KPIs, stock and components for regular combos, or the "desde" price and levels for
 * surtido combos.
 */
@Composable
private fun ComboDetalleBody(combo: ComboDetalleResponse, thumbs: Map<Long, String>) {
    val cs = AppTheme.colorScheme

    // Un combo surtido muestra su precio "desde" y sus niveles; no hay precio,
    // costo, margen ni componentes.
    if (combo.esSurtido) {
        SurtidoDesdeCard(combo.precioDesde)
        SurtidoNiveles(combo.niveles, thumbs)
    } else {
        // Missing amounts render as zero rather than hiding the tiles.
        val precio = combo.precioVenta ?: Decimal.ZERO
        val costo = combo.costoCombo ?: Decimal.ZERO
        val utilidad = combo.utilidad ?: Decimal.ZERO
        // Only a negative profit uses the error color. Zero counts as success, and the margin tile
        // shares this color.
        val utilColor = if (utilidad.signum() < 0) cs.error else cs.successGreen
        val margenPct = run {
            // Margin is utilidad over precio times 100, via Double. A zero, negative or unparsable
            // price yields 0% instead of dividing by zero. Example: precio 200, utilidad 50 gives
            // 25.0%.
            val p = precio.toString().toDoubleOrNull() ?: 0.0
            if (p > 0) ((utilidad.toString().toDoubleOrNull() ?: 0.0) / p) * 100.0 else 0.0
        }

        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // The "Mín." subtitle appears only when discounts are allowed and a discount price
                // exists.
                KpiTile(
                    titulo = "Precio de venta",
                    valor = formatCurrencyWithSymbol(precio),
                    icono = AppIcons.sell,
                    acento = cs.primary,
                    modifier = Modifier.weight(1f),
                    subtitulo = combo.precioDescuento?.takeIf { combo.permitirDescuento }
                        ?.let { "Mín. " + formatCurrencyWithSymbol(it) },
                )
                KpiTile("Costo del combo", formatCurrencyWithSymbol(costo), AppIcons.payments, cs.tertiary, Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                KpiTile("Utilidad", formatCurrencyWithSymbol(utilidad), AppIcons.trendingUp, utilColor, Modifier.weight(1f))
                KpiTile("Margen", unDecimal(margenPct) + "%", AppIcons.percent, utilColor, Modifier.weight(1f))
            }
        }

        // Combos armables según el stock disponible.
        Row(
            modifier = Modifier.fillMaxWidth()
                .clip(AppTheme.shapes.medium)
                .background(cs.surfaceContainerLow)
                .padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(AppIcons.inventory2, null, tint = cs.onSurfaceVariant)
            AppText(
                text = when {
                    // A null count means no component tracks stock, so there is no stock limit,
                    // not zero combos.
                    combo.combosDisponibles != null ->
                        "Puedes armar ${combo.combosDisponibles} combos según el stock de sus productos"
                    else -> "Sin límite por stock (ningún componente controla existencias)"
                },
                color = cs.onSurface, style = AppTheme.typography.bodyMedium,
            )
        }

        AppText(
            text = "Productos que incluye (${combo.componentes.size})",
            style = AppTheme.typography.titleSmall, fontWeight = FontWeight.Bold,
            color = cs.onSurface,
        )
        Column(
            modifier = Modifier.fillMaxWidth()
                .clip(AppTheme.shapes.medium)
                .background(cs.surfaceContainerLow)
                .padding(vertical = 4.dp),
        ) {
            combo.componentes.forEachIndexed { index, comp ->
                ComponenteRow(comp, thumbs[comp.productoId])
                // Dividers go only between rows, never after the last one. An empty component list
                // draws an empty container.
                if (index < combo.componentes.lastIndex) {
                    AppDivider(modifier = Modifier.padding(start = 68.dp))
                }
            }
        }
    }

    // Información (unidad, código, descripción)
    val unidad = combo.unidadMedidaNombre?.takeIf { it.isNotBlank() }?.takeIf { !combo.esSurtido }
    val codigo = combo.codigoBarras?.takeIf { it.isNotBlank() }
    val descripcion = combo.descripcion?.takeIf { it.isNotBlank() }

    // The section appears only if at least one field is non-blank. Surtido combos never show the
    // unit, so for them only code or description can trigger it.
    if (unidad != null || codigo != null || descripcion != null) {
        SeccionCliente(
            icon = AppIcons.info,
            title = "Información",
            subtitle = "Unidad, código y descripción",
            body = {
                if (unidad != null) CampoTexto("Unidad de medida", unidad)
                if (codigo != null) CampoTexto("Código de barras", codigo)
                if (descripcion != null) CampoTexto("Descripción", descripcion)
            },
        )
    }
}
