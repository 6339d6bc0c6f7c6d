/*
 * Renders the fiscal report screen: the view model's UI state is collected and drawn as a
 * permission block, a dashboard of fiscal cards, or one of three subscreens (documents, purchases,
 * batch certification), each driven by its own action bundle built from view-model method
 * references. The entry composable wires those bundles together with a back handler that closes
 * the innermost open layer first and a reload that targets whichever subscreen is showing. A
 * focused surface routes F5 and Escape to those actions, and a width breakpoint chooses between a
 * two-column board and a stacked board, with shimmer placeholders on the first load. Generated
 * PDFs flow back out through a collector that calls the host's save function and reports the
 * result to the view model. Sample states built from a fixed day feed a preview of the PDF dialog.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.AfiliacionIva
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CierreMesFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiltroCreditoCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDia
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumentosTotales
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalMes
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalResumenVentas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleConsultaPanel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetallePanel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus

/**
 * Fixed "today" for the sample states below, so sample periods and deadlines come out the same on
 * every run instead of following the device clock.
 */
private val HOY_EJEMPLO = LocalDate(2026, 11, 4)

/**
 * Minimal action bundle for previews; only the tax lookup is given, and it returns zero for every
 * month close, so anything shown through impuestoDe reads as zero.
 */
private val accionesEjemplo = ReporteFiscalActions(
    impuestoDe = { _: CierreMesFiscal -> Decimal.ZERO },
)

/**
 * Entry composable: it collects the view model state, builds one action bundle per subscreen from
 * view-model references and hands them to the content. guardarPdf is called for each generated PDF
 * and should return true only when the file was written.
 */
