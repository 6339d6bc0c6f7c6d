/*
 * Renders the purchases screen: a header with search, filter, export, page-size and create
 * controls, a paginated purchase list in a card, and a side or full-width panel whose content
 * follows the panel mode in CompraUiState. ComprasScreen collects the view model's state flows and
 * bundles view model method references into remembered callback holders. It hands these to
 * ComprasContent, which lays out header, list and panel, and to ComprasScreenBody, which picks the
 * form, payments, lines, breakdown or detail panel. Dialogs are layered after the content and
 * shown only while their state flag or field is set. Two LaunchedEffects keyed on the view model
 * start the initial load and forward exported files to the guardarArchivo callback.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.ui.ProveedorSelectorDialog
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AccionBloqueadaBoton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import kotlin.ranges.coerceIn

/**
 * Wires the view model to the UI. Every user action reaches the view model through the method
 * references bundled below. Data flows back only through uiState and nivelInventario. The optional
 * fichaProducto slot is the only way the product sheet can be drawn; without it a set
 * productoFichaId is ignored.
 */
@Composable
fun ComprasScreen(
    viewModel: CompraViewModel,
    guardarArchivo: suspend (ArchivoCompras) -> Boolean,
    fichaProducto: (@Composable (productoId: Long, onBack: () -> Unit) -> Unit)? = null
) {
    // Reading the delegated value here subscribes the whole function, so it recomposes on every
    // uiState emission. The dialogs below and the selectorProducto lambda rely on this fresh
    // snapshot.
    val state by viewModel.uiState.collectAsState()
    // Si hay una ficha de producto activa y se provee el composable, se
    // sustituye todo el contenido por la ficha.
    val fichaId = state.productoFichaId
    // Both conditions must hold. For example, a productoFichaId of 42 with fichaProducto == null
    // falls through and the normal screen stays visible.
    if (fichaId != null && fichaProducto != null) {
        // The early return also removes both LaunchedEffects at the end of the function from
        // composition. The export collection is cancelled while the sheet is shown. Both effects
        // launch again, including the cargarSiEsNecesario call, once the sheet closes.
        fichaProducto(fichaId, viewModel::cerrarFichaProducto)
        return
    }
    // This value feeds only the capturaItems flag computed below. The panels get the level through
    // nivelDelegate instead.
    val nivelInventario by viewModel.nivelInventario.collectAsState()
    // ComprasScreenBody reads both values itself, so it recomposes alone when they change.
    val stateDelegate = viewModel.uiState.collectAsState()
    val nivelDelegate = viewModel.nivelInventario.collectAsState()
    // Keyed on the view model, so the holder is rebuilt only when a different view model instance
    // arrives. Between such changes every recomposition passes the same instance down.
    // ComprasActions carries the list-level actions: search, tabs, filters, paging, export and
    // opening or closing panels.
    val actions = remember(viewModel) {
        ComprasActions(
            updateBusqueda = viewModel::updateBusqueda,
            buscar = viewModel::buscar,
            limpiarBusqueda = viewModel::limpiarBusqueda,
            cambiarTab = viewModel::cambiarFiltro,
            abrirFiltro = viewModel::abrirFiltroAvanzado,
            cerrarFiltro = viewModel::cerrarFiltroAvanzado,
            updateDraft = viewModel::updateFiltroDraft,
            seleccionarProveedor = viewModel::seleccionarProveedorEnFiltro,
            reintentarProveedores = viewModel::cargarProveedores,
            aplicarFiltro = viewModel::aplicarFiltroAvanzado,
            limpiarFiltros = viewModel::limpiarFiltrosAvanzados,
            quitarFiltro = viewModel::quitarFiltro,
            cargarPagina = viewModel::cargarPagina,
            cambiarPageSize = viewModel::cambiarPageSize,
            refresh = viewModel::refresh,
            abrirCompra = viewModel::seleccionar,
            refreshPanel = viewModel::refreshDetalle,
            cerrarPanel = viewModel::cerrarPanel,
            exportar = viewModel::exportar,
            cerrarAvisoExportacion = viewModel::cerrarAvisoExportacion,
            nuevaCompra = viewModel::abrirCrear,
            cancelarFormulario = viewModel::cancelarFormulario,
            cerrarSelectorProducto = viewModel::cerrarSelectorProducto,
            cerrarPagos = viewModel::cerrarPagos,
            cerrarLineas = viewModel::cerrarLineas,
            cerrarDesglose = viewModel::cerrarDesglose,
            cerrarAjuste = viewModel::cerrarAjusteForm
        )
    }
    // Per-purchase actions and their confirm/cancel pairs, used by the detail panel through
    // CompraDetalleCallbacks. Each field maps to exactly one view model method reference, so the
    // holder holds no logic of its own.
    val accionesCompra = remember(viewModel) {
        AccionesCompraCallbacks(
            editar = viewModel::pedirEditar,
            aplicar = viewModel::abrirAplicar,
            aplicarStock = viewModel::abrirAplicarStock,
            aplicarCostos = viewModel::abrirAplicarCostos,
            anular = viewModel::abrirAnular,
            descartar = viewModel::abrirDescartar,
            pagar = viewModel::abrirPagos,
            gestionarLineas = viewModel::abrirLineas,
            capturarDetalle = viewModel::abrirDesglose,
            registrarAjuste = viewModel::abrirAjusteDetalle,
            abrirAjusteBorrador = viewModel::abrirAjusteBorrador,
            quitarAjusteBorrador = viewModel::quitarAjusteBorrador,
            anularAjuste = viewModel::abrirAnularAjuste,
            adjuntarNotaAjuste = viewModel::abrirNotaAjuste,
            sinPermiso = viewModel::avisarSinPermiso,
            confirmarEditar = viewModel::abrirEditar,
            cerrarConfirmarEditar = viewModel::cerrarConfirmarEditar,
            confirmarAplicar = viewModel::confirmarAplicar,
            cerrarAplicar = viewModel::cerrarAplicar,
            toggleRevisoItemsAlAplicar = viewModel::toggleRevisoItemsAlAplicar,
            toggleCambiarBodega = viewModel::toggleCambiarBodegaStock,
            seleccionarBodega = viewModel::seleccionarBodegaStock,
            confirmarAplicarStock = viewModel::confirmarAplicarStock,
            cerrarAplicarStock = viewModel::cerrarAplicarStock,
            confirmarAplicarCostos = viewModel::confirmarAplicarCostos,
            cerrarAplicarCostos = viewModel::cerrarAplicarCostos,
            motivoAnular = viewModel::updateMotivoAnular,
            seleccionarFuenteDevolucion = viewModel::seleccionarFuenteDevolucion,
            confirmarAnular = viewModel::confirmarAnular,
            cerrarAnular = viewModel::cerrarAnular,
            confirmarDescartar = viewModel::confirmarDescartar,
            cerrarDescartar = viewModel::cerrarDescartar
        )
    }
    // Not remembered, so it is rebuilt on each recomposition from the current values of the view
    // model's permission properties. soloLectura is fixed to false on this screen.
    val permisos = PermisosAccionesCompra(
        soloLectura = false,
        puedeEditar = viewModel.puedeEditar,
        puedeAplicar = viewModel.puedeAplicar,
        puedeAplicarStock = viewModel.puedeAplicarStock,
        puedeAnular = viewModel.puedeAnular,
        puedePagar = viewModel.puedePagar,
        capturaItems = viewModel.capturaItemsDisponible
    )
    // Callbacks for the payments panel (PAGOS mode). They cover the payment form, its money-source
    // rows, registration with confirmation, and voiding with a reason.
    val pagosCallbacks = remember(viewModel) {
        CompraPagosCallbacks(
            onCerrar = viewModel::cerrarPagos,
            onTipo = viewModel::cambiarTipoPago,
            onUpdate = viewModel::updatePagoForm,
            onAgregarFuente = viewModel::agregarFuentePago,
            onQuitarFuente = viewModel::quitarFuentePago,
            onUpdateFuente = viewModel::actualizarFuentePago,
            onSeleccionarFuente = viewModel::abrirSelectorFuentePago,
            onRegistrar = viewModel::intentarRegistrarPago,
            onConfirmar = viewModel::confirmarRegistrarPago,
            onCerrarConfirmar = viewModel::cerrarConfirmarPago,
            onAnular = viewModel::abrirAnularPago,
            onMotivoAnular = viewModel::updateMotivoAnularPago,
            onConfirmarAnular = viewModel::confirmarAnularPago,
            onCerrarAnular = viewModel::cerrarAnularPago,
            onAgregarAjuste = viewModel::abrirAjustePago
        )
    }
    // Callbacks for the create/edit form. sugerirMontoAjuste is a plain function reference to
    // montoSugeridoAjusteCents. The adjustment dialogs further down also pass that reference.
    val formCallbacks = remember(viewModel) {
        CompraFormCallbacks(
            onUpdate = viewModel::updateForm,
            onGuardar = viewModel::intentarGuardar,
            onCancelar = viewModel::cancelarFormulario,
            onSeleccionarProveedor = viewModel::abrirSelectorProveedor,
            onQuitarProveedor = viewModel::quitarProveedorEnForm,
            onAgregarFuente = viewModel::agregarFuenteIntencion,
            onEliminarFuente = viewModel::eliminarFuenteIntencion,
            onSeleccionarFuente = viewModel::abrirSelectorFuente,
            onUpdateFuente = viewModel::updateFuenteIntencion,
            onTab = viewModel::setFormTab,
            onAbrirAjuste = viewModel::abrirAjusteForm,
            onQuitarAjuste = viewModel::quitarAjusteForm,
            onGuardarAjuste = viewModel::guardarAjusteForm,
            onCerrarAjuste = viewModel::cerrarAjusteForm,
            onDraftAjuste = viewModel::actualizarBorradorAjuste,
            sugerirMontoAjuste = viewModel::montoSugeridoAjusteCents
        )
    }
    // Item callbacks shared by the form and breakdown panels. onAbrirSelectorProducto is the only
    // entry written as a lambda; it calls abrirSelectorProducto with no arguments. The entries
    // ending in B drive the second product slot of a line.
    val itemsCallbacks = remember(viewModel) {
        CompraItemsCallbacks(
            onUpdateLinea = viewModel::updateLineaForm,
            onAbrirSelectorProducto = { viewModel.abrirSelectorProducto() },
            onQuitarProducto = viewModel::quitarProductoEnLinea,
            onSeleccionarPresentacion = viewModel::seleccionarPresentacionEnLinea,
            onQuitarPresentacion = viewModel::quitarPresentacionEnLinea,
            onSeleccionarPresentacionBonif = viewModel::seleccionarPresentacionBonif,
            onAgregarLinea = viewModel::agregarLineaAlFormCreacion,
            // Quitar una línea del carrito de creación.
            onEliminarLinea = viewModel::eliminarLineaDelFormCreacion,
            onAbrirSelectorProductoB = viewModel::abrirSelectorProductoB,
            onQuitarProductoB = viewModel::quitarProductoEnLineaB,
            onSeleccionarPresentacionB = viewModel::seleccionarPresentacionEnLineaB,
            onAgregarDraftGrupal = viewModel::agregarDraftGrupal,
            onEliminarDraftGrupal = viewModel::eliminarDraftGrupal
        )
    }
    // Mismos callbacks de ítems, pero agregar la línea va por intentarAgregarLinea.
    val lineasItemsCallbacks = remember(viewModel) {
        // copy keeps every other item callback identical and swaps only how a line is added. Both
        // remember blocks share the viewModel key. When the view model changes they re-run in
        // order, so the copy is taken from the freshly built itemsCallbacks.
        itemsCallbacks.copy(onAgregarLinea = viewModel::intentarAgregarLinea)
    }
    // Callbacks for the LINEAS panel: add, edit and delete rows of a saved purchase. Deletion is a
    // request/confirm/close sequence.
    val lineasCallbacks = remember(viewModel) {
        CompraLineasCallbacks(
            onCerrar = viewModel::cerrarLineas,
            onAgregar = viewModel::intentarAgregarLinea,
            onCancelarFila = viewModel::limpiarFilaLinea,
            onEditar = viewModel::iniciarEditarLinea,
            onEliminar = viewModel::pedirEliminarLinea,
            onUpdateEdicion = viewModel::updateEditLineaForm,
            onGuardarEdicion = viewModel::intentarActualizarLinea,
            onCancelarEdicion = viewModel::cancelarEditarLinea,
            onConfirmarEliminar = viewModel::confirmarEliminarLinea,
            onCerrarEliminar = viewModel::cerrarEliminarLinea
        )
    }
    // One holder is passed to the form, lines and breakdown panels and to the detail callbacks.
    // Item revision therefore behaves the same wherever it is opened.
    val revisionCallbacks = remember(viewModel) {
        CompraRevisionCallbacks(
            onToggle = viewModel::toggleRevisionItems,
            onCorregirForm = viewModel::corregirLineaForm,
            onCorregirGuardada = viewModel::corregirLineaGuardada,
            onYaRevise = viewModel::abrirAplicarConDiferencia
        )
    }
    // Selector de producto que se pasa como slot al contenido.
    val selectorProducto: @Composable (Modifier) -> Unit = { mod ->
        if (state.mostrarSelectorProducto) {
            // The slot captures the state read by ComprasScreen. It draws nothing unless
            // mostrarSelectorProducto is true, so panels can place it unconditionally.
            ProductoSelectorContent(state, viewModel, mod)
        }
    }
    // All three must hold. In PAGOS mode, or when the inventory level disables item capture, the
    // flag is false whatever the view model reports.
    val capturaItems = state.panelMode == CompraPanelMode.CREAR &&
        nivelInventario.capturaItemsEnCompra &&
        viewModel.capturaItemsDisponible
    // The panel is passed as a slot taking a Modifier. ComprasContent can then size it as a full
    // card (CREAR, DESGLOSE) or as a fixed-width column beside the list.
    ComprasContent(
        state = state,
        actions = actions,
        puedeExportar = viewModel.puedeExportar,
        puedeRegistrar = viewModel.puedeRegistrar,
        panel = { mod ->
            ComprasScreenBody(
                stateDelegate = stateDelegate,
                nivelDelegate = nivelDelegate,
                modifier = mod,
                formCallbacks = formCallbacks,
                capturaItems = capturaItems,
                itemsCallbacks = itemsCallbacks,
                selectorProducto = selectorProducto,
                revisionCallbacks = revisionCallbacks,
                pagosCallbacks = pagosCallbacks,
                lineasCallbacks = lineasCallbacks,
                lineasItemsCallbacks = lineasItemsCallbacks,
                fichaProducto = fichaProducto,
                acciones = accionesCompra,
                permisos = permisos,
                viewModel = viewModel
            )
        }
    )

    // Supplier picker for the form. The highlighted id comes from form.proveedorId and a pick goes
    // to seleccionarProveedorEnForm. The advanced filter has its own supplier selection through
    // CompraFiltroDialog.
    if (state.mostrarSelectorProveedor) {
        ProveedorSelectorDialog(
            items = state.proveedores,
            cargando = state.isCargandoProveedores,
            error = state.proveedoresError,
            selectedId = state.form.proveedorId,
            onRefresh = viewModel::cargarProveedores,
            onSelect = viewModel::seleccionarProveedorEnForm,
            onDismiss = viewModel::cerrarSelectorProveedor
        )
    }

    if (state.mostrarSelectorFuente) {
        // The picker is shared by form intentions and payment rows, which differ only in the
        // selected id and callbacks. The row being edited is found by uid. If no row has that uid,
        // selectedId is null and nothing is highlighted.
        val intencion = state.form.intencionFuentes.find { it.uid == state.fuenteSelectorItemUid }
        FuenteSelectorCompra(
            items = state.fuentesSelectorItems,
            isLoading = state.selectorFuenteLoading,
            error = state.selectorFuenteError,
            selectedId = intencion?.fuenteDineroId,
            onReintentar = viewModel::cargarFuentesSelector,
            onSelect = viewModel::seleccionarFuenteEnIntencion,
            onDismiss = viewModel::cerrarSelectorFuente
        )
    }

    // Same source list, loading flag and error as the form variant. Here the selected id comes
    // from the payment row and the pick goes to seleccionarFuenteEnPago.
    if (state.mostrarSelectorFuentePago) {
        val linea = state.pagoForm.fuentes.find { it.uid == state.pagoFuenteUid }
        FuenteSelectorCompra(
            items = state.fuentesSelectorItems,
            isLoading = state.selectorFuenteLoading,
            error = state.selectorFuenteError,
            selectedId = linea?.fuenteDineroId,
            onReintentar = viewModel::cargarFuentesSelector,
            onSelect = viewModel::seleccionarFuenteEnPago,
            onDismiss = viewModel::cerrarSelectorFuentePago
        )
    }

    // Confirmación de guardar con diferencia: deja guardar tal cual o volver
    // a revisar.
    if (state.confirmarGuardarDiferencia) {
        // Gets the full state rather than chosen fields. Its three outcomes map to separate view
        // model calls: go back to review, save anyway, or just close.
        GuardarConDiferenciaDialog(
            state = state,
            onRevisar = viewModel::revisarDesdeConfirmacion,
            onGuardar = viewModel::guardarConDiferencia,
            onCerrar = viewModel::cerrarConfirmarGuardarDiferencia
        )
    }

    // Confirmar el cambio de tipo de documento pendiente.
    if (state.confirmarCambioTipoPendiente) {
        // Shows the form's current document type. Confirming or cancelling is left to the view
        // model, which clears the pending flag.
        ConfirmarCambioTipoDocumentoDialog(
            tipoDocumento = state.form.tipoDocumento,
            onConfirmar = viewModel::confirmarCambioTipoDocumento,
            onDismiss = viewModel::cancelarCambioTipoDocumento
        )
    }

    // Modales de ajuste.
    DialogosAjustesCompra(state = state, viewModel = viewModel)

    // Filtro avanzado del listado (proveedor, fechas y orden).
    if (state.mostrarFiltroAvanzado) {
        // The dialog edits filtroDraft, not the applied filters. Only aplicarFiltro is expected to
        // move the draft into effect. Its callbacks are the same remembered instances held in
        // actions.
        CompraFiltroDialog(
            draft = state.filtroDraft,
            hoy = state.hoy,
            proveedores = state.proveedores,
            isCargandoProveedores = state.isCargandoProveedores,
            proveedoresError = state.proveedoresError,
            onUpdateDraft = actions.updateDraft,
            onSeleccionarProveedor = actions.seleccionarProveedor,
            onReintentarProveedores = actions.reintentarProveedores,
            onAplicar = actions.aplicarFiltro,
            onLimpiar = actions.limpiarFiltros,
            onDismiss = actions.cerrarFiltro,
        )
    }

    // Composed on every pass, unlike the flag-guarded dialogs above. What it draws depends on the
    // view model's dialogState.
    DialogResponseBackend(
        dialogState = viewModel.dialogState,
        onClose = viewModel::cerrarDialogo
    )

    // Carga inicial, una vez por viewModel.
    LaunchedEffect(viewModel) {
        // Keyed on the view model, so it runs again only for a new view model instance or when
        // this function re-enters composition, for example after the product sheet closes.
        viewModel.cargarSiEsNecesario()
    }

    // Una colección por viewModel; se cancela al desmontar.
    // rememberUpdatedState evita reiniciar el LaunchedEffect cuando el callback de
    // guardado se recompone (no forma parte del key).
    val guardarArchivoState = rememberUpdatedState(guardarArchivo)
    // collect suspends for the life of the effect. The collector receives the State holder, not
    // its current value, so it can read the latest guardarArchivo when each file arrives without
    // restarting the collection.
    LaunchedEffect(viewModel) {
        viewModel.archivoExportado.collect(GuardarArchivoCollector(viewModel, guardarArchivoState))
    }
}

