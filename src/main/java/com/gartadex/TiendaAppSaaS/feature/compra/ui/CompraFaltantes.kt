package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.proveedor.ui.ProveedorSelectorDialog
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDestructiveButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppKeyValueRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPrimaryButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

// Pantalla de compras escrita desde su llamada en DesktopNavHostKt.kt, sobre el CompraViewModel
// actual (ComprasScreen.kt y sus paneles son de otra versión del ViewModel y quedan fuera).

@Composable
fun ComprasScreen(
    viewModel: CompraViewModel,
    guardarArchivo: suspend (ArchivoCompras) -> Boolean,
    fichaProducto: (@Composable (productoId: Long, onBack: () -> Unit) -> Unit)? = null
) {
    val state by viewModel.uiState.collectAsState()
    val fichaId = state.productoFichaId
    if (fichaId != null && fichaProducto != null) {
        fichaProducto(fichaId, viewModel::cerrarFichaProducto)
        return
    }
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
    val guardarArchivoState = rememberUpdatedState(guardarArchivo)
    LaunchedEffect(viewModel) { viewModel.archivoExportado.collect(GuardarArchivoCollector(viewModel, guardarArchivoState)) }

    Column(Modifier.fillMaxSize().padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText("Compras", Modifier.weight(1f), style = AppTheme.typography.titleLarge)
            AppTextField(state.busqueda, viewModel::updateBusqueda, Modifier.width(280.dp), placeholder = "Buscar compras")
            AppTextActionButton("Buscar", viewModel::buscar)
            AppTextActionButton("Filtros", viewModel::abrirFiltroAvanzado)
            if (viewModel.puedeExportar) AppTextActionButton("Exportar", { viewModel.exportar(ExportFormato.entries.first()) })
            if (viewModel.puedeRegistrar) AppPrimaryButton("Nueva compra", viewModel::abrirCrear)
        }
        state.exportAviso?.let { aviso ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(if (aviso is AvisoArchivo.Error) aviso.mensaje else "Archivo listo", Modifier.weight(1f))
                AppTextActionButton("Cerrar", viewModel::cerrarAvisoExportacion)
            }
        }
        AppTabRow(opciones = CompraFiltroTab.entries, seleccionada = state.filtroActivo, label = { it.label }, onSelect = viewModel::cambiarFiltro)
        state.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
        Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            Column(Modifier.weight(1f).fillMaxHeight()) {
                ComprasTabla(
                    items = state.page.content,
                    selectedId = state.selectedId,
                    compacta = state.panelMode != CompraPanelMode.NONE,
                    onItemClick = { viewModel.seleccionar(it.id) },
                    modifier = Modifier.weight(1f),
                )
                AppPagination(page = state.page.number, totalPages = state.page.totalPages, loading = state.isLoading, onPage = viewModel::cargarPagina)
            }
            val panel = Modifier.width(460.dp).fillMaxHeight()
            when (state.panelMode) {
                CompraPanelMode.NONE -> Unit
                CompraPanelMode.CREAR, CompraPanelMode.EDITAR -> CompraFormPanel(state, viewModel, panel)
                CompraPanelMode.PAGOS -> CompraPagosPanel(state, viewModel, panel)
                else -> Column(panel) {
                    CompraDetallePanel(viewModel, viewModel::cerrarPanel, Modifier.weight(1f))
                    CompraAccionesDetalle(state, viewModel)
                }
            }
        }
    }
    CompraDialogosAcciones(state, viewModel)
    CompraDialogosAjustes(state, viewModel)
    if (state.mostrarFiltroAvanzado) CompraFiltroAvanzadoDialog(state, viewModel)
    DialogResponseBackend(dialogState = viewModel.dialogState, onClose = viewModel::cerrarDialogo)
}

