package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.SelloColores
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Piezas de la pantalla de cotizaciones que no existían en ningún archivo, escritas desde sus llamadas.

/** Cambio en vivo de una cotización de la lista, con el cliente al que pertenece si se conoce. */
sealed interface CotizacionCambio {
    data class Actualizada(val clienteId: Long?, val id: Long?) : CotizacionCambio
    data class Eliminada(val clienteId: Long?, val id: Long) : CotizacionCambio
}

internal val CotizacionesViewModel.cambiosCotizacion: Flow<CotizacionCambio>
    get() = cambioEnVivo.map { id ->
        CotizacionCambio.Actualizada(uiState.value.page.content.firstOrNull { it.id == id }?.clienteId, id)
    }

/** Evento del detalle: la cotización abierta se cerró. */
data object CotizacionCerrada : CotizacionDetalleEvento

internal typealias CotizacionCambiada = CotizacionDetalleEvento.Actualizada

internal fun CotizacionDetalleViewModel.abrir(cotizacion: CotizacionResumenResponse) = abrir(cotizacion.id, cotizacion)

internal fun CotizacionDetalleViewModel.refrescarSiEsDelCliente(clienteId: Long?) {
    val abierta = uiState.value.resumen ?: return
    if (clienteId == null || abierta.clienteId == clienteId) recargarEnVivo(null)
}

internal fun CotizacionDetalleViewModel.quitarDelPanelSiDelCliente(clienteId: Long?, id: Long) {
    if (uiState.value.cotizacionId == id && (clienteId == null || uiState.value.resumen?.clienteId == clienteId)) cerrar()
}

internal fun CotizacionesViewModel.notificarCerrado() = cerrarDetalle()

internal fun CotizacionesViewModel.marcarGuardadoArchivo(guardado: Boolean) =
    if (guardado) archivoGuardado("Archivo de cotizaciones guardado") else archivoGuardado(null)

/** Lista con panel lateral: en ancho suficiente el panel va a la derecha, si no debajo. */
@Composable
internal fun AdaptiveListLayout(
    panelWeight: Float,
    spacing: Dp,
    duoMinWidth: Dp,
    panelModifier: Modifier,
    header: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    panel: @Composable (Modifier) -> Unit,
    content: @Composable () -> Unit,
) {
    BoxWithConstraints(modifier) {
        val duo = maxWidth >= duoMinWidth
        Column(Modifier.fillMaxSize().padding(spacing), verticalArrangement = Arrangement.spacedBy(spacing)) {
            header()
            if (duo) {
                Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(spacing)) {
                    Box(Modifier.weight(1f - panelWeight)) { content() }
                    panel(panelModifier.weight(panelWeight))
                }
            } else {
                Box(Modifier.fillMaxWidth().weight(1f)) { content() }
                panel(Modifier.fillMaxWidth())
            }
        }
    }
}

@Composable
internal fun CotizacionesPageHeader(
    ui: CotizacionesUiState,
    actions: CotizacionesActions,
    puedeExportar: Boolean,
    exportDisponible: Boolean,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AppText(text = "Cotizaciones", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            AppButton(onClick = actions.abrirFiltro, text = "Filtros", variant = AppButtonVariant.SECONDARY)
            if (puedeExportar && exportDisponible) {
                AppButton(onClick = { actions.onExportar(ExportFormato.PDF) }, text = "PDF", enabled = !ui.isExportando, variant = AppButtonVariant.SECONDARY)
                AppButton(onClick = { actions.onExportar(ExportFormato.EXCEL) }, text = "Excel", enabled = !ui.isExportando, variant = AppButtonVariant.SECONDARY)
            }
            AppButton(onClick = actions.refresh, text = "Actualizar", variant = AppButtonVariant.SECONDARY)
        }
        AppTextField(value = ui.busqueda, onValueChange = actions.onBusquedaChange, placeholder = "Buscar por número o cliente", modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            AppButton(onClick = { actions.onEstadoChange(null) }, text = "Todas",
                variant = if (ui.filtroEstado == null) AppButtonVariant.Primary else AppButtonVariant.SECONDARY)
            EstadoCotizacion.entries.forEach { estado ->
                AppButton(onClick = { actions.onEstadoChange(estado) }, text = estado.etiqueta,
                    variant = if (ui.filtroEstado == estado) AppButtonVariant.Primary else AppButtonVariant.SECONDARY)
            }
        }
        ui.avisoExportacion?.let { aviso ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(text = when (aviso) { is AvisoArchivo.Listo -> aviso.nombre; is AvisoArchivo.Error -> aviso.mensaje; else -> "" }, modifier = Modifier.weight(1f))
                AppButton(onClick = actions.cerrarAvisoExportacion, text = "Cerrar", variant = AppButtonVariant.SECONDARY)
            }
        }
    }
}