// Displays the purchase-adjustment dialogs (line blocked, registration, draft,
// attached note and cancellation) according to the current UI state.
@Composable
private fun DialogosAjustesCompra(state: CompraUiState, viewModel: CompraViewModel) {
    // This dialog is checked before the early return below. It can appear even when no purchase
    // detail is loaded.
    state.lineaBloqueadaPorAjuste?.let { aviso ->
        LineaUsadaPorAjusteDialog(aviso, viewModel::cerrarLineaBloqueadaPorAjuste)
    }
    // Sin el detalle de la compra seleccionada no se muestra ningún otro diálogo.
    val compra = state.detalle?.takeIf { d -> d.id == state.selectedId } ?: return

    // Registrar un ajuste directo sobre la compra seleccionada.
    state.registrarAjuste?.let { registrar ->
        val form = remember(compra) { compra.formParaAjuste() }
        // Reaching this point requires detalle.id to equal selectedId; a detail left over from an
        // earlier selection shows none of these dialogs. In the context, conProductos needs lines
        // and an estadoStock other than "NO_APLICA". A null requiereNotaCredito counts as
        // requiring a note. When opened from a payment, the refund and cap are off. Otherwise the
        // cap is total minus montoAjustes through aCentavos, e.g. 100.00 − 30.00 = 70.00. Refund
        // sources keep only active ones that allow income. The keyless remember keeps one blank
        // ajuste while the dialog stays composed.
        AjusteProveedorDialog(
            ctx = AjusteEditorContexto(
                form = form,
                esEdicion = false,
                conProductos = compra.lineas.isNotEmpty() && compra.estadoStock != "NO_APLICA",
                requiereNota = compra.requiereNotaCredito != false,
                compraAplicada = true,
                permitirReintegro = !registrar.enPago,
                topeAjusteCents = if (registrar.enPago) null else compra.total.minus(compra.montoAjustes).aCentavos(),
                fuentesReintegro = state.fuentesSelectorItems.filter { it.activa && it.permiteIngresos }.map { it.id to it.nombre },
                guardando = registrar.isSubmitting,
                error = registrar.error,
                sugerirMonto = viewModel::montoSugeridoAjusteCents,
            ),
            ajuste = remember { AjusteProveedorForm(1L) },
            onCancelar = viewModel::cerrarRegistrarAjuste,
            onGuardar = viewModel::registrarAjuste,
        )
    }
    // Reusa el mismo editor sobre el formulario del borrador.
    state.ajusteBorrador?.let { diag ->
        val ajusteForm = remember(compra) { compra.toFormState() }
        // Edits the draft against a form rebuilt from the purchase and remembered per purchase.
        // esEdicion is true when the draft's uid is already among the form's adjustments. The note
        // requirement comes from that form. No cap or refund sources are passed here. onQuitar
        // closes over the draft's uid.
        AjusteProveedorDialog(
            ctx = AjusteEditorContexto(
                form = ajusteForm,
                esEdicion = ajusteForm.ajustesForm.any { it.uid == diag.ajuste.uid },
                conProductos = compra.lineas.isNotEmpty() && compra.estadoStock != "NO_APLICA",
                requiereNota = ajusteForm.pideNotaCredito,
                guardando = diag.isSubmitting,
                error = diag.error,
                sugerirMonto = viewModel::montoSugeridoAjusteCents,
            ),
            ajuste = diag.ajuste,
            onCancelar = viewModel::cerrarAjusteBorrador,
            onGuardar = viewModel::guardarAjusteBorrador,
            onQuitar = { viewModel.quitarAjusteBorrador(diag.ajuste.uid) },
        )
    }
    // A null ajustes list becomes empty. If no adjustment matches ajusteId, the note dialog is
    // skipped while notaAjuste stays set.
    state.notaAjuste?.let { diag ->
        val ajuste = compra.ajustes.orEmpty().firstOrNull { a -> a.id == diag.ajusteId }
        if (ajuste != null) {
            AdjuntarNotaAjusteDialog(
                ajuste = ajuste,
                hoy = state.hoy,
                isSubmitting = diag.isSubmitting,
                error = diag.error,
                onGuardar = viewModel::guardarNotaAjuste,
                onCerrar = viewModel::cerrarNotaAjuste,
            )
        }
    }
    // Needs only its own dialog state. It still sits after the early return, so it also requires a
    // detail matching the selection.
    state.anularAjuste?.let { diag ->
        AnularAjusteDialog(
            state = diag,
            onMotivoChange = viewModel::updateMotivoAnularAjuste,
            onConfirmar = viewModel::confirmarAnularAjuste,
            onCerrar = viewModel::cerrarAnularAjuste,
        )
    }
}