@Composable
fun ReporteFiscalScreen(
    viewModel: ReporteFiscalViewModel,
    guardarPdf: suspend (PdfFiscal) -> Boolean,
    // Null: sin panel ni vista previa de la venta.
    ventaDetalle: VentaDetalleViewModel? = null,
) {
    // collectAsState recomposes on each new uiState value, while the lambdas below read
    // uiState.value when called, so they act on the latest state even if this composition is
    // older.
    val state by viewModel.uiState.collectAsState()
    // Closes the sale detail view model first, then clears the open sale in the fiscal state;
    // keyed on ventaDetalle so the lambda never calls a detail view model that was replaced.
    val cerrarVenta = remember(viewModel, ventaDetalle) {
        { ventaDetalle?.cerrar(); viewModel.cerrarVenta() }
    }
    // Same order as cerrarVenta, so leaving a subscreen for the dashboard also shuts any open sale
    // detail.
    val volver = remember(viewModel, ventaDetalle) {
        { ventaDetalle?.cerrar(); viewModel.volverAlTablero() }
    }
    // Also keyed on volver: when volver is rebuilt for a new ventaDetalle, this bundle is rebuilt
    // too, so its back action uses the new lambda.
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
    // Purchases get their own reload, filter, order, search and page callbacks; range and period
    // changes go to the same view-model methods the dashboard uses.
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
    // cerrarVenta in this bundle closes the preview opened from a batch (cerrarVentaPreview), not
    // the sale opened from the documents list.
    val lote = remember(viewModel, volver) {
        CertificarLoteActions(
            volver = volver,
            recargar = viewModel::recargarLote,
            tamano = viewModel::cambiarTamanoLote,
            fecha = viewModel::cambiarFechaLote,
            excluir = viewModel::excluirVenta,
            reincluir = viewModel::reincluirVenta,
            reorganizar = viewModel::reorganizarLotes,
            certificarTodos = viewModel::certificarLotes,
            certificarLote = viewModel::certificarLote,
            reintentarLote = viewModel::reintentarLote,
            confirmar = viewModel::confirmarCertificacion,
            cancelarConfirmacion = viewModel::cancelarCertificacion,
            verVenta = viewModel::abrirVentaPreview,
            cerrarVenta = { ventaDetalle?.cerrar(); viewModel.cerrarVentaPreview() },
        )
    }
    // Cierra la capa más interna abierta; devuelve false si no había nada que cerrar.
    val onVolver: () -> Boolean = {
        val actual = viewModel.uiState.value
        when {
            // Checked from innermost to outermost: a document without a sale, a batch preview, an
            // open sale, then a subscreen. Each branch closes one layer and returns true, so
            // repeated back requests unwind one layer at a time, and only the dashboard with
            // nothing open returns false.
            actual.documentoSinVenta != null -> {
                viewModel.cerrarDocumentoSinVenta()
                true
            }
            actual.ventaPreviewId != null -> {
                lote.cerrarVenta()
                true
            }
            actual.ventaAbiertaId != null -> {
                // The detail view model first gets a chance to step back inside itself; only when
                // atras() does not return true, or there is no detail view model, is the whole
                // sale closed.
                if (ventaDetalle?.atras() != true) cerrarVenta()
                true
            }
            // Any subscreen other than the dashboard counts as a layer to leave.
            actual.subpantalla != SubpantallaFiscal.TABLERO -> {
                volver()
                true
            }
            else -> false
        }
    }
    // Reload follows the visible subscreen, so the shortcut refreshes only the data that is on
    // screen.
    val recargarActual: () -> Unit = {
        when (viewModel.uiState.value.subpantalla) {
            SubpantallaFiscal.TABLERO -> viewModel.recargar()
            SubpantallaFiscal.DOCUMENTOS -> {
                viewModel.recargarDocumentos()
                // Reads uiState.value again after recargarDocumentos, so an open sale's detail is
                // refreshed too; with no detail view model this step does nothing.
                if (viewModel.uiState.value.ventaAbiertaId != null) ventaDetalle?.refresh()
            }
            SubpantallaFiscal.COMPRAS -> viewModel.recargarCompras()
            SubpantallaFiscal.LOTE -> viewModel.recargarLote()
        }
    }

    // The batch subscreen receives this slot; its panel closes through lote.cerrarVenta, which
    // clears the batch preview rather than the documents sale.
    val ventaPreview = ventaDetalle?.let { vm ->
        @Composable { ventaId: Long, modifier: Modifier ->
            VentaDetallePanel(
                viewModel = vm,
                ventaId = ventaId,
                onCerrar = lote.cerrarVenta,
                modifier = modifier,
            )
        }
    }
    // Same panel for sales opened from the documents list, closed through cerrarVenta so the
    // documents state is cleared instead of the batch preview.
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

    // Keyed only on viewModel; recargar and volver given here are replaced in the copy below with
    // the screen-level dispatchers.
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

    // copy swaps in recargarActual and onVolver, which are rebuilt on each recomposition, while
    // the remembered bundle keeps the stable view-model references.
    ReporteFiscalContent(
        state = state,
        actions = actions.copy(
            recargar = recargarActual,
            volver = onVolver,
        ),
    ) {
        // The trailing lambda is the subscreen slot: it draws the documents, purchases or batch
        // screen and draws nothing on the dashboard.
        ReporteFiscalContentSlot(
            state = state,
            documentos = documentos,
            compras = compras,
            lote = lote,
            panelVenta = panelVenta,
            ventaPreview = ventaPreview,
        )
    }
    // Shows backend responses held in the view model's dialog state, outside the surface so it
    // does not depend on which subscreen is open.
    DialogResponseBackend(
        dialogState = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo,
    )

    // Runs when the screen enters composition, and again only if a different view model is passed.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }
    // rememberUpdatedState lets the long-lived collector below call the newest guardarPdf without
    // restarting the collection when the caller passes a new lambda.
    val currentGuardarPdf by rememberUpdatedState(guardarPdf)
    LaunchedEffect(viewModel) {
        // Each emitted PDF is saved in turn, and collect waits for the save, so saves from this
        // collector never overlap. A thrown exception counts as a failed save: pdfGuardado gets
        // the file name on success and null otherwise, so a save lambda that throws makes the view
        // model see null.
        viewModel.pdfGenerado.collect { pdf ->
            val guardado = runCatching { currentGuardarPdf(pdf) }.getOrDefault(false)
            viewModel.pdfGuardado(if (guardado) pdf.nombre else null)
        }
    }
}