/** Acciones sobre la compra abierta según su estado y los permisos. */
@Composable
private fun CompraAccionesDetalle(state: CompraUiState, viewModel: CompraViewModel) {
    val d = state.detalle ?: return
    val borrador = d.estadoCompra != "APLICADA" && d.estadoCompra != "ANULADA" && d.estadoCompra != "DESCARTADA"
    Row(Modifier.fillMaxWidth().padding(top = Dimens.spaceSmall), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        if (borrador && viewModel.puedeEditar) AppTextActionButton("Editar", viewModel::abrirEditar)
        if (borrador && viewModel.puedeAplicar) AppPrimaryButton("Aplicar", viewModel::abrirAplicar)
        if (borrador && viewModel.puedeAplicar && d.diferenciaDocumento.signum() != 0) AppTextActionButton("Aplicar con diferencia", viewModel::abrirAplicarConDiferencia)
        if (borrador && viewModel.puedeAplicarStock) AppTextActionButton("Solo stock", viewModel::abrirAplicarStock)
        if (borrador && viewModel.puedeAplicar) AppTextActionButton("Solo costos", viewModel::abrirAplicarCostos)
        if (d.estadoCompra == "APLICADA" && viewModel.puedePagar) AppTextActionButton("Pagos", viewModel::abrirPagos)
        if (borrador) AppTextActionButton("Descartar", viewModel::abrirDescartar)
        if (d.estadoCompra == "APLICADA" && viewModel.puedeAnular) AppDestructiveButton("Anular", viewModel::abrirAnular)
    }
    if (d.estadoCompra == "APLICADA" && viewModel.puedeEditar) AppTextActionButton("Ajuste de proveedor (nota de crédito/débito)", viewModel::abrirAjusteDetalle)
    d.ajustes.orEmpty().forEach { a ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText("${MotivoAjusteProveedor.entries.firstOrNull { it.name == a.motivo }?.label ?: a.motivo} ${a.monto.formatCurrencyWithSymbol()} ${a.estado ?: ""} ${if (a.notaPendiente == true) "nota pendiente" else listOfNotNull(a.notaSerie, a.notaNumero).joinToString("-")}", Modifier.weight(1f))
            if (a.estado != "ANULADO" && a.notaPendiente == true) AppTextActionButton("Adjuntar nota", { viewModel.abrirNotaAjuste(a.id) })
            if (a.estado != "ANULADO" && viewModel.puedeAnular) AppTextActionButton("Anular", { viewModel.abrirAnularAjuste(a.id) })
        }
    }
    d.lineas.firstOrNull()?.let { l ->
        if (viewModel.puedeVerProducto) AppTextActionButton("Ver producto", { viewModel.verFichaProducto(l.productoId) })
    }
}

