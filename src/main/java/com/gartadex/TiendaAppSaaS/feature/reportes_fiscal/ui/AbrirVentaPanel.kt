/*
 * Holds a VentaDetalleViewModel and a sale id; invoking it from a coroutine calls abrir on the
 * view model with that id.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import kotlinx.coroutines.CoroutineScope

private class AbrirVentaPanel(
    private val vm: VentaDetalleViewModel,
    private val ventaId: Long,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        vm.abrir(ventaId)
    }
}
