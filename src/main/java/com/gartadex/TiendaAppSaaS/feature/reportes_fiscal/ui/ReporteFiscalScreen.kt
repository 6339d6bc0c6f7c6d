package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CierreMesFiscal
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import kotlinx.datetime.LocalDate

private val HOY_EJEMPLO = LocalDate(2026, 11, 4)

private val accionesEjemplo = ReporteFiscalActions(
    impuestoDe = { _: CierreMesFiscal -> Decimal.ZERO },
)

@Composable
fun ReporteFiscalScreen(
    viewModel: ReporteFiscalViewModel,
    guardarPdf: suspend (PdfFiscal) -> Boolean,
    // Null: sin panel ni vista previa de la venta.
    ventaDetalle: VentaDetalleViewModel? = null,
) {
    val state by viewModel.uiState.collectAsState()
    // Keyed on ventaDetalle as well, so a new detail view model gets a lambda that closes that
    // instance.
    val cerrarVenta = remember(viewModel, ventaDetalle) {
        { ventaDetalle?.cerrar(); viewModel.cerrarVenta() }
    }
    val volver = remember(viewModel, ventaDetalle) {
        { ventaDetalle?.cerrar(); viewModel.volverAlTablero() }
    }
    // Keyed on volver, which changes with ventaDetalle, so these actions never keep a stale detail
    // view model.
    val documentos = remember(viewModel, volver) {
        DocumentosFiscalesActions(
            volver = volver,
            cambiarRango = viewModel::cambiarRango,
            cambiarPeriodo = viewModel::cambiarPeriodo,
            recargar = viewModel::recargarDocumentos,
            cambiarVista = viewModel::cambiarVistaDocumentos,
            cambiarTipoDte = viewModel::cambiarTipoDte,
            cambiarReceptorTipo = viewModel::cambiarReceptorTipo,
            cambiarOrden = viewModel::cambiarOrdenDocumentos,
            actualizarBusqueda = viewModel::actualizarBusquedaDocumentos,
            buscar = viewModel::buscarDocumentos,
            limpiarFiltros = viewModel::limpiarFiltrosDocumentos,
            cambiarPagina = viewModel::cargarPaginaDocumentos,
            abrirDocumento = viewModel::abrirDocumento,
            cerrarDocumentoSinVenta = viewModel::cerrarDocumentoSinVenta,
        )
    }
    val compras = remember(viewModel, volver) {
        ComprasFiscalesActions(
            volver = volver,
            cambiarRango = viewModel::cambiarRango,
            cambiarPeriodo = viewModel::cambiarPeriodo,
            recargar = viewModel::recargarCompras,
            cambiarFiltro = viewModel::cambiarFiltroCompras,
            cambiarOrden = viewModel::cambiarOrdenCompras,
            actualizarBusqueda = viewModel::actualizarBusquedaCompras,
            buscar = viewModel::buscarCompras,
            cambiarPagina = viewModel::cargarPaginaCompras,
        )
    }
    // cerrarVenta captures ventaDetalle directly. The volver key is what rebuilds it when
    // ventaDetalle changes.
    val lote = remember(viewModel, volver) {
        CertificarLoteActions(
            volver = volver,
            recargar = viewModel::recargarLote,
            cambiarTamano = viewModel::cambiarTamanoLote,
            cambiarFecha = viewModel::cambiarFechaLote,
            excluirVenta = viewModel::excluirVenta,
            reincluirVenta = viewModel::reincluirVenta,
            reorganizar = viewModel::reorganizarLotes,
            certificarTodos = viewModel::certificarLotes,
            certificarUno = viewModel::certificarLote,
            reintentar = viewModel::reintentarLote,
            confirmarCerrar = viewModel::confirmarCertificacion,
            cancelarCerrar = viewModel::cancelarCertificacion,
            abrirVenta = viewModel::abrirVentaPreview,
            cerrarVenta = { ventaDetalle?.cerrar(); viewModel.cerrarVentaPreview() },
        )
    }
    // Cierra la capa más interna abierta; devuelve false si no había nada que cerrar.
    val onVolver: () -> Boolean = {
        val actual = viewModel.uiState.value
        when {
            // Order matters: the standalone document closes first, then the lot preview, then the
            // open sale, then the subscreen. Reordering would close an outer layer while an inner
            // one stays visible.
            actual.documentoSinVenta != null -> {
                viewModel.cerrarDocumentoSinVenta()
                true
            }
            actual.ventaPreviewId != null -> {
                lote.cerrarVenta()
                true
            }
            actual.ventaAbiertaId != null -> {
                // The detail panel gets the first chance to handle back internally. The sale
                // closes only when atras does not return true, which includes having no
                // ventaDetalle.
                if (ventaDetalle?.atras() != true) cerrarVenta()
                true
            }
            actual.subpantalla != SubpantallaFiscal.TABLERO -> {
                volver()
                true
            }
            else -> false
        }
    }
    // Reads uiState.value at call time, so it reloads whichever subscreen is current even if the
    // collected state is stale.
    val recargarActual: () -> Unit = {
        when (viewModel.uiState.value.subpantalla) {
            SubpantallaFiscal.TABLERO -> viewModel.recargar()
            SubpantallaFiscal.DOCUMENTOS -> {
                viewModel.recargarDocumentos()
                // The sale detail refreshes only when a sale is open, keeping the panel consistent
                // with the reloaded documents.
                if (viewModel.uiState.value.ventaAbiertaId != null) ventaDetalle?.refresh()
            }
            SubpantallaFiscal.COMPRAS -> viewModel.recargarCompras()
            SubpantallaFiscal.LOTE -> viewModel.recargarLote()
        }
    }

    // Null without ventaDetalle, so the slot renders no preview.
    val ventaPreview = ventaDetalle?.let { vm ->
        @Composable { ventaId: Long, modifier: Modifier ->
            VentaPreviewPanel(
                viewModel = vm,
                ventaId = ventaId,
                onCerrar = lote.cerrarVenta,
                modifier = modifier,
            )
        }
    }
    val panelVenta = ventaDetalle?.let { vm ->
        @Composable { ventaId: Long, modifier: Modifier ->
            VentaDetallePanel(
                viewModel = vm,
                ventaId = ventaId,
                onCerrar = cerrarVenta,
                modifier = modifier,
            )
        }
    }

    // Keyed only on viewModel. The recargar and volver fields depend on ventaDetalle or current
    // state, so they are replaced through copy below rather than built here.
    val actions = remember(viewModel) {
        ReporteFiscalActions(
            cambiarPeriodo = viewModel::cambiarPeriodo,
            cambiarRango = viewModel::cambiarRango,
            recargar = viewModel::recargar,
            abrirDocumentos = viewModel::abrirDocumentos,
            abrirCompras = viewModel::abrirCompras,
            abrirLote = viewModel::abrirCertificarLote,
            abrirPdf = viewModel::abrirPdfMensual,
            cerrarPdf = viewModel::cerrarPdfMensual,
            mesAnterior = { viewModel.cambiarMesPdf(-1) },
            mesSiguiente = { viewModel.cambiarMesPdf(+1) },
            generarPdf = viewModel::generarPdfMensual,
            cerrarAviso = viewModel::cerrarAvisoPdf,
            impuestoDe = viewModel::impuestoDe,
        )
    }

    ReporteFiscalContent(
        state = state,
        actions = actions.copy(
            recargar = recargarActual,
            volver = onVolver,
        ),
    ) {
        ReporteFiscalContentSlot(
            state = state,
            documentos = documentos,
            compras = compras,
            lote = lote,
            panelVenta = panelVenta,
            ventaPreview = ventaPreview,
        )
    }
    DialogResponseBackend(
        dialogState = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo,
    )

    // Runs once per viewModel, not on every recomposition.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }
    // The collector below starts once per viewModel; this lets it call the latest guardarPdf
    // without restarting the collection.
    val currentGuardarPdf by rememberUpdatedState(guardarPdf)
    LaunchedEffect(viewModel) {
        // A failure thrown while saving counts as not saved, so guardarResultado always receives a
        // result and the collector keeps running for later PDFs.
        viewModel.pdfGenerado.collect { pdf ->
            val guardado = runCatching { currentGuardarPdf(pdf) }.getOrDefault(false)
            viewModel.guardarResultado(guardado)
        }
    }
}