/**
 * Lays out the screen without holding state of its own. It returns a restricted-access view when
 * permission is denied. Otherwise it draws the header, then either the panel alone in a card
 * (CREAR, DESGLOSE) or the list with an optional side panel.
 */
@Composable
fun ComprasContent(
    state: CompraUiState,
    actions: ComprasActions,
    puedeExportar: Boolean,
    puedeRegistrar: Boolean,
    panel: @Composable (Modifier) -> Unit,
) {
    // True for every panel mode other than NONE. ComprasPanels uses it to decide whether to draw
    // the side panel.
    val abierto = state.panelMode != CompraPanelMode.NONE

    // Checked before the Column, so neither header nor list is composed when access is denied.
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            iconTint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            description = "No tienes el permiso necesario para ver las compras.",
            modifier = Modifier.fillMaxSize()
        )
        return
    }

    // CREAR y DESGLOSE ocupan todo el ancho y deshabilitan el encabezado.
    val panelCompleto = state.panelMode == CompraPanelMode.CREAR ||
            state.panelMode == CompraPanelMode.DESGLOSE

    // There is no top padding. The top spacing comes from Header's own vertical padding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header stays composed in both layouts, so its local menu state survives switching into
        // and out of full-panel mode. It is only disabled while a full panel is open.
        Header(
            state = state,
            actions = actions,
            puedeExportar = puedeExportar,
            puedeRegistrar = puedeRegistrar,
            habilitado = !panelCompleto,
        )
        // In full-panel mode the list, filter chips and export banner are not composed at all. The
        // panel gets the whole card below the header.
        if (panelCompleto) {
            AppElevatedCard(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The card's ColumnScope is passed in, and the panel is drawn with fillMaxSize
                // inside it.
                ComprasContentPanelSlot(panel, this)
            }
        } else {
            // Aviso inline de exportación.
            state.exportAviso?.let { aviso ->
                when (aviso) {
                    is AvisoArchivo.Listo -> AppAvisoBanner(
                        exito = true,
                        mensaje = aviso.nombre,
                        onCerrar = actions.cerrarAvisoExportacion,
                        titulo = "Archivo listo",
                    )
                    is AvisoArchivo.Error -> AppAvisoBanner(
                        exito = false,
                        mensaje = aviso.mensaje,
                        onCerrar = actions.cerrarAvisoExportacion,
                    )
                }
                // Inside let, so the gap is added only when a banner is shown.
                Spacer(Modifier.height(Dimens.spaceMedium))
            }

            // BoxWithConstraints exposes maxWidth, which ComprasPanels needs to size the side
            // panel.
            BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
                ComprasPanels(abierto, state, actions, puedeRegistrar, panel)
            }
        }
    }
}

