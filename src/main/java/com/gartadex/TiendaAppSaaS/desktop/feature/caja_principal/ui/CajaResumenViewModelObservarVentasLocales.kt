/*
 * Collects the local in-progress sales and publishes the count and amount of those with no remote
 * id yet. Each emission also reloads the opening's sales totals.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import java.math.BigDecimal
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class CajaResumenViewModelObservarVentasLocales(private val viewModel: CajaResumenViewModel, private val aperturaId: Long) : FlowCollector<List<VentaEnCursoEntity>> {
    override suspend fun emit(ventas: List<VentaEnCursoEntity>) {
        val sinSubir = ventas.filter { it.ventaRemoteId == null }
        val monto = sinSubir
            .fold(BigDecimal.ZERO) { acc, v -> acc + BigDecimal(v.total) }
            .divide(CajaResumenViewModel.FACTOR_PUNTO_FIJO)
        viewModel._uiState.update { it.copy(ventasSinSubir = sinSubir.size, montoSinSubir = monto) }
        // Con cada emisión se recargan los totales de la apertura.
        viewModel.cargarTotalesVentas(aperturaId)
    }
}