/** Formulario de compra: proveedor, documento, líneas (selector de producto) y totales. */
@Composable
private fun CompraFormPanel(state: CompraUiState, viewModel: CompraViewModel, modifier: Modifier) {
    val form = state.form
    LaunchedEffect(Unit) {
        if (form.fechaDocumento.isBlank()) viewModel.updateForm(form.copy(fechaDocumento = java.time.LocalDate.now().toString()))
    }
    AppElevatedCard(modifier) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppText(if (state.panelMode == CompraPanelMode.EDITAR) "Editar compra" else "Nueva compra", style = AppTheme.typography.titleMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(form.nombreProveedor.ifBlank { "Sin proveedor" }, Modifier.weight(1f))
                AppTextActionButton("Proveedor", viewModel::abrirSelectorProveedor)
            }
            form.proveedorError?.let { AppText(it, color = AppTheme.colorScheme.error) }
            AppTextField(form.serieDocumento, { viewModel.updateForm(form.copy(serieDocumento = it)) }, label = "Serie")
            AppTextField(form.numeroDocumento, { viewModel.updateForm(form.copy(numeroDocumento = it)) }, label = "Número de documento")
            AppTextField(form.fechaDocumento, { viewModel.updateForm(form.copy(fechaDocumento = it)) }, label = "Fecha (AAAA-MM-DD)")
            AppTabRow(opciones = listOf("CONTADO", "CREDITO"), seleccionada = form.condicionPago, onSelect = { viewModel.updateForm(form.copy(condicionPago = it)) })
            if (form.condicionPago == "CREDITO") {
                AppTextField(form.fechaVencimiento, { viewModel.updateForm(form.copy(fechaVencimiento = it)) }, label = "Vence (AAAA-MM-DD)", isError = form.fechaVencimientoError != null, supportingText = form.fechaVencimientoError)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText("Líneas", Modifier.weight(1f), style = AppTheme.typography.titleSmall)
                AppTextActionButton("Agregar producto", viewModel::abrirSelectorProducto)
            }
            form.lineasForm.forEach { l ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppText("${l.nombreProducto} ${l.nombrePresentacion}", Modifier.weight(1f))
                    AppTextField(l.cantidad, { c -> viewModel.updateForm(form.copy(lineasForm = form.lineasForm.map { if (it.uid == l.uid) it.copy(cantidad = c) else it })) }, Modifier.width(80.dp), label = "Cant.")
                    AppTextField(l.costoPresentacion, { c -> viewModel.updateForm(form.copy(lineasForm = form.lineasForm.map { if (it.uid == l.uid) it.copy(costoPresentacion = c) else it })) }, Modifier.width(100.dp), label = "Costo")
                    AppTextActionButton("Quitar", { viewModel.eliminarLineaDelFormCreacion(l.uid) })
                }
            }
            val sumaLineas = form.lineasForm.sumOf { Math.round((numeroOrNull(it.cantidad) ?: 0.0) * (numeroOrNull(it.costoPresentacion) ?: 0.0) * 100) }
            AppMoneyField(cents = form.totalDocumentoCents ?: sumaLineas.takeIf { it > 0 }, onCentsChange = { viewModel.updateForm(form.copy(totalDocumentoCents = it, totalDocumentoEditadoManual = true)) }, label = "Total del documento", isError = form.totalDocumentoError != null, supportingText = form.totalDocumentoError)
            viewModel.diferenciaLineasCents(form)?.let { AppKeyValueRow("Diferencia (documento − líneas)", it.qCentavos()) }
            AppTextField(form.observacion, { viewModel.updateForm(form.copy(observacion = it)) }, label = "Observación")
            state.formError?.let { AppText(it, color = AppTheme.colorScheme.error) }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppTextActionButton("Cancelar", viewModel::cancelarFormulario)
                AppPrimaryButton(if (state.panelMode == CompraPanelMode.EDITAR) "Guardar cambios" else "Guardar borrador", {
                    if (form.totalDocumentoCents == null && sumaLineas > 0) viewModel.updateForm(form.copy(totalDocumentoCents = sumaLineas))
                    viewModel.intentarGuardar()
                }, isLoading = state.isSubmitting)
            }
        }
    }
    if (state.mostrarSelectorProveedor) {
        ProveedorSelectorDialog(state.proveedores, state.isCargandoProveedores, state.proveedoresError, form.proveedorId, viewModel::cargarProveedores, viewModel::seleccionarProveedorEnForm, viewModel::cerrarSelectorProveedor)
    }
    if (state.mostrarSelectorProducto) {
        ProductoSelectorCompra(
            items = state.productosSelectorItems,
            query = state.selectorProductoQuery,
            onQueryChange = viewModel::buscarProductosSelector,
            onSelect = viewModel::seleccionarProductoCarrito,
            onDismiss = viewModel::cerrarSelectorProducto,
            isLoading = state.selectorProductoLoading,
        )
    }
}

/** Pagos de la compra abierta: registrar (fuente, monto) y anular. */
@Composable
private fun CompraPagosPanel(state: CompraUiState, viewModel: CompraViewModel, modifier: Modifier) {
    val pago = state.pagoForm
    val linea = pago.fuentes.first()
    var selectorFuente by remember { mutableStateOf(false) }
    AppElevatedCard(modifier) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText("Pagos", Modifier.weight(1f), style = AppTheme.typography.titleMedium)
                AppTextActionButton("Cerrar", viewModel::cerrarPagos)
            }
            state.detalle?.let { d ->
                AppKeyValueRow("Saldo", d.saldoPendiente.formatCurrencyWithSymbol())
                d.pagos.forEach { p ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        AppText("${p.fechaPago} ${p.montoNetoPagado.formatCurrencyWithSymbol()} ${p.estadoPagoCompra}", Modifier.weight(1f))
                        if (p.estadoPagoCompra != "ANULADO" && viewModel.puedeAnular) AppTextActionButton("Anular", { viewModel.abrirAnularPago(p.id) })
                    }
                }
            }
            AppMoneyField(cents = pago.montoBrutoCents, onCentsChange = { c ->
                viewModel.updatePagoForm(pago.copy(montoBrutoCents = c, montoError = null, fuentes = listOf(linea.copy(montoCents = c))))
            }, label = "Monto", isError = pago.montoError != null, supportingText = pago.montoError)
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(linea.nombreFuente.ifBlank { "Sin fuente" }, Modifier.weight(1f))
                AppTextActionButton("Fuente", { selectorFuente = true; viewModel.cargarFuentesSelector() })
            }
            AppTextField(pago.referenciaExterna, { viewModel.updatePagoForm(pago.copy(referenciaExterna = it)) }, label = "Referencia")
            pago.redondeoMensaje?.let { AppText(it, color = AppTheme.colorScheme.error) }
            if (viewModel.puedePagar) AppPrimaryButton("Registrar pago", viewModel::intentarRegistrarPago)
        }
    }
    if (selectorFuente) {
        FuenteSelectorCompra(state.fuentesSelectorItems, state.selectorFuenteLoading, state.selectorFuenteError, linea.fuenteDineroId, viewModel::cargarFuentesSelector, { f ->
            selectorFuente = false
            viewModel.updatePagoForm(pago.copy(fuentes = listOf(linea.copy(fuenteDineroId = f.id, nombreFuente = f.nombre))))
        }, { selectorFuente = false })
    }
}

