/*
 * Builds the «Mi caja» route and the panels its cash-box summary opens. AperturaCajaRuta gets the
 * opening and summary view models, keeps the selected section of the main cash view in remembered
 * state, and starts effects that follow the screen, link the two view models and consume pending
 * cobro requests. AperturaCajaScreen then receives slots for supervision and the main cash view.
 * The other composables create their view models under fixed keys, so each panel reuses one
 * instance per view-model store.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.AccionCaja
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaPrincipalSeccion
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaResumenViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.TabResumen
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador.ConfirmarBorradorViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador.PedidoPendientePanel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador.VentaBorradorViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.gastos.ui.PosGastoPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui.PosMovimientoPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui.PosMovimientoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui.PosTransferenciaPanel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui.PosTransferenciaViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaScreen
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoPanel
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui.SupervisionTurnoScreen
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui.SupervisionTurnoViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/** Los detalles del cierre salen del resumen del turno; la pestaña activa no cambia lo que se carga. */
internal fun AperturaCajaViewModel.cargarDetallesCierre(tab: TabResumen) = refrescarResumenCierre()

/** Al salir del panel de cierre embebido, un cierre a medias se cancela (ver [AperturaCajaDisposable]). */
internal fun AperturaCajaViewModel.prepararCierreEnBackground() = AperturaCajaDisposable(this).dispose()

/** Recarga la pestaña activa del resumen de caja. */
internal fun CajaResumenViewModel.cargarTabActivo() = reintentar(uiState.value.tab)

/**
 * Ruta «Mi caja»: estaciones, apertura y cierre ([AperturaCajaScreen]) con la caja principal y la
 * supervisión de turnos en sus ranuras. Atiende la venta pendiente que Cotizaciones o Clientes
 * mandan a cobrar ([SolicitudCaja]).
 */
@Composable
internal fun AperturaCajaRuta(
    solicitudCaja: MutableStateFlow<SolicitudCaja?>,
    onLogout: () -> Unit,
) {
    // No key here, so the store that owns this composition keeps a single opening view model for
    // the route.
    val caja = viewModel { aperturaCajaViewModel(this) }
    // La misma clave que usa la caja principal, así la solicitud abre la venta en su resumen.
    val resumen = viewModel(key = "caja-resumen") { getKoinInstance<CajaResumenViewModel>() }
    // Starts at VENTA and survives recomposition; the screen-driven effect, the request handler,
    // the history button and CajaPrincipalContent all share this one state.
    val seccionCaja = remember { mutableStateOf(CajaPrincipalSeccion.VENTA) }
    val cajaState by caja.uiState.collectAsState()
    // Kept as a State object rather than a delegated value because atenderPedidoDeCaja receives
    // the State itself along with the flow.
    val solicitud = solicitudCaja.collectAsState()

    // The returned AperturaCajaDisposable is the effect's result, so its dispose runs when the
    // route leaves composition or a different caja instance arrives.
    DisposableEffect(caja) { AperturaCajaDisposable(caja) }
    // Restarts each time the visible pantalla changes, cancelling the previous run.
    LaunchedEffect(cajaState.pantalla) { actualizarSeccionCaja(cajaState.pantalla, seccionCaja) }
    // Runs for as long as the route is shown with the same pair of view models; a new instance of
    // either cancels and restarts it.
    LaunchedEffect(resumen, caja) { colectarSaldoCambiado(resumen, caja) }
    // Keyed on the request value, so each new request, and also the change back to null, cancels
    // the running handler and starts another.
    LaunchedEffect(solicitud.value) { atenderPedidoDeCaja(solicitudCaja, caja, resumen, solicitud, seccionCaja) }

    // entrarCaja passes on whatever onEntrarAlTurno returns for the shift, or an empty lambda when
    // it returns null; the history shortcut only switches the section to HISTORIAL.
    AperturaCajaScreen(
        viewModel = caja,
        onCerrarSesion = onLogout,
        supervision = { aperturaId, onVolver, onEntrarAlTurno, modifier ->
            SupervisionTurnoScreen(
                viewModel = viewModel(key = "supervision-turno") { getKoinInstance<SupervisionTurnoViewModel>() },
                aperturaId = aperturaId,
                onVolver = onVolver,
                gastoDetalle = { id, volver, mod -> gastoResumenPanel(id, volver, mod) },
                compraDetalle = { id, volver, mod -> compraResumenPanel(id, volver, mod) },
                entrarCaja = { turno -> onEntrarAlTurno(turno) ?: {} },
                modifier = modifier,
            )
        },
        cajaPrincipal = { apertura, onVolver, modifier ->
            CajaPrincipalContent(caja, onLogout, seccionCaja, apertura, onVolver, modifier)
        },
        onVerHistorialCaja = { seccionCaja.value = CajaPrincipalSeccion.HISTORIAL },
    )
}

/** Venta pendiente (borrador) abierta desde el resumen de caja para confirmarla y cobrarla. */
@Composable
internal fun pedidoPendienteContent(
    ventaId: Long,
    aperturaCajaId: Long?,
    avisoProcesada: String?,
    onCerrar: () -> Unit,
    onConfirmado: () -> Unit,
    modifier: Modifier,
) {
    // Separate keys keep the draft and confirmation view models apart; with the same key the store
    // hands back the same instance, so reopening the panel in that store reuses its state.
    val borrador = viewModel(key = "caja-pedido-borrador") { getKoinInstance<VentaBorradorViewModel>() }
    val confirmar = viewModel(key = "caja-pedido-confirmar") { getKoinInstance<ConfirmarBorradorViewModel>() }
    PedidoPendientePanel(borrador, confirmar, ventaId, aperturaCajaId, avisoProcesada, onCerrar, onConfirmado, modifier)
}

/** Panel de la acción de caja elegida en el resumen (gasto, consumo interno, movimiento o transferencia). */
@Composable
internal fun cajaResumenAccion(
    accion: AccionCaja,
    cajaId: Long,
    aperturaCajaId: Long,
    onCerrar: () -> Unit,
    onRegistrado: () -> Unit,
    modifier: Modifier,
) {
    // Each action has its own key, so gasto, consumo, movimiento and transferencia each keep their
    // own view-model instance when the user switches between them.
    when (accion) {
        // The gasto view model is built through posGastoViewModelInitializer, not through Koin
        // like the movimiento and transferencia ones.
        AccionCaja.GASTO -> PosGastoPanel(
            viewModel(key = "caja-accion-gasto") { posGastoViewModelInitializer(this) },
            cajaId, aperturaCajaId, onCerrar, onRegistrado, modifier,
        )
        // This panel reports the registered id, which goes to onRegistradoHandler along with the
        // caller's onRegistrado.
        AccionCaja.CONSUMO_INTERNO -> ConsumoInternoPanel(
            viewModel = viewModel(key = "caja-accion-consumo") { consumoInternoViewModelInitializer(this) },
            onCerrar = onCerrar,
            onRegistrado = { id: Long -> onRegistradoHandler(onRegistrado, id) },
            modifier = modifier,
            aperturaCajaId = aperturaCajaId,
        )
        AccionCaja.MOVIMIENTO -> PosMovimientoPanel(
            viewModel(key = "caja-accion-movimiento") { getKoinInstance<PosMovimientoViewModel>() },
            cajaId, aperturaCajaId, onCerrar, onRegistrado, modifier,
        )
        AccionCaja.TRANSFERENCIA -> PosTransferenciaPanel(
            viewModel(key = "caja-accion-transferencia") { getKoinInstance<PosTransferenciaViewModel>() },
            cajaId, aperturaCajaId, onCerrar, onRegistrado, modifier,
        )
    }
}
