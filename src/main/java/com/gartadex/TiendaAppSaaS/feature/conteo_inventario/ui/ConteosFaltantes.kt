package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.material3.ColorScheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosVista
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Pantalla de conteo físico escrita desde la llamada del grafo de navegación (ConteosScreen.kt,
// de otra versión, queda fuera del build): lista con pestañas, formulario de creación y detalle
// con las acciones de ConteosViewModel.
@Composable
fun ConteosScreen(viewModel: ConteosViewModel) {
    val s by viewModel.uiState.collectAsState()
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
    Row(Modifier.fillMaxSize().padding(Dimens.spaceLarge), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("Conteo físico", Modifier.weight(1f), style = AppTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                AppTextButton(viewModel::refresh, enabled = !s.isLoading, text = "Recargar")
                if (viewModel.puedeCrear) AppTextButton(viewModel::abrirCrearInicial, text = "Conteo inicial")
                if (viewModel.puedeCrearRevision) AppButton(viewModel::abrirCrear, text = "Nuevo conteo")
            }
            AppTextField(s.busqueda, viewModel::updateBusqueda, Modifier.fillMaxWidth(), placeholder = "Buscar por código, bodega o responsable")
            AppTabRow(ConteoFiltroTab.entries, s.filtro, { it.label }, viewModel::cambiarFiltro)
            (s.error ?: s.accionError)?.let { AppText(it, color = AppTheme.colorScheme.error) }
            (s.accionMensaje ?: s.siembra.resultado)?.let { AppText(it) }
            LazyColumn(Modifier.weight(1f)) {
                items(s.itemsVisibles, key = { it.id }) { c ->
                    Row(
                        Modifier.fillMaxWidth().clickable { viewModel.abrirDesdeLista(c) }.padding(Dimens.spaceMedium),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppText(c.codigo ?: "#${c.id}", Modifier.weight(1f), fontWeight = if (c.id == s.selectedId) FontWeight.Bold else null)
                        AppText(c.bodegaNombre.orEmpty(), Modifier.weight(1f))
                        AppText("${c.totalItems ?: 0} productos", style = TNUM)
                        SubtleTag(c.estado.orEmpty())
                    }
                }
            }
            AppPagination(s.page.number, s.page.totalPages, s.isLoading, viewModel::cargarPagina)
        }
        if (s.panelMode in listOf(ConteoPanelMode.CREAR, ConteoPanelMode.DETALLE, ConteoPanelMode.PRODUCTOS_REGISTRADOS, ConteoPanelMode.PRODUCTO_DEL_CONTEO, ConteoPanelMode.CAPTURA)) {
            AppElevatedCard(Modifier.weight(1f).fillMaxHeight()) {
                Column(Modifier.fillMaxSize().padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    when (s.panelMode) {
                        ConteoPanelMode.CREAR -> ConteoCrearFaltante(s, viewModel)
                        ConteoPanelMode.PRODUCTOS_REGISTRADOS -> ConteoRegistradosFaltante(s, viewModel)
                        ConteoPanelMode.PRODUCTO_DEL_CONTEO -> ConteoProductoDelConteoFaltante(s, viewModel)
                        ConteoPanelMode.CAPTURA -> ConteoCapturaPanel(s, capturaCallbacks(viewModel), Modifier.fillMaxSize())
                        else -> ConteoDetalleFaltante(s, viewModel)
                    }
                }
            }
        }
    }
    s.registro?.let { r ->
        AppDialog(onDismissRequest = viewModel::cerrarRegistro) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("Registrar: ${r.productoNombre}", fontWeight = FontWeight.Bold)
                AppTextField(r.cantidad, viewModel::setRegistroCantidad, label = "Cantidad contada", supportingText = r.cantidadError ?: r.error)
                AppButton(viewModel::confirmarRegistro, enabled = !r.isSubmitting && !r.cargandoPresentaciones, text = "Registrar")
            }
        }
    }
    s.confirmar?.let { c ->
        AppDialog(onDismissRequest = viewModel::cerrarConfirmar) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("¿Confirmar el conteo? Se aplicarán las diferencias al stock.")
                c.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
                AppButton(viewModel::confirmarConteo, enabled = !c.isConfirmando, text = "Confirmar")
            }
        }
    }
    s.crearInicial?.let { c ->
        AppDialog(onDismissRequest = viewModel::cerrarCrearInicial) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppTextField(c.observacion, viewModel::setCrearInicialObservacion, label = "Observación del conteo inicial", supportingText = c.error)
                AppButton(viewModel::confirmarCrearInicial, enabled = !c.isSubmitting, text = "Crear conteo inicial")
            }
        }
    }
    if (s.siembra.mostrarConfirmar) {
        AppDialog(onDismissRequest = viewModel::cerrarSembrar) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("¿Crear el stock de apertura con lo contado?")
                s.siembra.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
                AppButton(viewModel::sembrar, enabled = !s.siembra.isSembrando, text = "Sembrar stock")
            }
        }
    }
    s.confirmarItem?.let { c ->
        AppDialog(onDismissRequest = viewModel::cerrarConfirmarItem) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText(when (c.accion) {
                    AccionItemConteo.QUITAR -> "¿Quitar ${c.productoNombre} del conteo?"
                    AccionItemConteo.RECONTAR -> "¿Volver a contar ${c.productoNombre}?"
                    AccionItemConteo.ELIMINAR_REGISTRO -> "¿Eliminar el registro de ${c.productoNombre}?"
                })
                c.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
                AppButton(viewModel::confirmarAccionItem, enabled = !c.isSubmitting, destructive = c.accion != AccionItemConteo.RECONTAR, text = "Aceptar")
            }
        }
    }
    s.anular?.let { a ->
        AppDialog(onDismissRequest = viewModel::cerrarAnular) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppTextField(a.motivo, viewModel::updateMotivoAnulacion, label = "Motivo de anulación", supportingText = a.motivoError ?: a.error)
                AppButton(viewModel::confirmarAnulacion, enabled = !a.isSubmitting, destructive = true, text = "Anular")
            }
        }
    }
}

