package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip

// Piezas que FuentesScreen llama con los nombres de otra versión: se unen aquí al estado,
// callbacks y view model actuales.

internal typealias ArchivoExportadoCollector = GuardarArchivoCollector

fun PermisosFuentes(verPagina: Boolean?, vistaGlobal: FuenteFilaPermisos) = PermisosFuentes(crear = verPagina == true, fila = vistaGlobal)

val PermisosFuentes.editable: Boolean get() = fila.editar

fun FuenteFilaPermisos(puedeEditar: Boolean, puedeCambiarEstado: Boolean, puedeCrearCajaFisica: Boolean?) =
    FuenteFilaPermisos(editar = puedeEditar, cambiarEstado = puedeCambiarEstado, crearCajaFisica = puedeCrearCajaFisica == true)

val FuentesUiState.fuentes: List<FuenteDineroComboResponse> get() = items
val FuentesUiState.query: String get() = busqueda
val FuentesUiState.fuentesFiltradas: List<FuenteDineroComboResponse> get() = itemsFiltrados
val FuentesActions.onCargar: () -> Unit get() = refresh

// El estado de confirmación no trae la cuenta bancaria de la fuente: no hay aviso adicional.
val ConfirmarDesactivarState.esBancariaActiva: Boolean get() = false

/** Activa la fuente si está inactiva; si está activa pide confirmar su desactivación. */
fun FuentesViewModel.pedirConfirmarDesactivar(id: Long) {
    val activa = uiState.value.items.firstOrNull { it.id == id }?.activa ?: uiState.value.detalle?.activa
    if (activa == false) activar(id) else pedirDesactivar(id)
}

fun FuentesViewModel.pedirConfirmarEliminar(id: Long) = pedirDesactivar(id)

fun FuenteFormCallbacks(
    onUpdateForm: ((FuenteFormState) -> FuenteFormState) -> Unit, onGuardar: () -> Unit,
    onAtras: () -> Any?, onReintentarEdicion: () -> Unit,
) = FuenteFormCallbacks(onUpdate = onUpdateForm, onGuardar = onGuardar, onCancelar = { onAtras() }, onReintentar = onReintentarEdicion)

fun HistorialCallbacks(
    onVolver: () -> Any?, onAbrirFormMovimiento: () -> Unit, onElegirRango: (RangoFecha) -> Unit,
    onElegirDesde: (LocalDate) -> Unit, onElegirHasta: (LocalDate) -> Unit, onCargarSiguiente: () -> Unit,
    onReintentarHistorial: () -> Unit, onAbrirFiltro: () -> Unit, onQuitarFiltro: (OrigenFiltro) -> Unit,
    onLimpiarFiltro: () -> Unit, onExportarHistorial: (ExportFormato) -> Unit, onCerrarAvisoExportacion: () -> Unit,
    onPedirAnular: (Long) -> Unit,
) = HistorialCallbacks(
    onVolver = { onVolver() }, onNuevo = onAbrirFormMovimiento, onRango = onElegirRango, onDesde = onElegirDesde,
    onHasta = onElegirHasta, onSiguientePagina = onCargarSiguiente, onReintentar = onReintentarHistorial,
    onAbrirFiltro = onAbrirFiltro, onQuitarOrigen = onQuitarFiltro, onLimpiarOrigenes = onLimpiarFiltro,
    onExportar = onExportarHistorial, onCerrarAvisoExportacion = onCerrarAvisoExportacion, onAnular = onPedirAnular,
)

fun MovimientoFormCallbacks(
    onUpdateMovimientoForm: ((MovimientoFormState) -> MovimientoFormState) -> Unit, onRegistrarMovimiento: () -> Unit,
    onVolverDesdeForm: () -> Any?, onRefreshPanel: () -> Unit,
) = MovimientoFormCallbacks(onUpdate = onUpdateMovimientoForm, onRegistrar = onRegistrarMovimiento, onVolver = { onVolverDesdeForm() }, onRecargarSaldo = onRefreshPanel)