// Fiscal report screen body: grabs focus on entry, handles the F5 (reload) and
// Escape shortcuts, and shows the monthly PDF dialog above the surface.
@Composable
internal fun ReporteFiscalContent(
    state: ReporteFiscalUiState,
    actions: ReporteFiscalActions,
    subpantalla: (@Composable () -> Unit)? = {}
) {
    // Remembered so the same requester survives recomposition; LaunchedEffect(Unit) asks for focus
    // once on entry so F5 and Escape work without a click first.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }
    // focusRequester is placed before focusable in the chain so it attaches to this focus target.
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent {
                // The preview pass runs before children see the key, so the shortcuts still work
                // while a child holds focus; returning true stops the event.
                when {
                    // Only KeyDown triggers the reload, so one press reloads once instead of once
                    // per event.
                    it.key == Key.F5 && it.type == KeyEventType.KeyDown -> {
                        actions.recargar(); true
                    }
                    // F5 key-up is consumed too, so it never reaches children
                    it.key == Key.F5 -> true
                    // Escape returns whatever actions.escape reports; when that is false, the
                    // event goes on to the rest of the tree.
                    it.key == Key.Escape && it.type == KeyEventType.KeyDown -> actions.escape()
                    else -> false
                }
            }
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        // The scaffold draws the navigation and the header actions; its body draws BodyFiscal,
        // passing the subscreen slot through.
        ReporteFiscalScaffold(
            state = state,
            pantalla = ReporteFiscalPantallaUi.REPORTE,
            accionesHeader = { nav ->
                HeaderFiscal(nav, anio = state.anio, onRecargar = actions.recargar, recargando = state.recargando)
            },
            onGenerarPdf = actions.abrirPdf,
        ) { body ->
            BodyFiscal(state, subpantalla, actions)
        }
    }

    // Composed after the surface, so the dialog sits above the screen content. It receives error
    // text only when the notice is an Error; a Listo notice passes null.
    FiscalPdfDialog(
        state = state.pdfDialog,
        hoy = state.hoy,
        error = (state.pdfAviso as? AvisoPdfFiscal.Error)?.mensaje,
        onAnterior = actions.mesPdfAnterior,
        onSiguiente = actions.mesPdfSiguiente,
        onGenerar = actions.generarPdf,
        onDismiss = actions.cerrarPdf,
    )

}

/**
 * Dashboard header: title, range selector and toolbar buttons, followed by PDF notices and a thin
 * progress bar.
 */
@Composable
private fun Header(state: ReporteFiscalUiState, actions: ReporteFiscalActions) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                AppText("Fiscal / SAT", style = AppTheme.typography.headlineMedium,
                    color = cs.onSurface, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                AppText("Facturación e IVA del período. Solo documentos de producción.",
                    style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically) {
                SelectorRango(state.periodo, state.hoy, actions.cambiarRango, actions.cambiarPeriodo)
                // Disabled while a PDF is being generated, so a second generation cannot be
                // started from here.
                AppToolbarButton(
                    onClick = actions.abrirPdf,
                    description = "Resumen fiscal en PDF",
                    icon = AppIcons.pictureAsPdf,
                    enabled = !state.pdfDialog.generando,
                )
                // Disabled during any load, including the first one.
                AppToolbarButton(
                    onClick = actions.recargar,
                    description = "Actualizar",
                    icon = AppIcons.sync,
                    enabled = !state.isLoading,
                )
            }
        }

        (state.pdfAviso as? AvisoPdfFiscal.Listo)?.let { listo ->
            AvisoPdfBanner(aviso = listo, onCerrar = actions.cerrarAvisoPdf)
        }
        // Error notice only shows here while the PDF dialog is closed.
        if (state.pdfAviso is AvisoPdfFiscal.Error && !state.pdfDialog.visible) {
            // While the dialog is open, the dialog shows this error as its own text instead, so it
            // appears in only one place.
            AvisoPdfBanner(aviso = state.pdfAviso, onCerrar = actions.cerrarAvisoPdf)
        }

        // Appears only on a reload after data is loaded; the first load shows the shimmer skeleton
        // instead.
        if (state.cargado && state.isLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }
}