@Composable
private fun ColumnScope.ConteoCrearFaltante(s: ConteosUiState, viewModel: ConteosViewModel) {
    val f = s.form
    AppText("Nuevo conteo", fontWeight = FontWeight.Bold)
    AppText("Bodega")
    AppTabRow(s.bodegas, s.bodegas.firstOrNull { it.id == f.bodegaId }, { it.nombre }, { viewModel.setFormBodega(it.id) })
    AppTextField(f.busqueda, viewModel::buscarProductoCrear, Modifier.alEnter { viewModel.escanearProductoCrear(f.busqueda) }, placeholder = "Buscar o escanear producto")
    LazyColumn(Modifier.weight(1f)) {
        items(f.disponibles, key = { it.productoId }) { p ->
            Row(Modifier.fillMaxWidth().clickable { viewModel.alternarProducto(p) }, verticalAlignment = Alignment.CenterVertically) {
                AppCheckbox(f.estaSeleccionado(p.productoId), { viewModel.alternarProducto(p) })
                AppText(p.nombre, Modifier.weight(1f))
                AppText(p.codigo.orEmpty())
            }
        }
    }
    (f.error ?: f.errorBodega ?: f.errorProductos)?.let { AppText(it, color = AppTheme.colorScheme.error) }
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppTextButton(viewModel::cerrarPanel, text = "Cancelar")
        AppButton(viewModel::confirmarCrear, enabled = !f.isSubmitting && f.seleccionados.isNotEmpty(), text = "Crear (${f.seleccionados.size})")
    }
}

@Composable
private fun ColumnScope.ConteoDetalleFaltante(s: ConteosUiState, viewModel: ConteosViewModel) {
    val d = s.detalle
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppText(d?.codigo ?: "Conteo", Modifier.weight(1f), fontWeight = FontWeight.Bold)
        AppTextButton(viewModel::refreshDetalle, text = "Recargar")
        AppTextButton(viewModel::cerrarPanel, text = "Cerrar")
    }
    if (d == null) {
        AppText(s.detalleError ?: "Cargando…")
        return
    }
    AppText("${d.bodegaNombre.orEmpty()} · ${d.estado.orEmpty()}")
    LazyColumn(Modifier.weight(1f)) {
        items(d.items.orEmpty(), key = { it.id }) { item -> ConteoItemFaltante(item, s, viewModel) }
    }
    AppTextButton(viewModel::abrirProductosRegistrados, text = "Productos registrados y participantes")
    if (s.esBorrador && d.tipo == "INICIAL" && viewModel.puedeCapturar) AppButton({ viewModel.abrirCapturaInicial(d.id, desdeDetalle = true) }, text = "Capturar productos")
    if (s.esBorrador) Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        if (viewModel.puedeSembrar(d)) AppButton(viewModel::abrirSembrar, text = "Sembrar stock")
        else AppButton(viewModel::abrirConfirmar, enabled = s.puedeConfirmar, text = "Confirmar conteo")
        if (viewModel.puedeAnular) AppTextButton(viewModel::abrirAnular, text = "Anular")
    }
}