fun CierreDiarioCallbacks(onVolver: () -> Any?, onPedirConfirmar: () -> Unit, onEjecutarCierre: () -> Unit, onCerrarConfirmar: () -> Unit) =
    CierreDiarioCallbacks(onVolver = { onVolver() }, onEjecutar = onPedirConfirmar, onConfirmar = onEjecutarCierre, onCancelarConfirmacion = onCerrarConfirmar)

// onDesactivar alterna el estado (activar/desactivar) y onEliminar pide la desactivación.
fun FuenteDetalleCallbacks(
    onCerrarPanel: () -> Any?, onRefreshPanel: () -> Unit, onEditar: () -> Unit, onDesactivar: () -> Unit,
    onEliminar: () -> Unit, onAbrirHistorial: () -> Unit, onAbrirFormMovimiento: () -> Unit,
    onAbrirCierreDiario: () -> Unit, onNuevaCaja: () -> Unit,
) = FuenteDetalleCallbacks(
    onCerrar = { onCerrarPanel() }, onRecargar = onRefreshPanel, onEditar = onEditar, onActivar = onDesactivar,
    onDesactivar = onEliminar, onHistorial = onAbrirHistorial, onMovimiento = onAbrirFormMovimiento,
    onCierre = onAbrirCierreDiario, onCrearCajaFisica = onNuevaCaja,
)

@Composable
fun MovimientoHistorialPanel(
    state: FuentesUiState,
    callbacks: HistorialCallbacks,
    puedeAbrirMovimiento: Boolean,
    puedeRevertirMovimiento: Boolean?,
    hoy: LocalDate,
    modifier: Modifier = Modifier,
) = MovimientoHistorialPanel(
    state = state, callbacks = callbacks, puedeNuevo = puedeAbrirMovimiento, puedeAnular = puedeRevertirMovimiento == true,
    hoy = hoy, modifier = modifier,
)

@Composable
fun MovimientoFiltroDialog(
    draft: Set<OrigenFiltro>,
    origenesDisponibles: Set<OrigenFiltro>,
    onToggleOrigen: (OrigenFiltro) -> Unit,
    onAplicarFiltro: () -> Unit,
    onLimpiarDesdeDialog: () -> Unit,
    onCerrarFiltro: () -> Any?,
) = MovimientoFiltroDialog(
    draft = draft, aplicados = origenesDisponibles, onToggle = onToggleOrigen, onAplicar = onAplicarFiltro,
    onLimpiar = onLimpiarDesdeDialog, onDismiss = { onCerrarFiltro() },
)

@Composable
fun AnularMovimientoDialog(
    state: AnularMovimientoState,
    onMotivoChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onCerrarAnular: () -> Any?,
) = AnularMovimientoDialog(state = state, onMotivo = onMotivoChange, onConfirmar = onConfirmar, onDismiss = { onCerrarAnular() })

@Composable
fun FuentesTabla(
    fuentes: List<FuenteDineroComboResponse>,
    selectedId: Long?,
    compacta: Boolean,
    modo: FuenteFilaPermisos,
    cambiandoEstadoId: Long?,
    onAbrir: (FuenteDineroComboResponse) -> Unit,
    onEditar: (FuenteDineroComboResponse) -> Unit,
    onActivar: (FuenteDineroComboResponse) -> Unit,
    onDesactivar: (FuenteDineroComboResponse) -> Unit,
    onCrearCaja: (FuenteDineroComboResponse) -> Any?,
    modifier: Modifier = Modifier,
) = FuentesTabla(
    items = fuentes, selectedId = selectedId, compacta = compacta, permisos = modo,
    cambiandoEstadoId = cambiandoEstadoId, onItemClick = onAbrir, onEditar = onEditar, onActivar = onActivar,
    onDesactivar = onDesactivar, onCrearCajaFisica = { onCrearCaja(it) }, modifier = modifier,
)

