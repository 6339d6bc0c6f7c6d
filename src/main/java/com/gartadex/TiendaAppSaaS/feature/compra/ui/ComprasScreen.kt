package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.proveedor.ui.ProveedorSelectorDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

@Composable
fun ComprasScreen(
    viewModel: CompraViewModel,
    guardarArchivo: suspend (ArchivoCompras) -> Boolean,
    fichaProducto: (@Composable (productoId: Long, onBack: () -> Unit) -> Unit)? = null
) {
    // Every uiState emission recomposes this screen. That includes rebuilding permisos and the
    // slot lambdas, which are not remembered.
    val state by viewModel.uiState.collectAsState()
    // Si hay una ficha de producto activa y se provee el composable, se
    // sustituye todo el contenido por la ficha.
    val fichaId = state.productoFichaId
    // While a ficha is shown, this early return keeps everything below out of composition. The
    // dialogs disappear, and both LaunchedEffects are cancelled and start again once the ficha
    // closes, so cargarSiEsNecesario and the archivoExportado collection run anew. If
    // fichaProducto is null, an id in productoFichaId is ignored and the list is drawn instead.
    if (fichaId != null && fichaProducto != null) {
        fichaProducto(fichaId, viewModel::cerrarFichaProducto)
        return
    }
    // Collected only when no ficha is shown, since the return above skips this line.
    val nivelInventario by viewModel.nivelInventario.collectAsState()
    // Keyed on viewModel, so the holder keeps its identity across recompositions and children
    // receiving it don't see a new object each time. A different viewModel builds a fresh holder
    // bound to it.
    val actions = remember(viewModel) {
        ComprasActions(
            onBusquedaChange = viewModel::updateBusqueda,
            onBuscar = viewModel::buscar,
            onLimpiarBusqueda = viewModel::limpiarBusqueda,
            onCambiarFiltro = viewModel::cambiarFiltro,
            onAbrirFiltroAvanzado = viewModel::abrirFiltroAvanzado,
            onCerrarFiltroAvanzado = viewModel::cerrarFiltroAvanzado,
            onActualizarFiltroAvanzado = viewModel::updateFiltroDraft,
            onSeleccionarProveedorFiltro = viewModel::seleccionarProveedorEnFiltro,
            onCargarProveedoresFiltro = viewModel::cargarProveedores,
            onAplicarFiltrosAvanzados = viewModel::aplicarFiltroAvanzado,
            onLimpiarFiltrosAvanzados = viewModel::limpiarFiltrosAvanzados,
            onQuitarFiltroActivo = viewModel::quitarFiltro,
            onCargarPagina = viewModel::cargarPagina,
            onCambiarTamanoPagina = viewModel::cambiarPageSize,
            onRefresh = viewModel::refresh,
            onSeleccionar = viewModel::seleccionar,
            onRefreshDetalle = viewModel::refreshDetalle,
            onCerrarPanel = viewModel::cerrarPanel,
            onExportar = viewModel::exportar,
            onCerrarAvisoExportacion = viewModel::cerrarAvisoExportacion,
            onCrear = viewModel::abrirCrear,
            onCancelarFormulario = viewModel::cancelarFormulario,
            onCerrarSelectorProducto = viewModel::cerrarSelectorProducto,
            onCerrarPagos = viewModel::cerrarPagos,
            onCerrarLineas = viewModel::cerrarLineas,
            onCerrarDesgloseProducto = viewModel::cerrarDesglose,
            onCerrarAjusteForm = viewModel::cerrarAjusteForm
        )
    }
    // Same rule as actions: one instance per viewModel, rebuilt only when the viewModel changes.
    val accionesCompra = remember(viewModel) {
        AccionesCompraCallbacks(
            onPedirEditar = viewModel::pedirEditar,
            onAbrirAplicar = viewModel::abrirAplicar,
            onAbrirAplicarStock = viewModel::abrirAplicarStock,
            onAbrirAplicarCostos = viewModel::abrirAplicarCostos,
            onAbrirAnular = viewModel::abrirAnular,
            onAbrirDescartar = viewModel::abrirDescartar,
            onAbrirPagos = viewModel::abrirPagos,
            onAbrirLineas = viewModel::abrirLineas,
            onAbrirDesglose = viewModel::abrirDesglose,
            onAbrirAjusteDetalle = viewModel::abrirAjusteDetalle,
            onAbrirAjusteBorrador = viewModel::abrirAjusteBorrador,
            onQuitarAjusteBorrador = viewModel::quitarAjusteBorrador,
            onAbrirAnularAjuste = viewModel::abrirAnularAjuste,
            onAbrirNotaAjuste = viewModel::abrirNotaAjuste,
            onAvisarSinPermiso = viewModel::avisarSinPermiso,
            onConfirmarEditar = viewModel::abrirEditar,
            onCerrarConfirmarEditar = viewModel::cerrarConfirmarEditar,
            onConfirmarAplicar = viewModel::confirmarAplicar,
            onCerrarAplicar = viewModel::cerrarAplicar,
            onToggleRevisoItems = viewModel::toggleRevisoItemsAlAplicar,
            onToggleCambiarBodega = viewModel::toggleCambiarBodegaStock,
            onSeleccionarBodega = viewModel::seleccionarBodegaStock,
            onConfirmarAplicarStock = viewModel::confirmarAplicarStock,
            onCerrarAplicarStock = viewModel::cerrarAplicarStock,
            onConfirmarAplicarCostos = viewModel::confirmarAplicarCostos,
            onCerrarAplicarCostos = viewModel::cerrarAplicarCostos,
            onActualizarMotivoAnular = viewModel::updateMotivoAnular,
            onSeleccionarFuenteDevolucion = viewModel::seleccionarFuenteDevolucion,
            onConfirmarAnular = viewModel::confirmarAnular,
            onCerrarAnular = viewModel::cerrarAnular,
            onConfirmarDescartar = viewModel::confirmarDescartar,
            onCerrarDescartar = viewModel::cerrarDescartar
        )
    }
    // This is not remembered. It is rebuilt on every recomposition, so it picks up the permission
    // values the viewModel exposes at that moment.
    val permisos = PermisosAccionesCompra(
        puedeAccionar = false,
        puedeEditar = viewModel.puedeEditar,
        puedeAplicar = viewModel.puedeAplicar,
        puedeRevisarStock = viewModel.puedeAplicarStock,
        puedeAnular = viewModel.puedeAnular,
        puedeRegistrarPago = viewModel.puedePagar,
        capturaItemsDisponible = viewModel.capturaItemsDisponible
    )
    val pagosCallbacks = remember(viewModel) {
        CompraPagosCallbacks(
            onCerrarPagos = viewModel::cerrarPagos,
            onCambiarTipoPago = viewModel::cambiarTipoPago,
            onActualizarPagoForm = viewModel::updatePagoForm,
            onAgregarFuentePago = viewModel::agregarFuentePago,
            onQuitarFuentePago = viewModel::quitarFuentePago,
            onActualizarFuentePago = viewModel::actualizarFuentePago,
            onAbrirSelectorFuentePago = viewModel::abrirSelectorFuentePago,
            onPedirRegistrarPago = viewModel::intentarRegistrarPago,
            onConfirmarRegistrarPago = viewModel::confirmarRegistrarPago,
            onCerrarConfirmarPago = viewModel::cerrarConfirmarPago,
            onAbrirAnularPago = viewModel::abrirAnularPago,
            onActualizarMotivoAnularPago = viewModel::updateMotivoAnularPago,
            onConfirmarAnularPago = viewModel::confirmarAnularPago,
            onCerrarAnularPago = viewModel::cerrarAnularPago,
            onSolicitarAjustePago = viewModel::abrirAjustePago
        )
    }
    val formCallbacks = remember(viewModel) {
        CompraFormCallbacks(
            onUpdateForm = viewModel::updateForm,
            onGuardar = viewModel::intentarGuardar,
            onCancelar = viewModel::cancelarFormulario,
            onAbrirSelectorProveedor = viewModel::abrirSelectorProveedor,
            onQuitarProveedor = viewModel::quitarProveedorEnForm,
            onAgregarFuenteIntencion = viewModel::agregarFuenteIntencion,
            onQuitarFuenteIntencion = viewModel::eliminarFuenteIntencion,
            onAbrirSelectorFuente = viewModel::abrirSelectorFuente,
            onUpdateFuenteIntencion = viewModel::updateFuenteIntencion,
            onSetFormTab = viewModel::setFormTab,
            onAgregarAjusteForm = viewModel::abrirAjusteForm,
            onQuitarAjusteForm = viewModel::quitarAjusteForm,
            onGuardarAjusteForm = viewModel::guardarAjusteForm,
            onCerrarAjusteForm = viewModel::cerrarAjusteForm,
            onActualizarBorradorAjuste = viewModel::actualizarBorradorAjuste,
            onSugerirMontoAjuste = viewModel::montoSugeridoAjusteCents
        )
    }
    val itemsCallbacks = remember(viewModel) {
        CompraItemsCallbacks(
            onLineaFormChange = viewModel::updateLineaForm,
            onAbrirSelectorProducto = { viewModel.abrirSelectorProducto() },
            onQuitarProductoDraft = viewModel::quitarProductoEnLinea,
            onSeleccionarPresentacion = viewModel::seleccionarPresentacionEnLinea,
            onQuitarPresentacion = viewModel::quitarPresentacionEnLinea,
            onSeleccionarPresentacionBonif = viewModel::seleccionarPresentacionBonif,
            onAgregarLineaDraft = viewModel::agregarLineaAlFormCreacion,
            // Quitar una línea del carrito de creación.
            onEliminarLineaDraft = viewModel::eliminarLineaDelFormCreacion,
            onAbrirSelectorProductoB = viewModel::abrirSelectorProductoB,
            onQuitarProductoDraftB = viewModel::quitarProductoEnLineaB,
            onSeleccionarPresentacionB = viewModel::seleccionarPresentacionEnLineaB,
            onAgregarDraftGrupal = viewModel::agregarDraftGrupal,
            onEliminarDraftGrupal = viewModel::eliminarDraftGrupal
        )
    }
    // Mismos callbacks de ítems, pero agregar la línea va por intentarAgregarLinea.
    val lineasItemsCallbacks = remember(viewModel) {
        // This is built from the itemsCallbacks of the same composition, and both are keyed on
        // viewModel, so they stay in step. Only the add-line handler differs; every other item
        // callback is shared.
        itemsCallbacks.copy(onAgregarLineaDraft = viewModel::intentarAgregarLinea)
    }
    val lineasCallbacks = remember(viewModel) {
        CompraLineasCallbacks(
            onCerrar = viewModel::cerrarLineas,
            onAgregarLinea = viewModel::intentarAgregarLinea,
            onLimpiarFormLinea = viewModel::limpiarFilaLinea,
            onIniciarEdicion = viewModel::iniciarEditarLinea,
            onPedirEliminarLinea = viewModel::pedirEliminarLinea,
            onActualizarEdicion = viewModel::updateEditLineaForm,
            onGuardarEdicion = viewModel::intentarActualizarLinea,
            onCancelarEdicion = viewModel::cancelarEditarLinea,
            onConfirmarEliminarLinea = viewModel::confirmarEliminarLinea,
            onCerrarConfirmacionEliminar = viewModel::cerrarEliminarLinea
        )
    }
    val revisionCallbacks = remember(viewModel) {
        CompraRevisionCallbacks(
            onToggleRevisionItems = viewModel::toggleRevisionItems,
            onCorregirLineaForm = viewModel::corregirLineaForm,
            onCorregirLineaGuardada = viewModel::corregirLineaGuardada,
            onAplicarConDiferencia = viewModel::abrirAplicarConDiferencia
        )
    }
    // Selector de producto que se pasa como slot al contenido.
    val selectorProducto: @Composable (Modifier) -> Unit = { mod ->
        if (state.mostrarSelectorProducto) {
            ProductoSelectorModal(
                tiendaNombre = viewModel.nombreTiendaSelector,
                onProductoSeleccionado = viewModel::seleccionarProductoCarrito,
                onDismiss = viewModel::cerrarSelectorProducto,
                modifier = mod
            )
        }
    }
    // Item capture is offered only while the panel is in CREAR mode, and only when the inventory
    // level enables it and the viewModel reports it available. Any other panel mode yields false.
    val capturaItems = state.panelMode == CompraPanelMode.CREAR &&
        nivelInventario.capturaItemsEnCompra &&
        viewModel.capturaItemsDisponible
    ComprasContent(
        state = state,
        actions = actions,
        puedeExportar = viewModel.puedeExportar,
        puedeRegistrar = viewModel.puedeRegistrar,
        content = { mod ->
            CompraPanelListadoPanelSlot(
                state = state,
                puedeExportar = viewModel.puedeExportar,
                puedeRegistrar = viewModel.puedeRegistrar,
                formCallbacks = formCallbacks,
                capturaItems = capturaItems,
                itemsCallbacks = itemsCallbacks,
                selectorProducto = selectorProducto,
                revisionCallbacks = revisionCallbacks,
                progresoCreacion = viewModel.progresoCreacion,
                draftGrupalItems = viewModel.draftGrupalItems as List<CompraLineaItem>,
                rechequeoSaludTick = viewModel.rechequeoSaludTick,
                productosPorId = nivelInventario.productosPorId,
                onPrefetchProductos = viewModel::onPaginaComprasVisible,
                pagos = pagosCallbacks,
                lineas = lineasCallbacks,
                lineasPorProducto = state.lineasPorProducto,
                lineasPorProductoLoading = state.lineasPorProductoLoading,
                lineasItemsCallbacks = lineasItemsCallbacks,
                fichaProducto = fichaProducto,
                acciones = accionesCompra,
                permisos = permisos,
                nivelInventario = nivelInventario,
                modifier = mod
            )
        }
    )

    // Shown over the content only while the flag is set. The current form's proveedorId is passed
    // so the dialog can mark it as selected.
    if (state.mostrarSelectorProveedor) {
        ProveedorSelectorDialog(
            proveedores = state.proveedores,
            loading = state.cargandoProveedores,
            error = state.proveedoresError,
            selectedId = state.form.proveedorId,
            onBuscar = viewModel::cargarProveedores,
            onSeleccionar = viewModel::seleccionarProveedorEnForm,
            onDismiss = viewModel::cerrarSelectorProveedor
        )
    }

    if (state.mostrarSelectorFuente) {
        // If no intención matches the selector uid, selectedId is null and the dialog opens with
        // nothing preselected.
        val intencion = state.form.intencionFuentes.find { it.uid == state.fuenteSelectorItemUid }
        FuenteSelectorCompra(
            fuentes = state.fuentesSelectorItems,
            loading = state.selectorFuenteLoading,
            error = state.selectorFuenteError,
            selectedId = intencion?.fuenteDineroId,
            onRetry = viewModel::cargarFuentesSelector,
            onSeleccionar = viewModel::seleccionarFuenteEnIntencion,
            onDismiss = viewModel::cerrarSelectorFuente
        )
    }

    if (state.mostrarSelectorFuentePago) {
        // Same lookup for payment sources. An unmatched pagoFuenteUid leaves the dialog without a
        // preselected source.
        val linea = state.pagoForm.fuentes.find { it.uid == state.pagoFuenteUid }
        FuenteSelectorCompra(
            fuentes = state.fuentesSelectorItems,
            loading = state.selectorFuenteLoading,
            error = state.selectorFuenteError,
            selectedId = linea?.fuenteDineroId,
            onRetry = viewModel::cargarFuentesSelector,
            onSeleccionar = viewModel::seleccionarFuenteEnPago,
            onDismiss = viewModel::cerrarSelectorFuentePago
        )
    }

    // Confirmación de guardar con diferencia: deja guardar tal cual o volver
    // a revisar.
    if (state.confirmarGuardarDiferencia) {
        GuardarConDiferenciaDialog(
            state = state,
            onRevisar = viewModel::revisarDesdeConfirmacion,
            onGuardarDeTodosModos = viewModel::guardarConDiferencia,
            onDismiss = viewModel::cerrarConfirmarGuardarDiferencia
        )
    }

    // Confirmar el cambio de tipo de documento pendiente.
    if (state.confirmarCambioTipoPendiente) {
        ConfirmarCambioTipoDocumentoDialog(
            tipoDocumento = state.form.tipoDocumento,
            onConfirmar = viewModel::confirmarCambioTipoDocumento,
            onDismiss = viewModel::cancelarCambioTipoDocumento
        )
    }

    // Modales de ajuste.
    DialogosAjustesCompra(state = state, viewModel = viewModel)

    // This is driven entirely by viewModel.dialogState, and closing it is reported back through
    // cerrarDialogo.
    DialogResponseBackend(
        dialogState = viewModel.dialogState,
        onCerrarDialogo = viewModel::cerrarDialogo
    )

    // Carga inicial, una vez por viewModel.
    LaunchedEffect(viewModel) {
        // The viewModel method decides whether loading is needed. The effect runs on first
        // composition, again when viewModel changes, and again when the screen re-enters
        // composition after a ficha closes.
        viewModel.cargarSiEsNecesario()
    }

    // Una colección por viewModel; se cancela al desmontar.
    // rememberUpdatedState evita reiniciar el LaunchedEffect cuando el callback de
    // guardado se recompone (no forma parte del key).
    val guardarArchivoState = rememberUpdatedState(guardarArchivo)
    LaunchedEffect(viewModel) {
        // The collector receives the State holder rather than its value, so each export uses
        // whatever guardarArchivo was passed in the latest composition.
        viewModel.archivoExportado.collect(ArchivoExportadoCollector(viewModel, guardarArchivoState))
    }
}