@Composable
private fun ConteoItemFaltante(item: ConteoItemResponse, s: ConteosUiState, viewModel: ConteosViewModel) {
    Row(Modifier.fillMaxWidth().padding(vertical = Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(item.productoNombre ?: "Producto #${item.productoId}", Modifier.weight(1f))
        AppText("Sistema ${item.cantidadSistema?.let(::textoCantidad) ?: "—"}", style = TNUM)
        AppText("Contado ${item.cantidadContada?.let(::textoCantidad) ?: "—"}", style = TNUM)
        item.diferencia?.let { AppText("Dif. ${textoCantidad(it)}", style = TNUM) }
        SubtleTag(item.estado.orEmpty())
        if (s.esBorrador && item.estado == "EN_CONTEO" && s.itemEnAccion == null) {
            AppTextButton({ viewModel.abrirRegistro(item) }, text = "Registrar")
            AppTextButton({ viewModel.terminarItem(item.id) }, enabled = !item.registros.isNullOrEmpty(), text = "Terminar")
        }
        if (s.esBorrador && item.estado == "TERMINADO") AppTextButton({ viewModel.pedirRecontarItem(item) }, text = "Recontar")
        if (s.esBorrador && viewModel.puedeQuitarItem) AppTextButton({ viewModel.pedirQuitarItem(item) }, text = "Quitar")
    }
}

@Composable
private fun ColumnScope.ConteoRegistradosFaltante(s: ConteosUiState, viewModel: ConteosViewModel) {
    val p = s.productosRegistrados
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppText("Productos registrados", Modifier.weight(1f), fontWeight = FontWeight.Bold)
        AppTextButton(viewModel::volver, text = "Volver")
    }
    AppTextField(p.query, viewModel::setProductosRegistradosQuery, Modifier.alEnter { viewModel.escanearProductoRegistrado(p.query) }, placeholder = "Buscar o escanear producto")
    AppTabRow(ConteoRegistrosVista.entries, p.vista, { it.etiqueta }, { v ->
        viewModel.aplicarFiltrosProductosRegistrados(ProductosRegistradosFiltroDraft(v, p.orden, p.ordenRegistros, p.bodegaId, p.usuarioEmpresaId))
    })
    p.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
    if (p.esVistaRegistros) LazyColumn(Modifier.weight(1f)) {
        items(p.registros, key = { it.id }) { r ->
            FilaRegistroAuditoria(r, s.thumbs[r.productoId], false) { viewModel.abrirProductoDelConteo(r.itemId) }
        }
    } else LazyColumn(Modifier.weight(1f)) {
        items(p.items, key = { it.id }) { i ->
            Row(Modifier.fillMaxWidth().clickable { viewModel.abrirProductoDelConteo(i.id) }.padding(vertical = Dimens.spaceSmall), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText(i.productoNombre ?: "Producto #${i.productoId}", Modifier.weight(1f))
                AppText(i.cantidadContada?.let(::textoCantidad) ?: "—", style = TNUM)
                SubtleTag(i.estado.orEmpty())
            }
        }
    }
    AppPagination(p.paginaActual, p.totalPaginas, p.cargando, viewModel::irAPaginaProductosRegistrados)
    AppText("Participantes", fontWeight = FontWeight.Bold)
    p.participantes.forEach { u ->
        AppText("${u.nombreVisible} · ${u.totalCapturas} capturas · ${u.ultimaCaptura.orEmpty()}")
    }
}

/** Enter (p. ej. al final de una lectura del escáner) ejecuta [accion]. */
private fun Modifier.alEnter(accion: () -> Unit): Modifier = onPreviewKeyEvent { e ->
    val enter = e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.NumPadEnter)
    if (enter) accion()
    enter
}

private fun capturaCallbacks(viewModel: ConteosViewModel) = ConteoCapturaCallbacks(
    onVolver = viewModel::volver, onRecargar = viewModel::recargarCapturas, onQuery = viewModel::setSelectorQuery,
    onLeer = viewModel::leerCodigo, onSeleccionar = viewModel::seleccionarProductoCaptura,
    onCapturarDeNuevo = viewModel::capturarDeNuevo, onSincronizar = viewModel::sincronizarCatalogoSelector,
    dialogo = ConteoCapturaDialogCallbacks(
        onCantidad = viewModel::setCapturaCantidad, onPresentacion = viewModel::setCapturaPresentacion,
        onMoverPresentacion = viewModel::moverPresentacionCaptura, onBodega = viewModel::setCapturaBodega,
        onAlternarCostos = viewModel::alternarCostosCaptura, onReintentar = viewModel::reintentarDatosCaptura,
        onConfirmar = viewModel::confirmarCaptura, onCerrar = viewModel::cerrarDialogoCaptura,
    ),
)