/** Panel lateral de la fuente elegida, alineado a la derecha del listado. */
@Composable
internal fun screenContent(
    viewModel: FuentesViewModel,
    fila: FuenteFilaPermisos,
    crearCajaFisica: @Composable ((Long, () -> Unit, () -> Unit, Modifier) -> Unit)?,
    state: FuentesUiState,
) {
    val permisos = PermisosDetalleFuente(
        verDetalle = viewModel.puedeVerDetalle,
        fila = fila,
        verMovimiento = viewModel.puedeVerMovimiento,
        crearMovimiento = viewModel.puedeAbrirMovimiento,
        cerrarDia = viewModel.puedeCerrarDia,
    )
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopEnd) {
        AppElevatedCard(modifier = Modifier.width(Dimens.ventasDetalleMaxWidth).fillMaxHeight()) {
            FuentePanel(viewModel, permisos, crearCajaFisica ?: { _, _, _, _ -> }, Modifier.fillMaxSize())
        }
    }
}

/** Listado de fuentes con la tabla y su pie. */
@Composable
internal fun ColumnScope.FuentesListado(state: FuentesUiState, actions: FuentesActions, editable: Boolean) {
    FuentesTabla(
        items = state.itemsFiltrados,
        selectedId = state.selectedId,
        compacta = state.selectedId != null,
        permisos = FuenteFilaPermisos(editar = editable, cambiarEstado = editable),
        cambiandoEstadoId = state.cambiandoEstadoId,
        onItemClick = { actions.abrirFuente(it.id) },
        onEditar = { actions.editarFuente(it.id) },
        onActivar = { actions.activar(it.id) },
        onDesactivar = { actions.desactivar(it.id) },
        onCrearCajaFisica = { actions.crearCajaFisica(it.id) },
        modifier = Modifier.weight(1f),
    )
}

/** Pie del listado: la tabla ya se dibujó en [filtradono]; aquí va el conteo. */
@Composable
internal fun FuentesCardListado(
    filtradono: Unit,
    totalFuentes: Int,
    fuentesFiltradasSize: Int,
    busqueda: String,
    modifier: Modifier = Modifier,
    fillHeight: Boolean = false,
) {
    Box(modifier, contentAlignment = Alignment.BottomStart) {
        val texto = if (busqueda.isBlank()) "$totalFuentes fuentes" else "$fuentesFiltradasSize de $totalFuentes fuentes"
        AppText(
            texto,
            style = AppTheme.typography.labelMedium,
            color = AppTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(Dimens.spaceMedium),
        )
    }
}

/** Contenido de las vistas previas: el listado con el estado de ejemplo. */
@Composable
internal fun FuentesContenido(
    state: FuentesUiState,
    onSeleccionar: () -> Unit, onCambiarBusqueda: () -> Unit, onNuevaFuente: () -> Unit, onRefresh: () -> Unit,
    onErrorDismiss: () -> Unit, onGuardar: () -> Unit, onCancelarPanel: () -> Unit, onErrorInlineDismiss: () -> Unit,
    onAbrirAulaDinero: () -> Unit, onAbrirCaja: () -> Unit, onAbrirAjusteInicial: () -> Unit, onCerrarSesion: () -> Unit,
    onLimpiarUltimaAfectada: () -> Unit, onAbrirMovimiento: () -> Unit,
    onCrearCajaFisica: (Long, () -> Unit, () -> Unit) -> Unit, onDesactivarFuente: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FuentesListado(state, FuentesActions(refresh = onRefresh, nuevaFuente = onNuevaFuente), editable = true)
    }
}

// Contenidos del formulario de fuente con el nombre con que FuenteFormPanel los llama.
@Composable
internal fun ColumnScope.comisionPosContenido(
    form: FuenteFormState,
    bloqueado: Boolean,
    update: ((FuenteFormState) -> FuenteFormState) -> Unit,
    focoComision: androidx.compose.ui.focus.FocusRequester,
) = GrupoComisionPos(form, bloqueado, update, focoComision)

