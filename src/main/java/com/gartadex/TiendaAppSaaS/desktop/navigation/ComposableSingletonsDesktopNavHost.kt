/*
 * Adapts desktop screens and dialogs to fixed function types: each stored lambda takes its
 * arguments in a set order and forwards them by name to one screen composable. The private
 * composables below get a view model through viewModel under a fixed string key and draw a detail
 * or action panel from it. Where there is a record id, they pass it to the view model's
 * seleccionar inside a LaunchedEffect keyed on that id. Some helpers resolve view models from the
 * Koin global context, while CajaResumenAccion calls the view model constructors directly.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.AccionCaja
import com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.ui.ImprimirEtiquetaDesktop
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.gastos.ui.PosGastoPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.gastos.ui.PosGastoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui.PosMovimientoPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui.PosMovimientoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui.PosTransferenciaPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui.PosTransferenciaViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui.CajasFisicasViewModel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraDetallePanel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraViewModel
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialDatosBase
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaPresentacion
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastoDetallePanel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoPanel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoViewModel
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui.SupervisionTurnoViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentasViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import org.koin.core.context.GlobalContext

// Composable lambdas of the desktop navigation host and helpers for their view models.
@Suppress("ktlint:standard:backing-property-naming")
internal object ComposableSingletonsDesktopNavHost {
    /**
     * Renders the label printing dialog for the given presentation data, and onCerrar is passed
     * through unchanged for the dialog to call.
     */
    val lambda1194134342: @Composable (EtiquetaPresentacion, () -> Unit) -> Unit =
        {
                datos: EtiquetaPresentacion, onCerrar: () -> Unit ->

            ImprimirEtiquetaDesktop(datos, onCerrar)
        }

    /**
     * Named arguments keep clienteId and modifier bound correctly, because positional order in
     * this lambda type may differ from the callee's parameter list.
     */
    val lambdaNeg1843800725: @Composable (Long, Modifier) -> Unit =
        { clienteId: Long, modifier: Modifier ->
            ClienteDetalleScreenDesktop(
                clienteId = clienteId,
                modifier = modifier,
            )
        }

    val lambda691711596: @Composable (Long, Modifier) -> Unit =
        { clienteId: Long, modifier: Modifier ->
            VentasClienteScreenDesktop(
                clienteId = clienteId,
                modifier = modifier,
            )
        }

    /**
     * Same forwarding as lambda1194134342; it is a separate value with an identical body.
     */
    val lambdaNeg185079849: @Composable (EtiquetaPresentacion, () -> Unit) -> Unit =
        {
                datos: EtiquetaPresentacion, onCerrar: () -> Unit ->

            ImprimirEtiquetaDesktop(datos, onCerrar)
        }

    /**
     * The generic id parameter becomes ventaDetalleId, so callers must pass a sale line id here,
     * not a sale id.
     */
    val lambdaNeg1105005086: @Composable (Long, () -> Unit, Modifier) -> Unit =
        { id: Long, onCerrar: () -> Unit, mod: Modifier ->
            EntregarProductoDialogDesktop(
                ventaDetalleId = id,
                onCerrar = onCerrar,
                modifier = mod,
            )
        }

    /**
     * Here the same (Long, () -> Unit, Modifier) shape carries a sale id as ventaId.
     */
    val lambdaNeg1232801663: @Composable (Long, () -> Unit, Modifier) -> Unit =
        { id: Long, onCerrar: () -> Unit, mod: Modifier ->
            VentaDetalleScreenDesktop(
                ventaId = id,
                onCerrar = onCerrar,
                modifier = mod,
            )
        }

    /**
     * entrarCaja takes an AperturaCajaResponse and returns a no-argument action, so the screen can
     * build a separate handler for each opening it lists.
     */
    val lambda750729896: @Composable (Long, () -> Unit, (AperturaCajaResponse) -> () -> Unit, Modifier) -> Unit =
        { aperturaId: Long,
                onVolver: () -> Unit,
                entrarCaja: (AperturaCajaResponse) -> () -> Unit,
                modifier: Modifier ->
            GestionCajaDesktop(
                aperturaId = aperturaId,
                onVolver = onVolver,
                onEntrarCaja = entrarCaja,
                modifier = modifier,
            )
        }

    /**
     * aperturaId is nullable and cajaId is not, and both pass unchanged to
     * CerrarCajaDialogDesktop, along with the aviso text and the two callbacks.
     */
    val lambda1084521719: @Composable (Long, Long?, String, () -> Unit, () -> Unit, Modifier) -> Unit =
        {
                id: Long,
                aperturaId: Long?,
                aviso: String,
                onCerrar: () -> Unit,
                onConfirmado: () -> Unit,
                mod: Modifier,
            ->

            CerrarCajaDialogDesktop(
                cajaId = id,
                aperturaId = aperturaId,
                aviso = aviso,
                onCerrar = onCerrar,
                onConfirmado = onConfirmado,
                modifier = mod,
            )
        }

    /**
     * The id is a sale id, forwarded as ventaId to the ticket printing dialog.
     */
    val lambda928593943: @Composable (Long, () -> Unit, Modifier) -> Unit =
        { id: Long, onCerrar: () -> Unit, mod: Modifier ->
            ImprimirTicketDialogDesktop(
                ventaId = id,
                onCerrar = onCerrar,
                modifier = mod,
            )
        }

    /**
     * The id is a purchase id, forwarded as compraId to the receiving dialog.
     */
    val lambda1880931608: @Composable (Long, () -> Unit, Modifier) -> Unit =
        { id: Long, onCerrar: () -> Unit, mod: Modifier ->
            RecibirCompraDialogDesktop(
                compraId = id,
                onCerrar = onCerrar,
                modifier = mod,
            )
        }

    /**
     * accion, cajaId and aperturaId pass unchanged to MovimientoCajaDialogDesktop; onRegistrado
     * and onCerrar are separate callbacks.
     */
    val lambdaNeg1481923323: @Composable (AccionCaja, Long, Long, () -> Unit, () -> Unit, Modifier) -> Unit =
        {
                accion: AccionCaja,
                cajaId: Long,
                aperturaId: Long,
                onCerrar: () -> Unit,
                onRegistrado: () -> Unit,
                mod: Modifier,
            ->

            MovimientoCajaDialogDesktop(
                accion = accion,
                cajaId = cajaId,
                aperturaId = aperturaId,
                onCerrar = onCerrar,
                onRegistrado = onRegistrado,
                modifier = mod,
            )
        }

    /**
     * Parameter types are inferred from the declared function type, so swapping the order in that
     * type would change which value reaches compraId.
     */
    val lambdaNeg1675980836: @Composable (Long, () -> Unit, Modifier) -> Unit =
        { compraId, onCerrar, modifier ->
            CompraDetalleScreenDesktop(compraId = compraId, onCerrar = onCerrar, modifier = modifier)
        }

    /**
     * onCreada is a separate callback from onCerrar, so a caller can tell a created item apart
     * from a plain dismissal.
     */
    val lambda1778261477: @Composable (Long, () -> Unit, () -> Unit, Modifier) -> Unit =
        { fuenteId: Long, onCerrar: () -> Unit, onCreada: () -> Unit, modifier: Modifier ->
            NuevoProductoProveedorDialogDesktop(
                fuenteId = fuenteId,
                onCerrar = onCerrar,
                onCreada = onCreada,
                modifier = modifier,
            )
        }

    /**
     * Forwards credential data and the close callback positionally to
     * ImprimirCredencialPdfDesktop.
     */
    val lambda453652899: @Composable (CredencialDatosBase, () -> Unit) -> Unit =
        {
                datos: CredencialDatosBase,
                onCerrar: () -> Unit,
            ->

            ImprimirCredencialPdfDesktop(datos, onCerrar)
        }

    // ── Helpers ───────────────────────────────────────────────────────────────────────

    private fun lambdaNeg1843800725Ventas(extras: CreationExtras): VentasViewModel = GlobalContext.get().get<VentasViewModel>()

    /**
     * Resolves the instance with Koin's default get on the global context, the same way as the
     * Ventas helper above.
     */
    private fun lambdaNeg1843800725VentaDetalle(extras: CreationExtras): VentaDetalleViewModel = GlobalContext.get().get<VentaDetalleViewModel>()

    /**
     * Reads the State at call time, so each call returns the callback stored at that moment; a
     * function returned earlier does not follow later updates.
     */
    private fun lambda1778261477CreadaValue(creada: State<() -> Unit>): () -> Unit = creada.value
}

