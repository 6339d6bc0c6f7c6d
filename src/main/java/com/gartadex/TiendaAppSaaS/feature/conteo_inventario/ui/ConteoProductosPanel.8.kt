package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxPor
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Renglón de dinero de un item: el valor principal y, cuando puede verlo y conoce el
 * costo, el unitario. Si el backend no manda `costoTotal` (o no puede verlo), se muestra
 * aprox = total × costo base, marcado como "Estimado".
 */
@Composable
private fun DineroItem(item: ConteoItemResponse, total: Decimal) {
    val colors = AppTheme.colorScheme
    val type = AppTheme.typography
    // This depends only on the missing unit cost, so the reference label and footnote can appear
    // even when the backend's real total is shown.
    val estimado = item.costoUnitario == null
    val costoBase = item.costoUnitario ?: item.costoReferenciaEstimado
    // A null permission counts as denied, and a zero or negative base cost hides the unit line and
    // blocks the estimate.
    val puedeUnitario = item.puedeVerCostoUnitario == true && costoBase != null && costoBase.signum() > 0
    // Real si el backend lo mandó y puede verlo; si no, el aproximado con el costo base.
    val totalReal = item.costoTotal?.takeIf { item.puedeVerCostoTotal == true }
    // The estimate needs the unit cost to be visible, e.g. a total of 4 with a base of 2.50 shows
    // about 10.00.
    val totalEstimado = costoBase?.takeIf { puedeUnitario }?.let { total.aproxPor(it) }
    val mostrar = totalReal ?: totalEstimado
    // Sin unitario visible ni valor: no hay nada de dinero que mostrar.
    if (!puedeUnitario && mostrar == null) return

    if (mostrar != null) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppText(
                text = mostrar.formatCurrencyWithSymbol(),
                style = type.titleMedium.merge(TNUM),
                fontWeight = FontWeight.Bold,
                color = colors.onSurface,
                maxLines = 1
            )
            // The tag marks only values that came from the estimate, not the backend total.
            if (totalReal == null) {
                SubtleTag(
                    text = "Estimado",
                    containerColor = colors.tertiaryContainer,
                    contentColor = colors.onTertiaryContainer
                )
            }
        }
    }
    if (puedeUnitario && costoBase != null) {
        val prefijo = if (estimado) "Costo ref." else "Costo unit."
        AppText(
            text = "$prefijo ${costoBase.formatCurrencyWithSymbol()}/${item.unidadMedida ?: ""}".trim(),
            style = type.bodySmall,
            color = colors.onSurfaceVariant
        )
    }
    // Con costo de referencia, el valor mostrado es aproximado: se aclara al usuario.
    if (estimado && mostrar != null) {
        AppText(
            text = "Estimado con el costo de referencia; el real se fija al sembrar.",
            style = type.labelSmall,
            color = colors.onSurfaceVariant
        )
    }
}

/**
 * Desglose de lo contado por bodega. Usa la partición por bodega del backend
 * (`item.bodegas`); si no viene, se reconstruye agrupando por `bodegaId` los registros
 * contados, ordenados de mayor a menor cantidad.
 */
private fun repartoPorBodega(
    item: ConteoItemResponse,
    registros: List<ConteoRegistroResponse>
): List<RepartoBodega> {
    val delBackend = item.bodegas.orEmpty()
    // An empty backend list is treated like a missing one and falls back to the records.
    if (delBackend.isNotEmpty()) {
        return delBackend.map {
            // The backend's order is kept, and a missing count is shown as zero.
            RepartoBodega(it.bodegaNombre ?: "Bodega #${it.bodegaId}", it.cantidadContada ?: Decimal.ZERO)
        }
    }
    return registros.groupBy { it.bodegaId }
        .map { (bodegaId, filas) ->
            RepartoBodega(
                nombre = filas.firstNotNullOfOrNull { it.bodegaNombre } ?: "Bodega #$bodegaId",
                cantidad = filas.fold(Decimal.ZERO) { acc, r -> acc.mas(r.cantidadBase ?: Decimal.ZERO) }
            )
        }
        .sortedByDescending { it.cantidad.toString().toDoubleOrNull() ?: 0.0 }
}
