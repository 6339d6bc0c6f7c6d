package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.AccionCaja
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.gastos.ui.PosGastoPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.gastos.ui.PosGastoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui.PosMovimientoPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui.PosMovimientoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui.PosTransferenciaPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui.PosTransferenciaViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

/**
 * Shows the panel for the selected cash action, passing the register and opening ids plus the
 * close and registered callbacks.
 */
@Composable
private fun CajaResumenAccion(
    accion: AccionCaja,
    cajaId: Long,
    aperturaId: Long,
    onCerrar: () -> Unit,
    onRegistrado: () -> Unit,
    mod: Modifier
) {
    when (accion) {
        AccionCaja.GASTO -> {
            // Each branch uses its own key, so every action keeps a separate ViewModel in the
            // current ViewModelStoreOwner. The instance survives recomposition, and switching back
            // to an action reuses it with its earlier state. The key string must stay unique per
            // action.
            val vm: PosGastoViewModel = viewModel(key = "caja-resumen-accion-gasto") { PosGastoViewModel() }
            PosGastoPanel(
                vm = vm,
                cajaId = cajaId,
                aperturaId = aperturaId,
                onCerrar = onCerrar,
                onRegistrado = onRegistrado,
                modifier = mod
            )
        }
        AccionCaja.CONSUMO_INTERNO -> {
            val vm: ConsumoInternoViewModel = viewModel(key = "caja-resumen-accion-consumo") { ConsumoInternoViewModel() }
            AppElevatedCard(modifier = mod) {
                // Receives the card's column scope through this and gets only the opening id, not
                // cajaId.
                ConsumoInternoContent(
                    vm = vm,
                    onCerrar = onCerrar,
                    onRegistrado = onRegistrado,
                    aperturaCajaId = aperturaId,
                    columnScope = this
                )
            }
            // Placed beside the card, not inside its column; vm.cerrarDialogo dismisses it.
            DialogResponseBackend(vm.dialogState, vm::cerrarDialogo)
        }
        AccionCaja.MOVIMIENTO -> {
            val vm: PosMovimientoViewModel = viewModel(key = "caja-resumen-accion-movimiento") { PosMovimientoViewModel() }
            PosMovimientoPanel(
                vm = vm,
                cajaId = cajaId,
                aperturaId = aperturaId,
                onCerrar = onCerrar,
                onRegistrado = onRegistrado,
                modifier = mod
            )
        }
        AccionCaja.TRANSFERENCIA -> {
            val vm: PosTransferenciaViewModel = viewModel(key = "caja-resumen-accion-transferencia") { PosTransferenciaViewModel() }
            PosTransferenciaPanel(
                vm = vm,
                cajaId = cajaId,
                aperturaId = aperturaId,
                onCerrar = onCerrar,
                onRegistrado = onRegistrado,
                modifier = mod
            )
        }
    }
}