// Cabecera: título, búsqueda, filtro, exportar, tamaño de página, recargar y "Nueva compra".
@Composable
private fun Header(
    state: CompraUiState,
    actions: ComprasActions,
    puedeExportar: Boolean,
    puedeRegistrar: Boolean,
    habilitado: Boolean = true,
) {
    // Also used for the search field's icons.
    val colors = AppTheme.colorScheme
    // Menú de exportación del header.
    val (menuExportar, setMenuExportar) = remember { mutableStateOf(false) }
    // Open flags for the two dropdowns, remembered locally and destructured into value and setter.
    // They reset only if Header leaves composition.
    val (menuPagina, setMenuPagina) = remember { mutableStateOf(false) }
    // This single flag gates both the search field and the filter button. When false, neither is
    // shown.
    val hayFiltros = state.filtrosAplican
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        // Fila de título y acciones; "Nueva compra" es la última, a la derecha.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the title take the leftover width, which pushes every control to the
            // right edge. The text is one line and ellipsized when space runs short.
            AppText(
                text = "Compras",
                modifier = Modifier.weight(1f),
                color = colors.onSurface,
                fontWeight = FontWeight.Bold,
                style = AppTheme.typography.headlineMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Búsqueda (serie o nro documento) → filtro → exportar → página → recargar → "Nueva compra".
            if (hayFiltros) {
                // Typing only calls updateBusqueda; buscar runs from the keyboard search action.
                // The clear button appears when enabled and either text is non-empty. For example,
                // busqueda "" with busquedaAplicada "F001" still shows it, so an applied search
                // can be cleared after the field was emptied.
                AppTextField(
                    value = state.busqueda,
                    onValueChange = actions.updateBusqueda,
                    modifier = Modifier.width(Dimens.ventasSearchWidth),
                    placeholder = "Buscar por serie o número de documento",
                    leadingIcon = {
                        Icon(
                            imageVector = AppIcons.search,
                            contentDescription = null,
                            tint = colors.onSurfaceVariant,
                        )
                    },
                    trailingIcon = if (habilitado && (state.busqueda.isNotEmpty() || state.busquedaAplicada.isNotEmpty())) {
                        {
                            // Same action as the field's onLimpiar, so both clearing paths behave
                            // alike.
                            IconButton(onClick = actions.limpiarBusqueda) {
                                Icon(
                                    imageVector = AppIcons.close,
                                    contentDescription = "Limpiar búsqueda",
                                    tint = colors.onSurfaceVariant,
                                )
                            }
                        }
                    } else null,
                    enabled = habilitado,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { actions.buscar() }),
                    onLimpiar = actions.limpiarBusqueda,
                )
            }
            // Filtro avanzado.
            if (hayFiltros) {
                // Shown as selected while hayFiltroAvanzado() is true, so an applied advanced
                // filter stays visible even with the dialog closed.
                AppToolbarButton(
                    icon = AppIcons.filterList,
                    description = "Filtro",
                    onClick = actions.abrirFiltro,
                    selected = state.hayFiltroAvanzado(),
                    enabled = habilitado,
                )
            }
            // Exportar: menú con los formatos Excel y PDF.
            if (puedeExportar) {
                // The Box anchors the dropdown to the export button.
                Box(contentAlignment = Alignment.TopStart) {
                    // Disabled while isExportando, so this button cannot start a second export
                    // during one. The remembered onClick has no key; the setter it captures writes
                    // the same remembered state object on every composition.
                    AppToolbarButton(
                        icon = AppIcons.fileDownload,
                        description = "Exportar",
                        onClick = remember { { setMenuExportar(true) } },
                        trailingChevron = true,
                        enabled = habilitado && !state.isExportando,
                    )
                    // Both options are remembered per actions instance and pass a fixed
                    // ExportFormato to the export action.
                    AppDropdownMenu(
                        expanded = menuExportar,
                        onDismiss = remember { { setMenuExportar(false) } },
                        options = listOf(
                            AppMenuOption(
                                "Excel",
                                remember(actions) { { actions.exportar(ExportFormato.EXCEL) } }),
                            AppMenuOption(
                                "PDF",
                                remember(actions) { { actions.exportar(ExportFormato.PDF) } }),
                        ),
                    )
                }
            }
            // Cantidad por página: menú desplegable con tooltip.
            Box(contentAlignment = Alignment.TopStart) {
                // Shows the current pageSize next to a chevron. Clicking only opens the menu
                // below.
                AppTooltip(text = "Seleccionar cantidad por página") {
                    AppIconButton(
                        onClick = remember { { setMenuPagina(true) } },
                        modifier = Modifier.padding(vertical = Dimens.spaceTiny),
                        enabled = habilitado,
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        ) {
                            AppText(
                                text = state.pageSize.toString(),
                                color = AppTheme.colorScheme.onSurface,
                                style = AppTheme.typography.bodyMedium,
                            )
                            Icon(
                                imageVector = AppIcons.expandMore,
                                contentDescription = null,
                                tint = AppTheme.colorScheme.onSurface,
                            )
                        }
                    }
                }
                // remember runs once per entry inside map. TAMANOS_PAGINA must keep the same count
                // and order between compositions so each cached lambda stays paired with its size.
                // The entry equal to pageSize is marked selected.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismiss = remember { { setMenuPagina(false) } },
                    options = TAMANOS_PAGINA.map { n ->
                        AppMenuOption(
                            label = n.toString(),
                            onClick = remember(actions, n) { { actions.cambiarPageSize(n) } },
                            selected = state.pageSize == n,
                        )
                    },
                )
            }
            // Disabled while isLoading, and also while a full panel has the header disabled.
            AppToolbarButton(
                icon = AppIcons.refresh,
                description = "Recargar",
                onClick = actions.refresh,
                enabled = habilitado && !state.isLoading,
            )
            // Without permission a blocked variant is drawn. It still receives nuevaCompra as
            // onBloqueado, so a click on it is still routed to the view model.
            if (puedeRegistrar) {
                AppButton(
                    onClick = actions.nuevaCompra,
                    enabled = habilitado,
                ) {
                    Icon(imageVector = AppIcons.add, contentDescription = null)
                    AppText(text = "Nueva compra")
                }
            } else AccionBloqueadaBoton(
                texto = "Nueva compra",
                iconoAccion = AppIcons.add,
                onBloqueado = actions.nuevaCompra,
            )
        }
    }
}