// Banner que indica si el PDF está listo o falló; se cierra solo tras una espera.
@Composable
private fun AvisoPdfBanner(aviso: AvisoPdfFiscal, onCerrar: () -> Unit) {
    // ok picks the colours, the icon and the auto-close delay.
    val ok = aviso is AvisoPdfFiscal.Listo
    val c = AppTheme.colorScheme
    val colorTexto = if (ok) c.successGreen else c.warningAccent
    val colorFondo = if (ok) c.successGreenContainer else c.warningContainer

    // Autocierre: éxito rápido, error algo más tarde.
    LaunchedEffect(aviso) {
        // Keyed on aviso: a new notice cancels the running timer and starts a fresh one; success
        // closes after 2 000 ms, an error after 6 000 ms. If the banner leaves composition first,
        // the timer is cancelled and onCerrar is not called.
        delay(if (ok) 2_000L else 6_000L)
        onCerrar()
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(colorFondo)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            if (ok) AppIcons.checkCircle else AppIcons.warning,
            null,
            tint = colorTexto,
        )
        // The error text may take two lines while the file name is cut to one with an ellipsis; in
        // both cases the weighted text takes the remaining width.
        when (aviso) {
            is AvisoPdfFiscal.Listo -> {
                AppText(
                    "PDF listo",
                    style = AppTheme.typography.labelLarge,
                    color = colorTexto,
                    fontWeight = FontWeight.SemiBold,
                )
                AppText(
                    aviso.nombre,
                    style = AppTheme.typography.bodySmall,
                    color = c.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
            }
            is AvisoPdfFiscal.Error -> AppText(
                aviso.mensaje,
                style = AppTheme.typography.bodySmall,
                color = c.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

// Dashboard layout (Tablero): arranges the fiscal cards in two scrollable columns.
@Composable
private fun Tablero(
    state: ReporteFiscalUiState,
    actions: ReporteFiscalActions,
) {
    // The left column takes 40% and the right 60% of the width, and each column scrolls on its
    // own.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = Dimens.spaceExtraLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier
                .weight(0.4f)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .padding(bottom = Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            // The inline error and the month-close notice come first, above the figures.
            ErrorRecarga(state = state, actions = actions)
            AvisoCierreMes(
                state = state,
                impuestoDe = actions.impuestoDe,
                onVer = actions.cambiarPeriodo,
            )

            ImpuestoCard(state = state)

            SeccionLabelFiscal("Herramientas")
            HerramientasCard(
                onVerDocumentos = actions.verDocumentos,
                onVerCompras = actions.verCompras?.let { { it(FiltroCreditoCompra.TODAS) } },
                onCertificarLote = actions.certificarLote,
            )
        }

        Column(
            modifier = Modifier
                .weight(0.6f)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .padding(bottom = Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            // IntrinsicSize.Max together with fillMaxHeight on both cards makes the sales and
            // purchases cards as tall as the taller one.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Max),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.Top,
            ) {
                VentasCard(
                    resumen = state.resumen,
                    onVerDocumentos = actions.verDocumentos,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
                // Small taxpayers get only the sales card, which then takes the full row width
                // through its weight.
                if (!state.esPequenoContribuyente) {
                    ComprasCard(
                        compras = state.resumenCompras,
                        disponible = state.comprasDisponible,
                        onVerCompras = actions.verCompras,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        conAvisoRegimen = true,
                    )
                }
            }

            // Shown only when purchase data is available and the regime reports purchases; its
            // callback opens the purchases list filtered to SIN.
            if (state.comprasDisponible && !state.esPequenoContribuyente) {
                AvisoSinCredito(
                    compras = state.resumenCompras,
                    onVerSinCredito = actions.verCompras?.let { { it(FiltroCreditoCompra.SIN) } },
                )
            }

            // The month-close section appears only when a current month is present.
            state.mesVigente?.let { mes ->
                SeccionLabelFiscal(texto = "Cierre del mes")
                CierreMesCard(mes = mes)
            }

            NotaCalculo(
                afiliacion = state.afiliacion,
                modifier = Modifier.padding(top = Dimens.spaceSmall, start = Dimens.spaceSmall),
            )
        }
    }
}

/**
 * Single-column board for narrow widths, with the same cards as the two-column board, except that
 * the tools come after the details and there is no notice about purchases without credit.
 */
@Composable
private fun TableroApilado(state: ReporteFiscalUiState, actions: ReporteFiscalActions) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        ErrorRecarga(state = state, actions = actions)
        AvisoCierreMes(state, actions.impuestoDe, actions.cambiarPeriodo)

        ImpuestoCard(state = state)

        SeccionLabelFiscal(texto = "Detalle del período")
        VentasCard(resumen = state.resumen, onVerDocumentos = actions.verDocumentos)
        // Los pequeños contribuyentes no reportan compras
        if (!state.esPequenoContribuyente) {
            ComprasCard(
                compras = state.resumenCompras,
                disponible = state.comprasDisponible,
                onVerCompras = actions.verCompras
            )
        }
        state.mesVigente?.let { mes ->
            SeccionLabelFiscal(texto = "Cierre del mes")
            CierreMesCard(mes = mes)
        }
        SeccionLabelFiscal(texto = "Herramientas")
        HerramientasCard(
            onVerDocumentos = actions.verDocumentos,
            onVerCompras = actions.verCompras?.let { verCompras -> { verCompras(FiltroCreditoCompra.TODAS) } },
            onCertificarLote = actions.certificarLote
        )

        NotaCalculo(afiliacion = state.afiliacion, modifier = Modifier.padding(top = Dimens.spaceSmall))
    }
}

/**
 * Inline error for a board that already has data; when nothing has loaded yet, the full-screen
 * error view is used instead. Retry calls recargar and shows progress while isLoading.
 */
@Composable
private fun ErrorRecarga(state: ReporteFiscalUiState, actions: ReporteFiscalActions) {
    state.error?.let { error ->
        ErrorSeccionView(mensaje = error, onReintentar = actions.recargar, cargando = state.isLoading)
    }
}

/**
 * Drawn instead of every other view when state.permisoDenegado is set.
 */
@Composable
private fun BloqueoPermiso() {
    StateViewContent(
        icon = AppIcons.lock,
        iconTint = AppTheme.colorScheme.onSurfaceVariant,
        title = "Sin acceso al tablero fiscal",
        description = "Los reportes fiscales / SAT solo son visibles para administradores.",
        modifier = Modifier.fillMaxSize()
    )
}

// Shimmer placeholder layout for the fiscal report, in its two-column and single-column forms.
@Composable
private fun FiscalSkeleton(columnas: Boolean) {
    // Same side and bottom padding as the boards, so the placeholders line up with the cards that
    // replace them.
    val padding = Modifier.padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge)
    if (columnas) {
        // Mirrors the two-column board: a 40/60 split, with two side-by-side blocks on the right
        // where the sales and purchases cards go.
        Row(modifier = Modifier.fillMaxSize().then(padding), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
            Column(modifier = Modifier.weight(0.4f), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                ShimmerBlock(height = 260.dp)
                ShimmerBlock(height = 170.dp)
            }
            Column(modifier = Modifier.weight(0.6f), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                    Box(modifier = Modifier.weight(1f)) { ShimmerBlock(height = 150.dp) }
                    Box(modifier = Modifier.weight(1f)) { ShimmerBlock(height = 150.dp) }
                }
                ShimmerBlock(height = 280.dp)
            }
        }
    } else {
        Column(modifier = Modifier.fillMaxSize().then(padding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            ShimmerBlock(height = 260.dp)
            ShimmerBlock(height = 150.dp)
            ShimmerBlock(height = 150.dp)
        }
    }
}

// Mes de ejemplo con ventas diarias (domingos sin ventas) y compras cada seis días.
private fun mesEjemplo(periodo: PeriodoFiscal): FiscalMes {
    // One entry per day, from index 0 up to the day number of finReal, counted from
    // periodo.inicio.
    val dias = (0 until periodo.finReal.day).map { i ->
        val fecha = periodo.inicio.plus(i, DateTimeUnit.DAY)
        // Sundays (ordinal 6, since DayOfWeek starts at Monday) get no sales. Other days compute
        // (i * 137) % 2400 first and then add 1800; for example i = 20 gives 2740 % 2400 = 340, so
        // 2140.
        val ventas = if (fecha.dayOfWeek.ordinal == 6) 0 else 1800 + i * 137 % 2400
        // Purchases fall only on indexes where i % 6 == 2 (2, 8, 14, 20, 26); for example i = 2
        // gives 3200 + 182 = 3382.
        val compras = if (i % 6 == 2) 3200 + i * 91 % 1500 else 0
        // Days without sales get a count of zero; the others get 10 plus i % 9, so a value from 10
        // to 18.
        FiscalDia(
            fecha,
            if (ventas == 0) 0L else 10L + i % 9,
            Decimal("$ventas.00"),
            Decimal("0"),
            Decimal("$compras.00"),
            Decimal("0")
        )
    }
    // The daily list is the last argument; the totals above are fixed values and are not summed
    // from the days.
    return FiscalMes(
        periodo.inicio.year,
        10,
        periodo.inicio,
        periodo.finReal,
        true,
        periodo.plazoDeclaracion,
        FiscalResumenVentas(412L, Decimal("86450.00"), Decimal("9262.50")),
        FiscalComprasResumen.vacio(),
        Decimal("1250.00"),
        Decimal("2372.50"),
        Decimal.ZERO,
        FiscalDocumentosTotales(3L, Decimal("845.00"), Decimal("90.54")),
        emptyList(),
        emptyList(),
        dias
    )
}

/**
 * conSinDefinir switches three of the counts: with false they become 2, 0 and 0, while the amounts
 * stay the same.
 */
private fun comprasEjemplo(conSinDefinir: Boolean = true): FiscalComprasResumen {
    return FiscalComprasResumen(
        38L,
        Decimal("52300.00"),
        Decimal("5603.57"),
        if (conSinDefinir) 7L else 2L,
        Decimal("4120.00"),
        if (conSinDefinir) 5L else 0L,
        Decimal("3010.00"),
        if (conSinDefinir) 3L else 0L
    )
}

private fun estadoEjemplo(
    afiliacion: AfiliacionIva = AfiliacionIva.GENERAL,
    conMes: Boolean = true,
    conCierre: Boolean = true
): ReporteFiscalUiState {
    // The month before HOY_EJEMPLO serves as both the month close and the detail month.
    val anterior = PeriodoFiscal.actual(RangoFecha.MES, HOY_EJEMPLO).desplazar(-1)
    // Without the month, the period is the current week and detalleMes stays null.
    val periodo = if (conMes) anterior else PeriodoFiscal.actual(RangoFecha.SEMANA, HOY_EJEMPLO)
    val resumen = FiscalResumenVentas(412L, Decimal("86450.00"), Decimal("9262.50"), afiliacion)
    val compras = comprasEjemplo(conSinDefinir = false)
    // Régimen general: débito menos crédito; otros regímenes usan un valor fijo.
    val ivaAPagar = if (afiliacion == AfiliacionIva.GENERAL) {
        resumen.ivaDebito - compras.ivaCredito
    } else {
        Decimal("4322.50")
    }
    return ReporteFiscalUiState(
        hoy = HOY_EJEMPLO,
        periodo = periodo,
        resumen = resumen,
        resumenPeriodo = periodo,
        resumenCompras = compras,
        impuestoPropio = ivaAPagar,
        cierreAnterior = if (conCierre) CierreMesFiscal(anterior, resumen, compras, true) else null,
        detalleMes = if (conMes) mesEjemplo(anterior) else null
    )
}

// Read-only detail of a sale, reloaded whenever the selected sale changes.
@Composable
private fun ventaDetalleConsulta(vm: VentaDetalleViewModel, lote: CertificarLoteActions, ventaId: Long, modifier: Modifier) {
    // Keyed on ventaId: opening another sale reloads the detail view model, while recompositions
    // with the same id do not.
    LaunchedEffect(ventaId) { vm.abrir(ventaId) }
    VentaDetalleConsultaPanel(
        vm = vm,
        onCerrar = lote.cerrarVenta,
        modifier = modifier,
    )
}

// Full detail panel of a sale, reloaded whenever the selected sale changes.
@Composable
private fun panelVentaDetalle(vm: VentaDetalleViewModel, cerrarVenta: () -> Unit, ventaId: Long, modifier: Modifier) {
    LaunchedEffect(ventaId) { vm.abrir(ventaId) }
    VentaDetallePanel(
        vm = vm,
        cerrarDetalle = cerrarVenta,
        modifier = modifier,
    )
}

/**
 * Draws the open subscreen; TABLERO draws nothing here because the body slot draws the board.
 */
@Composable
private fun reporteFiscalSubpantalla(
    documentos: DocumentosFiscalesActions,
    panelVenta: (@Composable (Long, Modifier) -> Unit)?,
    compras: ComprasFiscalesActions,
    lote: CertificarLoteActions,
    ventaPreview: (@Composable (Long, Modifier) -> Unit)?,
    stateDelegate: State<ReporteFiscalUiState>,
) {
    // Reading through the State delegate picks up the value when this composable runs; the caller
    // wraps state with rememberUpdatedState.
    val state by stateDelegate
    when (state.subpantalla) {
        SubpantallaFiscal.TABLERO -> Unit
        // Documents get panelVenta and the batch screen gets ventaPreview; purchases get no sale
        // panel.
        SubpantallaFiscal.DOCUMENTOS -> DocumentosFiscalesContent(
            state,
            documentos,
            panelVenta,
        )
        SubpantallaFiscal.COMPRAS -> ComprasFiscalesContent(
            state = state,
            actions = compras,
        )
        SubpantallaFiscal.LOTE -> CertificarLoteContent(
            state = state,
            actions = lote,
            ventaPreview = ventaPreview,
        )
    }
}

@Composable
private fun BoxWithConstraintsScope.reporteFiscalContentBox(state: ReporteFiscalUiState, actions: ReporteFiscalActions) {
    // Wide layouts show the board in columns, narrow ones stack it.
    val columnas = maxWidth >= Dimens.reportColumnsBreakpoint
    // Branch order matters: the first load shows the skeleton, a failed first load shows a
    // full-screen error with retry, and once loaded, errors show inline while the board picks
    // columns or a stack. For example, isLoading with cargado true skips the skeleton and draws
    // the board under the header's progress bar.
    when {
        state.isLoading && !state.cargado -> FiscalSkeleton(columnas = columnas)
        !state.cargado && state.error != null -> ErrorStateView(
            description = state.error,
            onRefresh = actions.recargar,
            isRefreshing = state.isLoading,
            modifier = Modifier.fillMaxSize(),
        )
        columnas -> Tablero(state, actions)
        else -> TableroApilado(state, actions)
    }
}

/**
 * Cuerpo de la pantalla: bloqueo por permiso, una subpantalla distinta del tablero,
 * o la cabecera con el tablero ocupando el resto del alto.
 */
@Composable
private fun ReporteFiscalContentSlot(
    state: ReporteFiscalUiState,
    actions: ReporteFiscalActions,
    subpantalla: @Composable () -> Unit,
) {
    // Permission is checked first, so a denied user sees the block even when a subscreen is set.
    when {
        state.permisoDenegado -> BloqueoPermiso()
        state.subpantalla != SubpantallaFiscal.TABLERO -> subpantalla()
        else -> Column(Modifier.fillMaxSize()) {
            Header(state, actions)
            // weight(1f) gives the box the height left under the header, and BoxWithConstraints
            // exposes its maxWidth for the layout choice.
            BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
                ReporteFiscalBoxContent(state, actions, this)
            }
        }
    }
}