/** Diálogos de confirmación de las acciones de la compra (aplicar, stock, costos, descartar, anular, pagos). */
@Composable
private fun CompraDialogosAcciones(state: CompraUiState, viewModel: CompraViewModel) {
    state.aplicar?.let { ConfirmarCompra("Aplicar la compra a stock y costos?", it.error, it.isSubmitting, viewModel::confirmarAplicar, viewModel::cerrarAplicar) }
    state.aplicarStock?.let { ConfirmarCompra("Aplicar solo el stock de la compra?", it.error, it.isSubmitting, viewModel::confirmarAplicarStock, viewModel::cerrarAplicarStock) }
    state.aplicarCostos?.let { ConfirmarCompra("Aplicar solo los costos de la compra?", null, false, viewModel::confirmarAplicarCostos, viewModel::cerrarAplicarCostos) }
    if (state.confirmarGuardarDiferencia) {
        ConfirmarCompra("Las líneas no cuadran con el total del documento. ¿Guardar de todos modos?", null, state.isSubmitting, viewModel::guardarConDiferencia, viewModel::cerrarConfirmarGuardarDiferencia) {
            viewModel.diferenciaLineasCents()?.let { AppKeyValueRow("Diferencia", it.qCentavos()) }
        }
    }
    state.descartar?.let { ConfirmarCompra("Descartar el borrador?", it.error, it.isSubmitting, viewModel::confirmarDescartar, viewModel::cerrarDescartar) }
    state.confirmarPago?.let { ConfirmarCompra("Registrar el pago?", it.error, it.isSubmitting, viewModel::confirmarRegistrarPago, viewModel::cerrarConfirmarPago) }
    state.anular?.let {
        ConfirmarCompra("Anular la compra?", it.error ?: it.motivoError, it.isSubmitting, viewModel::confirmarAnular, viewModel::cerrarAnular) {
            AppTextField(it.motivo, viewModel::updateMotivoAnular, label = "Motivo")
        }
    }
    state.anularPago?.let {
        ConfirmarCompra("Anular el pago?", it.motivoError, false, viewModel::confirmarAnularPago, viewModel::cerrarAnularPago) {
            AppTextField(it.motivo, viewModel::updateMotivoAnularPago, label = "Motivo")
        }
    }
}

@Composable
private fun ConfirmarCompra(
    titulo: String,
    error: String?,
    enviando: Boolean,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit,
    contenido: @Composable () -> Unit = {},
) {
    AppDialog(onDismissRequest = onCerrar) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText(titulo, style = AppTheme.typography.titleMedium)
            contenido()
            error?.let { AppText(it, color = AppTheme.colorScheme.error) }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppTextActionButton("Cancelar", onCerrar)
                AppPrimaryButton("Confirmar", onConfirmar, isLoading = enviando)
            }
        }
    }
}