@Composable
internal fun ColumnScope.grupoContenido(
    esNuevo: Boolean,
    form: FuenteFormState,
    bloqueado: Boolean,
    update: ((FuenteFormState) -> FuenteFormState) -> Unit,
    colorScheme: androidx.compose.material3.ColorScheme,
) = InterruptoresPermisos(esEdicion = !esNuevo, form = form, bloqueado = bloqueado, update = update, cs = colorScheme)

@Composable
internal fun androidx.compose.foundation.layout.RowScope.botonGuardarContenido(
    bloqueado: Boolean,
    colorScheme: androidx.compose.material3.ColorScheme,
    esNuevo: Boolean,
) = ContenidoBotonGuardar(bloqueado = bloqueado, cs = colorScheme, esEdicion = !esNuevo)

// ── Historial de movimientos: piezas con el nombre con que MovimientoHistorialPanel las llama ──

internal typealias TipoMovimiento = com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.TipoMovimiento

val HistorialCallbacks.onVolverModulo: () -> Unit get() = onVolver

val OrigenFiltro.descripcion: String get() = etiqueta

/** Los códigos de origen que cubre la opción, como texto de apoyo. */
val OrigenFiltro.grupo: String get() = valores.joinToString(", ")

/** Chips del período: los rangos rápidos y las fechas desde/hasta, que piden abrir el calendario. */
@Composable
internal fun resumenChips(h: HistorialMovimientosState, callbacks: HistorialCallbacks, onElegirFecha: (String) -> Unit) {
    RangoFecha.entries.forEach { r ->
        AppFilterChip(selected = h.rango == r, onClick = { callbacks.onRango(r) }, label = { AppText(r.label) })
    }
    AppFilterChip(selected = h.rango == null, onClick = { onElegirFecha("desde") }, label = { AppText("Desde ${h.desde}") })
    AppFilterChip(selected = h.rango == null, onClick = { onElegirFecha("hasta") }, label = { AppText("Hasta ${h.hasta}") })
}

/** Chips de los orígenes filtrados; cada uno quita su origen y el último limpia todos. */
@Composable
internal fun chipsOrigen(h: HistorialMovimientosState, callbacks: HistorialCallbacks, colorScheme: ColorScheme, typography: Typography) {
    h.origenes.forEach { o ->
        AppFilterChip(selected = true, onClick = { callbacks.onQuitarOrigen(o) }, label = { AppText("${o.etiqueta} ✕", style = typography.labelMedium) })
    }
    AppFilterChip(selected = false, onClick = callbacks.onLimpiarOrigenes, label = { AppText("Limpiar", color = colorScheme.primary, style = typography.labelMedium) })
}

internal fun LazyListScope.listContent(h: HistorialMovimientosState, puedeAnular: Boolean, callbacks: HistorialCallbacks) {
    items(h.movimientos, key = { it.id }) { m -> MovimientoItemRow(m, puedeAnular, callbacks.onAnular) }
    if (h.isLoadingMore) item(key = "cargando") { AppText("Cargando…", color = AppTheme.colorScheme.onSurfaceVariant) }
}

internal fun fechaSeleccionada(campo: String, callbacks: HistorialCallbacks, fecha: LocalDate) =
    if (campo == "desde") callbacks.onDesde(fecha) else callbacks.onHasta(fecha)

@Composable
internal fun filtroDialogOpciones(draft: Set<TipoMovimiento>, onToggle: (TipoMovimiento) -> Unit) {
    TipoMovimiento.entries.forEach { t ->
        AppFilterChip(selected = t in draft, onClick = { onToggle(t) }, label = { AppText(t.etiqueta) })
    }
}

@Composable
internal fun filtroDialogAplicarTexto(draft: Set<TipoMovimiento>) =
    AppText(if (draft.isEmpty()) "Aplicar" else "Aplicar (${draft.size})")