@Composable
internal fun CotizacionesList(ui: CotizacionesUiState, actions: CotizacionesActions) {
    Column(Modifier.fillMaxSize()) {
        when {
            ui.error != null -> AppText(text = ui.error)
            ui.isLoading && ui.itemsVisibles.isEmpty() -> AppText(text = "Cargando cotizaciones…")
            ui.itemsVisibles.isEmpty() -> AppText(text = "No hay cotizaciones")
        }
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            items(ui.itemsVisibles, key = { it.id }) { c ->
                Row(
                    Modifier.fillMaxWidth().clickable { actions.abrirCotizacion(c) }.padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    AppText(text = c.documento(), fontWeight = if (ui.cotizacionAbiertaId == c.id) FontWeight.Bold else null, modifier = Modifier.weight(1f))
                    AppText(text = c.nombreVisible(), modifier = Modifier.weight(2f))
                    AppText(text = c.fechaEmision.take(10), modifier = Modifier.weight(1f))
                    AppText(text = EstadoCotizacion.from(c.estado).etiqueta, modifier = Modifier.weight(1f))
                    AppText(text = c.total.toString(), modifier = Modifier.weight(1f))
                }
            }
        }
        AppPagination(page = ui.page.number, totalPages = ui.page.totalPages, loading = ui.isLoading, onPage = actions.cargarPagina)
    }
    if (ui.mostrarFiltro) {
        CotizacionFiltroDialog(
            draft = ui.filtroDraft,
            hoy = ui.hoy,
            clienteDisponible = ui.filtroClienteDisponible,
            buscador = ui.clienteBuscador,
            errorClientes = ui.errorClientes,
            onUpdateDraft = actions.onFiltroDraftChange,
            onBuscarCliente = actions.onClienteFiltroQueryChange,
            onElegirCliente = { it?.let(actions.elegirClienteFiltro) },
            onAplicar = actions.aplicarFiltro,
            onLimpiar = actions.limpiarFiltros,
            onDismiss = actions.cerrarFiltro,
        )
    }
}

/** Panel lateral con el detalle de la cotización abierta; nada si no hay una abierta. */
@Composable
internal fun CotizacionesPanelCliente(
    detalle: CotizacionDetalleViewModel,
    actions: CotizacionesActions,
    irACaja: ((Long) -> Unit)?,
    modifier: Modifier,
) {
    val state by detalle.uiState.collectAsState()
    if (state.cotizacionId == null) return
    CotizacionDetallePanel(viewModel = detalle, onCerrar = actions.cerrarCotizacion, modifier = modifier, irACaja = irACaja)
}

// ---------------------------------------------------------------------------------------------
// Piezas que CotizacionDocumentoPanel.kt llama y que no existían, escritas desde sus llamadas.
// ---------------------------------------------------------------------------------------------

/** Documento pendiente de compartir y su aviso, con los nombres que usa el panel. */
internal val CotizacionDetalleUiState.compartir: DocumentoCompartible? get() = documento
internal val CotizacionDetalleUiState.avisoCompartir: Pair<Boolean, String>? get() = aviso

/** Tras despachar, cierra el diálogo antes de ir a cobrar la venta en caja. */
internal fun CotizacionDetalleViewModel.onDespachoCompletado(@Suppress("UNUSED_PARAMETER") ventaId: Long) = cerrarDespachar()

internal val SelloColores.anulado: Color get() = Anulado
internal val SelloColores.pagado: Color get() = Pagado
internal val SelloColores.pendiente: Color get() = Pendiente

