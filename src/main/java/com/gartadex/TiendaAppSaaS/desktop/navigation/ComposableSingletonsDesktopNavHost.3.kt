package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.CreationExtras
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui.PosMovimientoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui.PosTransferenciaViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoPanel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoViewModel
import org.koin.core.context.GlobalContext

// Content of the consumo interno card: the panel fills the card and reports
// a registered item back through onRegistrado.
@Composable
private fun ColumnScope.ConsumoInternoCardContent(
    vm: ConsumoInternoViewModel,
    onCerrar: () -> Unit,
    onRegistrado: () -> Unit,
    aperturaId: Long,
) {
    // Keyed on onRegistrado so recompositions reuse one lambda until the callback changes. The
    // Long the panel reports is dropped because callers only need to know a registration happened.
    val onPanelRegistrado: (Long) -> Unit = remember(onRegistrado) {
        { _: Long -> onRegistrado() }
    }
    // Arguments are positional, so their order must match the panel's parameter list.
    ConsumoInternoPanel(
        vm,
        onCerrar,
        onPanelRegistrado,
        Modifier.fillMaxSize(),
        aperturaId,
    )
}

// View model factories resolved from the global Koin root scope.
private fun CreationExtras.createPosMovimientoViewModel(): PosMovimientoViewModel =
    GlobalContext.get().get<PosMovimientoViewModel>()

/**
 * The extras are not read. The instance comes from the global Koin context, and
 * GlobalContext.get() throws if Koin has not been started.
 */
private fun CreationExtras.createPosTransferenciaViewModel(): PosTransferenciaViewModel =
    GlobalContext.get().get<PosTransferenciaViewModel>()