/** Contenido del preview con el diálogo de PDF fiscal abierto para el periodo dado. */
@Composable
private fun FiscalPdfPreviewContent(periodo: PeriodoFiscal) {
    // The sample state with the dialog forced visible for periodo, paired with the preview action
    // bundle.
    ReporteFiscalContent(
        state = estadoEjemplo().copy(
            pdfDialog = FiscalPdfDialogState(true, periodo),
        ),
        actions = accionesEjemplo,
    )
}

/** Subpantalla abierta (documentos, compras o lotes) con los paneles de venta que haya. */
@Composable
private fun ReporteFiscalContentSlot(
    state: ReporteFiscalUiState,
    documentos: DocumentosFiscalesActions,
    compras: ComprasFiscalesActions,
    lote: CertificarLoteActions,
    panelVenta: (@Composable (Long, Modifier) -> Unit)?,
    ventaPreview: (@Composable (Long, Modifier) -> Unit)?,
) {
    // rememberUpdatedState wraps the current state in a State that is updated on each
    // recomposition.
    reporteFiscalSubpantalla(documentos, panelVenta, compras, lote, ventaPreview, rememberUpdatedState(state))
}

/** Cuerpo: bloqueo por permiso, la subpantalla abierta o la cabecera con el tablero. */
@Composable
private fun BodyFiscal(state: ReporteFiscalUiState, subpantalla: (@Composable () -> Unit)?, actions: ReporteFiscalActions) {
    // A null slot becomes an empty lambda, so the slot can always be called.
    ReporteFiscalContentSlot(state, actions, subpantalla ?: {})
}

@Composable
private fun ReporteFiscalBoxContent(state: ReporteFiscalUiState, actions: ReporteFiscalActions, scope: BoxWithConstraintsScope) {
    // with(scope) provides the receiver, so the extension can read maxWidth.
    with(scope) { reporteFiscalContentBox(state, actions) }
}
