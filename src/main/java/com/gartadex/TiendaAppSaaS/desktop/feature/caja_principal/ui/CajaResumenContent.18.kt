package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Content of the transactions card: the tab chips, the search field, the empty-shift notice
// and the filtered table for the selected tab.
@Composable
private fun transaccionesCardContent(
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    focos: FocosTabla,
    cs: ColorScheme,
) {
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // Weight plus horizontal scroll lets the chips scroll within the leftover width
            // instead of pushing the search field out of the row.
            Row(
                Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.Top,
            ) {
                TabResumen.entries.forEach { tab ->
                    ChipFiltro(tab.label, state.conteo(tab), state.tab == tab, onClick = remember(acciones, tab) { { acciones.onTab(tab) } })
                }
            }
            if (state.tieneApertura) {
                AppTextField(
                    value = state.busqueda,
                    onValueChange = acciones.onBuscar,
                    placeholder = "Buscar…",
                    modifier = Modifier.width(220.dp).focusRequester(focos.buscador).onPreviewKeyEvent { event ->
                        // Escape releases the focus held by the search field
                        if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
                            focos.buscador.freeFocus()
                            // Returning true consumes Escape so it does not reach outer key
                            // handlers.
                            true
                        } else {
                            // Other keys are not consumed and reach the text field normally.
                            false
                        }
                    },
                    leadingIcon = { Icon(Icons.Outlined.Search, null, Modifier.size(Dimens.iconMedium)) },
                )
            }
        }
        AppDivider()
        // Without an open shift, the search text and selected tab are ignored and no table is
        // built.
        if (!state.tieneApertura) {
            Box(Modifier.fillMaxSize(), Alignment.Center) {
                AppText("Sin turno activo", style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            }
        } else {
            // Trim before normalising so a whitespace-only search counts as empty and every row is
            // shown; the query is normalised once here, not per row.
            val q = normalizar(state.busqueda.trim())
            val seleccion = state.detalle
            when (state.tab) {
                // Selection is passed only when the detail's type matches this tab, otherwise
                // null, so a detail opened from another tab highlights no row here.
                TabResumen.VENTAS -> TablaVentas(state.ventasBorrador.filter { q.isEmpty() || it.coincide(q) }, state, acciones, (seleccion as? DetalleResumen.Venta)?.id)
                TabResumen.COTIZACIONES -> TablaCotizaciones(state.cotizaciones.filter { q.isEmpty() || it.coincide(q) }, state, acciones, (seleccion as? DetalleResumen.Cotizacion)?.id)
                TabResumen.GASTOS -> TablaGastos(state.gastosDelTurno.filter { q.isEmpty() || it.coincide(q) }, state, acciones, (seleccion as? DetalleResumen.Gasto)?.id)
                TabResumen.COMPRAS -> TablaCompras(state.comprasDeEstaCaja.filter { q.isEmpty() || it.coincide(q) }, state, acciones, (seleccion as? DetalleResumen.Compra)?.id)
                // Movements carry their id on the nested movimiento, not on the detail itself.
                TabResumen.MOVIMIENTOS -> TablaMovimientos(state.movimientos.filter { q.isEmpty() || it.coincide(q) }, state, acciones, (seleccion as? DetalleResumen.Movimiento)?.movimiento?.id)
            }
        }
    }
}