/** Callbacks del compartir con los nombres del panel, sobre el paquete de ventas. */
internal fun CompartirDocumentoCallbacks(
    onFormatoFijadoAutomaticamente: (FormatoCompartir) -> Unit,
    onCopiarArchivo: (ArchivoCompartible) -> Boolean,
    onAbrirArchivo: (ArchivoCompartible) -> Unit,
    onMostrarArchivo: (ArchivoCompartible) -> Unit,
    onGuardarArchivo: (ArchivoCompartible) -> Unit,
    onGuardadoCompletado: (String) -> Unit,
    onCerrarAviso: () -> Unit,
    onCerrar: () -> Unit,
) = com.gartadex.TiendaAppSaaS.feature.ventas.ui.CompartirDocumentoCallbacks(
    onFormato = onFormatoFijadoAutomaticamente, onCopiar = onCopiarArchivo, onAbrir = onAbrirArchivo,
    onMostrarEnCarpeta = onMostrarArchivo, onGuardarComo = onGuardarArchivo, onEnviado = onGuardadoCompletado,
    onCerrarAviso = onCerrarAviso, onDismiss = onCerrar,
)

/** Diálogo para compartir la cotización: elige el formato y guarda, copia, abre o muestra el archivo. */
@Composable
internal fun CompartirDocumentoDialog(
    pendiente: DocumentoCompartible,
    aviso: Pair<Boolean, String>?,
    callbacks: com.gartadex.TiendaAppSaaS.feature.ventas.ui.CompartirDocumentoCallbacks,
) {
    var formato by remember(pendiente) { mutableStateOf(pendiente.formatoInicial) }
    AppDialog(onDismissRequest = callbacks.onDismiss) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText("Compartir ${pendiente.numeroDocumento.orEmpty()}", style = AppTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                pendiente.archivos.keys.forEach { f ->
                    AppFilterChip(selected = f == formato, onClick = { formato = f; callbacks.onFormato(f) }, label = { AppText(f.etiqueta) })
                }
            }
            pendiente.archivos[formato]?.let { archivo ->
                AppText(archivo.nombre, style = AppTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppTextButton(onClick = { callbacks.onGuardarComo(archivo) }, text = "Guardar")
                    AppTextButton(onClick = { if (callbacks.onCopiar(archivo)) callbacks.onEnviado("Archivo copiado al portapapeles") }, text = "Copiar")
                    AppTextButton(onClick = { callbacks.onAbrir(archivo) }, text = "Abrir")
                    AppTextButton(onClick = { callbacks.onMostrarEnCarpeta(archivo) }, text = "Mostrar en carpeta")
                }
            }
            aviso?.let { (ok, texto) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AppText(texto, color = if (ok) AppTheme.colorScheme.primary else AppTheme.colorScheme.error, modifier = Modifier.weight(1f))
                    AppTextButton(onClick = callbacks.onCerrarAviso, text = "Ocultar")
                }
            }
            AppTextButton(onClick = callbacks.onDismiss, text = "Cerrar")
        }
    }
}

/** Contenido del diálogo de despacho: resumen, error, y al terminar la venta creada con el paso a caja. */
@Composable
internal fun DespacharCotizacionDialogContent(
    dialogo: DespacharDialogState,
    cs: ColorScheme,
    cabecera: CotizacionCabecera,
    onCerrar: () -> Unit,
    irACaja: ((Long) -> Unit)?,
    onConfirmar: () -> Unit,
) {
    Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText("Despachar ${cabecera.documento}", style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        AppText("${cabecera.cliente} · ${formatCurrencyWithSymbol(cabecera.total)}", color = cs.onSurfaceVariant)
        if (dialogo.exito) {
            AppText("Venta ${dialogo.ventaNumero.orEmpty()} creada; queda pendiente de cobro en caja.", color = cs.primary)
        } else {
            AppText("Se acepta la cotización y se convierte en una venta pendiente de cobro.")
        }
        dialogo.mensaje?.let { AppText(it, color = cs.error) }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End)) {
            if (dialogo.exito) {
                AppTextButton(onClick = onCerrar, text = "Cerrar")
                val ventaId = dialogo.ventaId
                if (irACaja != null && ventaId != null) AppButton(onClick = { irACaja(ventaId) }, text = "Ir a la venta pendiente")
            } else {
                AppTextButton(onClick = onCerrar, enabled = !dialogo.isSubmitting, text = "Cancelar")
                AppButton(onClick = onConfirmar, enabled = !dialogo.isSubmitting, text = if (dialogo.isSubmitting) "Despachando…" else "Despachar")
            }
        }
    }
}