/** Mismo panel que Gastos; selecciona el registro del turno para abrir el detalle. */
@Composable
private fun GastoSupervisionPanel(
    id: Long,
    onCerrar: () -> Unit,
    modifier: Modifier,
) {
    // The initializer runs only when the current store owner holds no view model under this key;
    // otherwise the existing instance is returned and its state kept.
    val gastos = viewModel<GastosViewModel>(
        key = "caja-supervision-gasto",
        initializer = { createGastosViewModel(this) },
    )
    // Keyed on id, so recomposition with the same id does not select again, while a new id cancels
    // the running effect and selects the new record.
    LaunchedEffect(id) {
        gastos.seleccionar(id)
    }
    // The panel reads the same view model instance that the effect selects on.
    GastoDetallePanel(
        viewModel = gastos,
        onCerrar = onCerrar,
        modifier = modifier,
    )
}

/**
 * Resolves explicitly from the Koin root scope.
 */
private fun createCompraViewModel(viewModel: CreationExtras): CompraViewModel =
    GlobalContext.get().scopeRegistry.rootScope.get<CompraViewModel>()

@Composable
private fun CompraSupervisionPanel(
    id: Long,
    onCerrar: () -> Unit,
    modifier: Modifier,
) {
    // Its key differs from "proveedor-compra" in compraDetalleContent, so the two screens never
    // share one CompraViewModel within a store owner.
    val compra = viewModel<CompraViewModel>(
        key = "caja-supervision-compra",
        initializer = { createCompraViewModel(this) },
    )
    // Runs after the first composition, so the panel can draw once with the view model's earlier
    // state before this selection takes effect.
    LaunchedEffect(id) {
        compra.seleccionar(id)
    }
    CompraDetallePanel(
        viewModel = compra,
        onCerrar = onCerrar,
        modifier = modifier,
    )
}