/**
 * Draws one chip per active filter, or nothing when there are none. Each pair is destructured into
 * the field key and its label. Clicking a chip calls quitarFiltro with that chip's own key.
 */
@Composable
private fun FiltrosActivos(
    state: CompraUiState,
    actions: ComprasActions,
) {
    val chips = state.chipsFiltrosActivos()
    if (chips.isEmpty()) return
    val cs = AppTheme.colorScheme
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) { chips.forEach { (campo, texto) ->
        AppFilterChip(selected = true, onClick = { actions.quitarFiltro(campo) }, label = { AppText("$texto  ✕", color = cs.primary) })
    } }
}

/**
 * An extension on ColumnScope because the table box uses weight(1f). Tabs and filter chips are
 * always drawn. Below them the when picks exactly one body: error, loading skeleton, empty state
 * or table.
 */
@Composable
private fun ColumnScope.Listado(state: CompraUiState, actions: ComprasActions, puedeRegistrar: Boolean) {
    AppTabRow(
        CompraFiltroTab.entries,
        state.filtroActivo,
        remember { { it: CompraFiltroTab -> it.label } },
        onSelect = actions.cambiarTab,
        paddingPestanas = PaddingValues(horizontal = Dimens.spaceMedium),
    )
    FiltrosActivos(state, actions)
    // Error SOBRE datos previos: aviso inline + datos conservados.
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            mensaje = state.error,
            onReintentar = actions.refresh,
            isLoading = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }
    when {
        // Error de carga (todavía no hay datos vistos): error a pantalla completa.
        !state.cargado && state.error != null -> ErrorStateView(
            description = state.error,
            onRefresh = actions.refresh,
            modifier = Modifier.fillMaxSize(),
        )

        // The skeleton has pageSize rows, and its columns follow whether the side panel is open.
        // This matches the compact table drawn later.
        !state.cargado -> ShimmerTabla(
            filasMaximas = state.pageSize,
            columnas = columnasShimmerCompra(state.panelMode != CompraPanelMode.NONE),
            modifier = Modifier.fillMaxSize(),
        )

        // hayRecorte comes from hayAlgunFiltro(), not from the chips list. The label and click
        // when-blocks test the same conditions in the same order, so the button text and action
        // always match. For example, TODAS with no filters but no register permission shows no
        // button.
        state.page.content.isEmpty() -> {
            val hayRecorte = state.hayAlgunFiltro()
            val ofrecerCrear = state.filtroActivo == CompraFiltroTab.TODAS && !hayRecorte && puedeRegistrar
            EmptyStateView(
                icon = AppIcons.shoppingCart,
                title = state.emptyTitle(),
                description = state.emptyDescription(),
                // Con filtros activos el CTA es "Quitar filtros"; "Nueva compra" solo
                // sin filtros, en la pestaña TODAS y con permiso de registro.
                primaryButtonText = when {
                    hayRecorte -> "Quitar filtros"
                    ofrecerCrear -> "Nueva compra"
                    else -> null
                },
                onPrimaryClick = when {
                    hayRecorte -> actions.limpiarFiltros
                    ofrecerCrear -> actions.nuevaCompra
                    else -> null
                },
                modifier = Modifier.fillMaxSize(),
            )
        }

        else -> {
            // The table stays composed while isLoading is passed to RecargaListaBox, so a reload
            // does not fall back to the skeleton. The table is compact while any panel is open,
            // and a row click opens the purchase by id.
            RecargaListaBox(state.isLoading, modifier = Modifier.weight(1f)) {
                ComprasTabla(
                    items = state.page.content,
                    selectedId = state.selectedId,
                    compacta = state.panelMode != CompraPanelMode.NONE,
                    onItemClick = { c -> actions.abrirCompra(c.id) },
                )
            }
            // Range text and pagination share one row. Pagination takes the remaining width
            // through weight(1f).
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    text = state.page.textoRango("compras"),
                    style = AppTheme.typography.labelMedium,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
                // Page number and total pages are passed through from the page object unchanged.
                // Each page change goes to cargarPagina.
                AppPagination(
                    page = state.page.number,
                    totalPages = state.page.totalPages,
                    loading = state.isLoading,
                    onPage = actions.cargarPagina,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// The body that picks which purchase panel to draw, and a small slot for the content card.
@Composable
private fun ComprasContentPanelSlot(panel: @Composable (Modifier) -> Unit, scope: ColumnScope) {
    // The panel always gets fillMaxSize here, so in CREAR and DESGLOSE it fills the card under the
    // header.
    panel(Modifier.fillMaxSize())
}

/**
 * Picks the panel from the current state. It reads the State holders' values itself, so this scope
 * recomposes with uiState independently of its caller.
 */
@Suppress("LongMethod")
@Composable
private fun ComprasScreenBody(
    stateDelegate: State<CompraUiState>,
    nivelDelegate: State<NivelInventario>,
    modifier: Modifier,
    permisos: PermisosAccionesCompra,
    acciones: AccionesCompraCallbacks,
    lineasCallbacks: CompraLineasCallbacks,
    lineasItemsCallbacks: CompraItemsCallbacks,
    pagosCallbacks: CompraPagosCallbacks,
    formCallbacks: CompraFormCallbacks,
    revisionCallbacks: CompraRevisionCallbacks,
    itemsCallbacks: CompraItemsCallbacks,
    selectorProducto: (@Composable (Modifier) -> Unit)?,
    capturaItems: Boolean,
    viewModel: CompraViewModel,
    fichaProducto: (@Composable (Long, () -> Unit) -> Unit)?
) {
    @Suppress("NAME_SHADOWING")
    val state = stateDelegate.value
    @Suppress("NAME_SHADOWING")
    val nivelInventario = nivelDelegate.value
    // Order matters: enFormulario is tested before panelMode, so an open form wins over any mode.
    // The final else draws the purchase detail for every remaining mode.
    when {
        // The only panel that receives capturaItems, which is true only in CREAR mode.
        state.enFormulario -> CompraFormPanel(
            state = state,
            nivelInventario = nivelInventario,
            callbacks = formCallbacks,
            modifier = modifier,
            capturaItems = capturaItems,
            itemsCallbacks = itemsCallbacks,
            selectorProducto = selectorProducto,
            revisionCallbacks = revisionCallbacks
        )
        // Permissions here are read directly from the view model, not from the permisos bundle.
        state.panelMode == CompraPanelMode.PAGOS -> CompraPagosPanel(
            state = state,
            puedePagar = viewModel.puedePagar,
            puedeAnular = viewModel.puedeAnular,
            callbacks = pagosCallbacks,
            modifier = modifier,
            puedeEditar = viewModel.puedeEditar
        )
        // Uses lineasItemsCallbacks, so adding a line from this panel goes through
        // intentarAgregarLinea instead of the create-form path.
        state.panelMode == CompraPanelMode.LINEAS -> CompraLineasPanel(
            state = state,
            nivel = nivelInventario,
            puedeEditar = viewModel.puedeEditar,
            callbacks = lineasCallbacks,
            items = lineasItemsCallbacks,
            modifier = modifier,
            selectorProducto = selectorProducto,
            revisionCallbacks = revisionCallbacks
        )
        // Completion and close are remembered method references keyed on the view model. The
        // form's item callbacks are reused here.
        state.panelMode == CompraPanelMode.DESGLOSE -> CompraDesglosePanel(
            state = state,
            items = itemsCallbacks,
            onCompletar = remember(viewModel) { viewModel::completarDesglose },
            onCerrar = remember(viewModel) { viewModel::cerrarDesglose },
            modifier = modifier,
            selectorProducto = selectorProducto,
            revisionCallbacks = revisionCallbacks
        )
        else -> CompraDetalleContent(
            state = state,
            nivelInventario = nivelInventario,
            callbacks = CompraDetalleCallbacks(
                onCerrar = remember(viewModel) { viewModel::cerrarPanel },
                onRecargar = remember(viewModel) { viewModel::refreshDetalle },
                onTab = remember(viewModel) { viewModel::setDetalleTab },
                onVerProducto = if (fichaProducto != null) remember(viewModel) { viewModel::verProducto } else null,
                puedeVerProducto = viewModel.puedeVerProducto,
                acciones = acciones,
                revision = revisionCallbacks
            ),
            modifier = modifier,
            permisos = permisos
        )
    }
}

// Content of the BoxWithConstraints in ComprasContent: the elevated card that holds the
// purchase list, with the side panel placed beside it while it is open.
@Composable
private fun BoxWithConstraintsScope.ComprasPanels(
    abierto: Boolean,
    state: CompraUiState,
    actions: ComprasActions,
    puedeRegistrar: Boolean,
    panel: @Composable (Modifier) -> Unit,
) {
    // The panel takes 45% of the available width, kept within the detail width bounds.
    val anchoPanel = (maxWidth * 0.45f)
        .coerceIn(Dimens.VentasDetalleMinWidth, Dimens.VentasDetalleMaxWidth)
    // The list card takes the width left after the panel. For example, with 1000.dp available the
    // raw panel width is 450.dp, then clamped to VentasDetalleMinWidth..VentasDetalleMaxWidth.
    Row(
        Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
    ) {
        AppElevatedCard(Modifier.weight(1f).fillMaxHeight()) {
            Column(Modifier.fillMaxSize()) {
                Listado(state, actions, puedeRegistrar)
            }
        }
        // When no panel is open, the list card fills the whole row.
        if (abierto) {
            panel(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}

/**
 * Draws the search icon with no content description, tinted onSurfaceVariant from the given
 * scheme.
 */
@Composable
private fun headerSearchIcon(cs: ColorScheme) {
    AppIcon(icon = AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
}

/**
 * A clear button that calls limpiarBusqueda, tinted from the given color scheme.
 */
@Composable
private fun headerClearButton(actions: ComprasActions, cs: ColorScheme) {
    AppIconButton(onClick = actions.limpiarBusqueda) {
        AppIcon(icon = AppIcons.close, contentDescription = "Quitar búsqueda", tint = cs.onSurfaceVariant)
    }
}

/**
 * Takes the scope a KeyboardActions handler receives and forwards to actions.buscar.
 */
private fun headerBuscarAction(actions: ComprasActions, keyboardScope: KeyboardActionScope) {
    actions.buscar()
}

/**
 * The keyless remembered lambda captures the MutableState passed on first composition. The caller
 * must pass the same state object across recompositions for clicks to open the right menu. The
 * label shows the current pageSize.
 */
@Composable
private fun headerMenuPaginaButton(
    state: CompraUiState,
    habilitado: Boolean,
    menuPagina: MutableState<Boolean>,
) {
    AppToolbarButton(
        onClick = remember { { menuPagina.value = true } },
        description = "Seleccionar cantidad por página",
        label = state.pageSize.toString(),
        trailingChevron = true,
        enabled = habilitado,
    )
}

// Product picker for the purchase line form; the selected id follows whichever product slot (A or B) is being picked.
@Composable
private fun ProductoSelectorContent(
    state: CompraUiState,
    viewModel: CompraViewModel,
    modifier: Modifier
) {
    // Both product slots share one picker: when selectorProductoParaB is set the highlighted id is
    // slot B's, otherwise slot A's. The callbacks are remembered per view model so recompositions
    // keep the same instances.
    ProductoSelectorCompra(
        items = state.productosSelectorItems,
        query = state.selectorProductoQuery,
        onQueryChange = remember(viewModel) { viewModel::buscarProducto },
        onSelect = remember(viewModel) { viewModel::seleccionarProducto },
        onDismiss = remember(viewModel) { viewModel::cerrarSelectorProducto },
        selectedId = if (state.selectorProductoParaB) state.lineaForm.productoIdB else state.lineaForm.productoId,
        isLoading = state.selectorProductoLoading,
        onRefresh = remember(viewModel) { viewModel::reintentarSelectorProducto },
        syncActualizado = state.selectorProductoSyncActualizado,
        syncCount = state.selectorProductoSyncCount,
        modifier = modifier
    )
}