@Composable
private fun ColumnScope.ConteoProductoDelConteoFaltante(s: ConteosUiState, viewModel: ConteosViewModel) {
    val pd = s.productoDelConteo
    val item = pd.item
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppText(item?.productoNombre ?: "Producto del conteo", Modifier.weight(1f), fontWeight = FontWeight.Bold)
        AppTextButton(viewModel::volver, text = "Volver")
    }
    if (item == null) {
        AppText(pd.error ?: "Cargando…")
        return
    }
    ConteoItemFaltante(item, s, viewModel)
    LazyColumn(Modifier.weight(1f)) {
        items(item.registros.orEmpty(), key = { it.id }) { r ->
            Row(Modifier.fillMaxWidth().padding(vertical = Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("${horaRegistro(r.fechaRegistro)} · ${r.bodegaNombre.orEmpty()} · ${r.registradoPorNombre.orEmpty()}", Modifier.weight(1f))
                AppText("${r.cantidadBase?.let(::textoCantidad) ?: "—"} ${r.unidadBaseAbreviatura.orEmpty()}", style = TNUM)
                if (s.esBorrador && item.estado == "EN_CONTEO") AppTextButton({ viewModel.pedirEliminarRegistro(item, r) }, text = "Eliminar")
            }
        }
    }
}

// Piezas de la captura inicial que ConteoCapturaPanel.kt llama y que solo estaban en archivos de
// otra versión (ConteoProductosPanel.kt, ConteoItemFila.kt, ConteoCapturaDialog.kt; fuera del build).

/** Hora HH:mm de una fecha ISO local. */
fun horaRegistro(fechaIso: String?): String = fechaIso?.substringAfter('T', "")?.take(5).orEmpty()

@Composable
internal fun EncabezadoDestino(
    titulo: String,
    sesionCodigo: String?,
    reintentando: Boolean,
    onVolver: () -> Unit,
    onRecargar: () -> Unit,
    mostrarVolver: Boolean,
) {
    Row(Modifier.fillMaxWidth().padding(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        if (mostrarVolver) AppTextButton(onVolver, text = "Volver")
        AppText(listOfNotNull(titulo, sesionCodigo).joinToString(" · "), Modifier.weight(1f), fontWeight = FontWeight.Bold)
        AppTextButton(onRecargar, enabled = !reintentando, text = "Recargar")
        if (!mostrarVolver) AppTextButton(onVolver, text = "Cerrar")
    }
}

@Composable
internal fun ResultadoProductoItem(
    producto: ConteoProductoUi,
    thumb: String?,
    enfocado: Boolean,
    colors: ColorScheme,
    callbacks: ConteoCapturaCallbacks,
) {
    Row(
        Modifier.fillMaxWidth()
            .then(if (enfocado) Modifier.border(Dimens.focusBorderWidth, colors.primary, AppTheme.shapes.small) else Modifier)
            .clickable { callbacks.onSeleccionar(producto) }
            .padding(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        ProductoMiniatura(producto.nombre, thumb)
        AppText(producto.nombre, Modifier.weight(1f), fontWeight = FontWeight.Bold)
        AppText(producto.codigo.orEmpty(), color = colors.onSurfaceVariant)
    }
}

/** Diálogo de captura de una cantidad (por presentación y bodega) del producto leído. */
@Composable
fun ConteoCapturaDialog(
    state: CapturaDialogoState,
    bodegas: List<BodegaResumenResponse>,
    thumb: String?,
    callbacks: ConteoCapturaDialogCallbacks
) {
    val activas = bodegas.filter { it.activo }
    AppDialog(onDismissRequest = { if (!state.isSubmitting) callbacks.onCerrar() }) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                ProductoMiniatura(state.productoNombre, thumb)
                AppText(listOfNotNull(state.productoNombre, state.productoCodigo).joinToString(" · "), fontWeight = FontWeight.Bold)
            }
            if (state.cargandoDatos) AppText("Cargando datos del producto…")
            if (!state.puedeCapturar) AppText(state.motivoBloqueo ?: "El conteo no admite capturas", color = AppTheme.colorScheme.error)
            if (state.hayAvance) AppText("Ya capturado: ${state.yaCapturadoBase?.let(::textoCantidad) ?: "—"} ${state.abrevBase.orEmpty()} en ${state.yaCapturadoCapturas} capturas")
            if (state.presentaciones.isNotEmpty()) {
                AppText("Presentación")
                AppTabRow(state.presentaciones, state.presentacionSeleccionada, { it.nombre }, { callbacks.onPresentacion(it.id) })
            }
            AppText("Bodega")
            AppTabRow(activas, activas.firstOrNull { it.id == state.bodegaId }, { it.nombre }, { callbacks.onBodega(it.id) })
            AppTextField(state.cantidad, callbacks.onCantidad, Modifier.alEnter(callbacks.onConfirmar), label = "Cantidad contada",
                supportingText = state.errorDatos ?: state.error, isError = state.errorDatos != null)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppTextButton(callbacks.onCerrar, enabled = !state.isSubmitting, text = "Cancelar")
                if (state.errorDatos != null && !state.cargandoDatos) AppTextButton(callbacks.onReintentar, text = "Reintentar")
                AppButton(callbacks.onConfirmar, enabled = state.puedeEnviar && !state.cargandoDatos, text = "Guardar captura")
            }
        }
    }
}
