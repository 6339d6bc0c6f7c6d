/*
 * Builds desktop navigation content for shift cash supervision and for the pending-order panel.
 * Each screen gets its ViewModels through Compose viewModel() calls whose factories fetch
 * instances from Koin's global container. A keyed viewModel() call reuses any instance the current
 * ViewModelStoreOwner already holds under that key, so the Koin lookup runs only on first
 * creation. Koin must be started before these composables first need a ViewModel.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador.ConfirmarBorradorViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador.PedidoPendientePanel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador.VentaBorradorViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui.SupervisionTurnoScreen
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui.SupervisionTurnoViewModel
import org.koin.core.context.GlobalContext

object ComposableSingletonsDesktopNavHostKt {
    // ── Supervisión de caja: ViewModel resuelto desde Koin ──────────
    @JvmStatic
    @Composable
    private fun supervisionCajaContent(
        aperturaId: Long,
        onVolver: () -> Unit,
        entrarCaja: (Any) -> Unit,
        modifier: Modifier
    ) {
        // The fixed key makes repeated calls within the same ViewModelStoreOwner return one
        // supervision instance, so its state survives recomposition.
        val supervision: SupervisionTurnoViewModel = viewModel(
            key = "caja-supervision",
            factory = viewModelFactory {
                // Runs only when the store has no ViewModel under this key yet.
                initializer { supervisionTurnoInitializer(this) }
            }
        )
        SupervisionTurnoScreen(
            viewModel = supervision,
            aperturaId = aperturaId,
            onVolver = onVolver,
            onCobrarBorrador = lambda1105005086,
            verResumenPedido = lambda1232801663,
            entrarCaja = entrarCaja,
            modifier = modifier
        )
    }

    // Obtiene el ViewModel del scope raíz de Koin.
    private fun supervisionTurnoInitializer(extras: CreationExtras): SupervisionTurnoViewModel {
                    // GlobalContext.get() throws IllegalStateException if Koin was never started,
                    // and get() throws when no definition for the type is registered.
                    return GlobalContext.get().get<SupervisionTurnoViewModel>()
    }

    // Obtiene el ViewModel del scope raíz de Koin.
    private fun ventaBorradorInitializer(extras: CreationExtras): VentaBorradorViewModel {
                    return GlobalContext.get().get<VentaBorradorViewModel>()
    }

    // Obtiene el ViewModel del scope raíz de Koin.
    private fun confirmarBorradorInitializer(extras: CreationExtras): ConfirmarBorradorViewModel {
                    return GlobalContext.get().get<ConfirmarBorradorViewModel>()
    }

    // ── Panel "Pedido pendiente" (resumen de borrador de despacho) ──
    // Resuelve sus dos ViewModels con claves propias.
    @JvmStatic
    @Composable
    private fun pedidoPendienteContent(
        id: Long,
        aperturaId: Long?,
        aviso: String?,
        onCerrar: () -> Unit,
        onConfirmado: () -> Unit,
        mod: Modifier
    ) {
        // Distinct keys keep both ViewModels as separate entries in one store; sharing a key
        // between two types would make each lookup replace the other's instance.
        val borrador: VentaBorradorViewModel = viewModel(
            key = "caja-resumen-borrador",
            factory = viewModelFactory {
                initializer { ventaBorradorInitializer(this) }
            }
        )
        val confirmar: ConfirmarBorradorViewModel = viewModel(
            key = "caja-resumen-confirmar",
            factory = viewModelFactory {
                initializer { confirmarBorradorInitializer(this) }
            }
        )
        // aperturaId and aviso are passed through as given, including null.
        PedidoPendientePanel(
            borrador = borrador,
            confirmar = confirmar,
            ventaId = id,
            aperturaId = aperturaId,
            aviso = aviso,
            onCerrar = onCerrar,
            onConfirmado = onConfirmado,
            mod = mod
        )
    }

    // Obtiene el ViewModel del scope raíz de Koin.
    private fun gastosViewModelInitializer(extras: CreationExtras): GastosViewModel {
                    // Resolves from the same global container and fails the same way as the other
                    // initializers when Koin or the definition is absent.
                    return GlobalContext.get().get<GastosViewModel>()
    }
}