private fun createSupervisionTurnoViewModel(viewModel: CreationExtras): SupervisionTurnoViewModel =
    GlobalContext.get().scopeRegistry.rootScope.get<SupervisionTurnoViewModel>()

// Content of the consumo interno card: the panel fills the card and reports
// a registered item back through onRegistrado.
@Composable
private fun ColumnScope.ConsumoInternoCardContent(
    vm: ConsumoInternoViewModel,
    onCerrar: () -> Unit,
    onRegistrado: () -> Unit,
    aperturaId: Long,
) {
    // Turns the panel's (Long) -> Unit callback into onRegistrado by dropping the id. It is
    // remembered so the same lambda instance survives recomposition until onRegistrado changes.
    val onPanelRegistrado: (Long) -> Unit = remember(onRegistrado) {
        { _: Long -> onRegistrado() }
    }
    // Arguments are positional and must follow ConsumoInternoPanel's parameter order; fillMaxSize
    // makes the panel take all the space its ColumnScope parent offers.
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
 * Resolved through Koin's default get on the global context, like createPosMovimientoViewModel.
 */
private fun CreationExtras.createPosTransferenciaViewModel(): PosTransferenciaViewModel =
    GlobalContext.get().get<PosTransferenciaViewModel>()

@Composable
private fun CajaResumenAccion(
    accion: AccionCaja,
    cajaId: Long,
    aperturaId: Long,
    onCerrar: () -> Unit,
    onRegistrado: () -> Unit,
    mod: Modifier
) {
    // Each branch uses its own key, so switching accion never hands one action's view model to
    // another. A branch's instance stays in the store owner, so returning to the same action
    // reuses it with its earlier state.
    when (accion) {
        AccionCaja.GASTO -> {
            // The constructor lambda is only the creator: it runs when no view model is stored
            // under this key.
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
            // Only this branch wraps its content in AppElevatedCard; the other actions pass mod
            // straight to their panels.
            AppElevatedCard(modifier = mod) {
                // this is the receiver the card gives its content lambda, passed on as
                // columnScope.
                ConsumoInternoContent(
                    vm = vm,
                    onCerrar = onCerrar,
                    onRegistrado = onRegistrado,
                    aperturaCajaId = aperturaId,
                    columnScope = this
                )
            }
            // Placed after the card and outside it, so the backend response dialog is drawn from
            // vm.dialogState, and vm::cerrarDialogo is the callback that closes it.
            DialogResponseBackend(vm.dialogState, vm::cerrarDialogo)
        }
        // Same pattern as the gasto branch, with its own key and a directly built
        // PosMovimientoViewModel.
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
            // Same pattern again, with its own key and a directly built PosTransferenciaViewModel.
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

// View model factories for the purchase and cash-register screens, and the purchase detail content.

@Composable
private fun compraDetalleContent(
    compraId: Long,
    onCerrar: () -> Unit,
    modifier: Modifier,
) {
    // The factory runs only when "proveedor-compra" has no stored instance in the current owner.
    val compra = viewModel<CompraViewModel>(
        key = "proveedor-compra",
        factory = viewModelFactory {
            // Inside initializer, this is the CreationExtras passed to provideCompraViewModel.
            initializer { provideCompraViewModel(this) }
        },
    )
    // Selects the purchase each time the id changes.
    LaunchedEffect(compraId) { compra.seleccionar(compraId) }
    // The panel is drawn from the same instance that the effect above selects on.
    CompraDetallePanel(
        viewModel = compra,
        onCerrar = onCerrar,
        modifier = modifier,
    )
}

/**
 * Resuelve el CompraViewModel desde el scope raiz de Koin.
 */
private fun provideCompraViewModel(extras: CreationExtras): CompraViewModel {
    val koin = GlobalContext.get()
    // Each call asks the root scope again, so whether callers share one instance depends on how
    // CompraViewModel is declared in Koin.
    return koin.scopeRegistry.rootScope.get<CompraViewModel>()
}

/**
 * Resuelve el CajasFisicasViewModel desde el scope raiz de Koin.
 */
private fun provideCajasFisicasViewModel(extras: CreationExtras): CajasFisicasViewModel {
    val koin = GlobalContext.get()
    // Follows the same root-scope lookup as provideCompraViewModel.
    return koin.scopeRegistry.rootScope.get<CajasFisicasViewModel>()
}