/** Ajustes de proveedor de la compra abierta: registrar (nota de crédito o débito), adjuntar la nota y anular. */
@Composable
private fun CompraDialogosAjustes(state: CompraUiState, viewModel: CompraViewModel) {
    state.registrarAjuste?.let { dialogo ->
        var ajuste by remember { mutableStateOf(AjusteProveedorForm(uid = 1)) }
        ConfirmarCompra("Registrar ajuste del proveedor", dialogo.error, dialogo.isSubmitting, { viewModel.registrarAjuste(ajuste) }, viewModel::cerrarRegistrarAjuste) {
            AppTabRow(opciones = MotivoAjusteProveedor.entries, seleccionada = ajuste.motivo, label = { it.label }, onSelect = { ajuste = ajuste.copy(motivo = it) })
            AppMoneyField(cents = ajuste.montoCents, onCentsChange = { ajuste = ajuste.copy(montoCents = it, montoEditadoManual = true) }, label = "Monto")
            AppTabRow(opciones = listOf(true, false), seleccionada = ajuste.notaLlegaDespues, label = { if (it) "La nota llega después" else "Ya tengo la nota" }, onSelect = { ajuste = ajuste.copy(notaLlegaDespues = it) })
            if (!ajuste.notaLlegaDespues) {
                AppTextField(ajuste.notaSerie, { ajuste = ajuste.copy(notaSerie = it) }, label = "Serie de la nota")
                AppTextField(ajuste.notaNumero, { ajuste = ajuste.copy(notaNumero = it) }, label = "Número de la nota")
            }
            AppTextField(ajuste.comentario, { ajuste = ajuste.copy(comentario = it) }, label = "Comentario")
        }
    }
    state.notaAjuste?.let { dialogo ->
        var serie by remember { mutableStateOf("") }
        var numero by remember { mutableStateOf("") }
        var fecha by remember { mutableStateOf(java.time.LocalDate.now().toString()) }
        ConfirmarCompra("Adjuntar nota del ajuste", dialogo.error, dialogo.isSubmitting, { viewModel.guardarNotaAjuste(serie, numero, fecha) }, viewModel::cerrarNotaAjuste) {
            AppTextField(serie, { serie = it }, label = "Serie")
            AppTextField(numero, { numero = it }, label = "Número")
            AppTextField(fecha, { fecha = it }, label = "Fecha (AAAA-MM-DD)")
        }
    }
    state.anularAjuste?.let {
        ConfirmarCompra("Anular el ajuste?", it.error ?: it.motivoError, it.isSubmitting, viewModel::confirmarAnularAjuste, viewModel::cerrarAnularAjuste) {
            AppTextField(it.motivo, viewModel::updateMotivoAnularAjuste, label = "Motivo")
        }
    }
}

/** Filtro avanzado del listado: proveedor, rango de fechas y orden. */
@Composable
private fun CompraFiltroAvanzadoDialog(state: CompraUiState, viewModel: CompraViewModel) {
    val draft = state.filtroDraft
    var selectorProveedor by remember { mutableStateOf(false) }
    ConfirmarCompra("Filtrar compras", null, false, viewModel::aplicarFiltroAvanzado, viewModel::cerrarFiltroAvanzado) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(draft.nombreProveedor.ifBlank { "Todos los proveedores" }, Modifier.weight(1f))
            AppTextActionButton("Proveedor", { selectorProveedor = true; viewModel.cargarProveedores() })
        }
        AppTextField(draft.desde.orEmpty(), { viewModel.updateFiltroDraft(draft.copy(desde = it)) }, label = "Desde (AAAA-MM-DD)")
        AppTextField(draft.hasta.orEmpty(), { viewModel.updateFiltroDraft(draft.copy(hasta = it)) }, label = "Hasta (AAAA-MM-DD)")
        AppTabRow(opciones = listOf<CompraOrden?>(null) + CompraOrden.entries, seleccionada = draft.orden, label = { it?.label ?: "Sin orden" }, onSelect = { viewModel.updateFiltroDraft(draft.copy(orden = it)) })
        AppTabRow(opciones = listOf(true, false), seleccionada = draft.ascendente, label = { if (it) "Ascendente" else "Descendente" }, onSelect = { viewModel.updateFiltroDraft(draft.copy(ascendente = it)) })
        AppTextActionButton("Limpiar filtros", viewModel::limpiarFiltrosAvanzados)
    }
    if (selectorProveedor) {
        ProveedorSelectorDialog(state.proveedores, state.isCargandoProveedores, state.proveedoresError, draft.proveedorId, viewModel::cargarProveedores, {
            selectorProveedor = false
            viewModel.seleccionarProveedorEnFiltro(it)
        }, { selectorProveedor = false })
    }
}
