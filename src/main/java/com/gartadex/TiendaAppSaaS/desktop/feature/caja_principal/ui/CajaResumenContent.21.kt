package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.TipoMovimiento
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

import java.math.BigDecimal

private fun verGastoClick(acciones: CajaResumenAcciones, gasto: GastoResumenResponse) =
    acciones.onVerGasto(gasto.id)

/**
 * A null selection never highlights a row.
 */
private fun esGastoSeleccionado(seleccionId: Long?, gasto: GastoResumenResponse) =
    seleccionId != null && gasto.id == seleccionId

@Composable
private fun RowScope.compraTotalCelda(cs: ColorScheme, c: CompraResumenResponse) = Celda(
    texto   = sinSimbolo(c.total),
    color   = cs.onSurfaceVariant.copy(alpha = 0.6f),
)

@Composable
private fun RowScope.compraImporteCelda(porCompra: Map<Long, BigDecimal>, c: CompraResumenResponse) = Celda(
    texto      = sinSimbolo(porCompra[c.id] ?: BigDecimal.ZERO),
    negrita    = true,
)

private val compraClave: (CompraResumenResponse) -> Any = { it.id }
private fun verCompraClick(acciones: CajaResumenAcciones, compra: CompraResumenResponse) = acciones.onVerCompra(compra.id)

/**
 * A null selection never highlights a row.
 */
private fun esCompraSeleccionada(seleccionId: Long?, compra: CompraResumenResponse): Boolean =
    seleccionId != null && compra.id == seleccionId

/**
 * Incoming and outgoing transfers both count as transfers.
 */
private fun esTransferencia(mov: MovimientoFuenteResponse) =
    TipoMovimiento.from(mov.tipoMovimiento) in setOf(TipoMovimiento.TRANSFERENCIA_ENTRADA, TipoMovimiento.TRANSFERENCIA_SALIDA)

// Encabezado plegable de la sección de ventas: al pulsarlo alterna su expansión.
@Composable
private fun VentasEncabezado(
    cs: ColorScheme,
    ventasExpandidoState: MutableState<Boolean>,
    ventas: List<MovimientoFuenteResponse>,
    ty: Typography,
    totalVentas: BigDecimal?,
) {
    // The caller owns this state, so toggling writes back to it and the expansion survives this
    // header leaving composition.
    var ventasExpandido by ventasExpandidoState
    // Remembered so hover and press tracking are not reset on every recomposition.
    val interaction = remember { MutableInteractionSource() }
    // Hover and click share one interaction source, so appHover reacts to the same presses the
    // click handles. The null indication drops the default press effect, and canFocus = false
    // keeps the header out of keyboard focus order.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(cs.surfaceContainerHigh.copy(alpha = 0.6f))
            .appHover(interactionSource = interaction)
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interaction, indication = null) {
                ventasExpandido = !ventasExpandido
            }
            .padding(horizontal = Dimens.spaceLarge, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            if (ventasExpandido) AppIcons.ExpandLess else AppIcons.ExpandMore,
            if (ventasExpandido) "Ocultar ventas" else "Ver ventas",
            Modifier.size(16.dp),
            cs.onSurfaceVariant,
        )
        // The count is the number of sale movements, not their amount.
        AppText(
            text       = "Ventas (${ventas.size})",
            modifier   = Modifier.weight(1f),
            fontWeight = FontWeight.SemiBold,
            style      = ty.labelSmall,
        )
        // totalVentas must be non-null here; a null value throws NullPointerException instead of
        // rendering a total.
        AppText(
            text       = "+" + enQ(totalVentas!!),
            color      = cs.successGreen,
            fontWeight = FontWeight.SemiBold,
            style      = ty.labelSmall,
        )
    }
    AppDivider()
}