@Composable
internal fun RowScope.despacharButtonContent() {
    AppIcon(AppIcons.PointOfSale, null, Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText("Despachar")
}

@Composable
internal fun AppStatusLoadingIndicator(size: Dp) = AppCircularProgressIndicator(Modifier.size(size))

@Composable
internal fun CotizacionEstadoTag(estado: EstadoCotizacion, vencida: Boolean) =
    AppChip(label = if (vencida) "${estado.etiqueta} · Vencida" else estado.etiqueta, small = true)

@Composable
internal fun CotizacionErrorBloque(onReintentar: () -> Unit) = ErrorSeccionView(
    mensaje = "No se pudo cargar la cotización. Revisa la conexión e inténtalo de nuevo.", onReintentar = onReintentar,
)

@Composable
internal fun CotizacionEmptyHintBloque() = AppText("Sin detalle de la cotización", color = AppTheme.colorScheme.onSurfaceVariant)

@Composable
internal fun CotizacionDocumentoContenido(cabecera: CotizacionCabecera, detalle: CotizacionDetalleResponse) =
    DocumentoContenido(cabecera, detalle, cargando = false, fallo = false, onReintentar = {})

@Composable
internal fun ContenidoBotonCompartir(state: CotizacionDetalleUiState, cs: ColorScheme, habilitado: Boolean) =
    if (state.generandoCompartir) AppStatusLoadingIndicator(Dimens.smallIconSize)
    else AppIcon(AppIcons.share, "Compartir documento", tint = cs.onSurfaceVariant.copy(alpha = if (habilitado) 1f else 0.38f))

/**
 * Documento con los nombres de parámetro que usa el panel (onRefrescar, onEstadoImpresionTerminal); el
 * modificador va segundo para que la firma no choque con la del documento.
 */
@Composable
internal fun CotizacionDocumentoContent(
    state: CotizacionDetalleUiState,
    modifier: Modifier = Modifier,
    onCerrar: () -> Unit = {},
    onRefrescar: () -> Unit = {},
    onImprimir: (() -> Unit)? = null,
    onCompartir: (() -> Unit)? = null,
    onDespachar: () -> Unit = {},
    onEstadoImpresionTerminal: () -> Unit = {},
) = CotizacionDocumentoContent(state, onCerrar, onRecargar = onRefrescar, modifier, onImprimir, onCompartir, onDespachar, onCerrarImpresion = onEstadoImpresionTerminal)

/** Ejemplo de las vistas previas escrito con los nombres de campo de otra versión del detalle. */
internal fun CotizacionDetalleResponse(
    id: Long, folio: Long, folioCompleto: String, estado: String, terceroNombre: String, fechaEmision: String,
    fechaVencimiento: String?, subtotal: Decimal, totalImpuestos: Decimal, total: Decimal, usuarioVendedor: String,
    createdAt: String, lineas: List<CotizacionDetalleLineaResponse>,
) = CotizacionDetalleResponse(
    id = id, numeroInterno = folio, numeroDocumento = folioCompleto, estado = estado, nombreCliente = terceroNombre,
    fechaEmision = fechaEmision, fechaVencimiento = fechaVencimiento, subtotal = subtotal, totalImpuesto = totalImpuestos,
    total = total, creadoPorNombre = usuarioVendedor, fechaCreacion = createdAt, lineas = lineas,
)

internal fun CotizacionDetalleLineaResponse(
    id: Long, productoDescripcion: String, cantidad: Decimal, precioVenta: Decimal, subtotalLinea: Decimal,
    productoCodigo: String? = null, presentacionId: Long? = null, presentacionNombre: String? = null,
    cantidadUnidadOrigen: Decimal? = null, precioUnidadOrigen: Decimal? = null, unidadOrigenCodigo: String? = null, posicion: Int = 1,
) = CotizacionDetalleLineaResponse(
    id = id, codigoInterno = productoCodigo, nombreProducto = productoDescripcion, presentacionId = presentacionId,
    presentacionNombre = presentacionNombre, unidadMedidaAbreviatura = unidadOrigenCodigo, cantidadPresentacion = cantidadUnidadOrigen,
    precioLista = precioUnidadOrigen, cantidad = cantidad, precioUnitario = precioVenta, subtotal = subtotalLinea, orden = posicion,
)
