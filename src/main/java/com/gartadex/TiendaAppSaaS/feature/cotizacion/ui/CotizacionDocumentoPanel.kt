/*
 * Renders one quote as a ticket-style document with a toolbar, an inline print banner, a dispatch
 * button and its dialogs. CotizacionDetallePanel collects the view model's uiState and hands it to
 * the stateless CotizacionDocumentoContent, together with remembered view-model method references.
 * CotizacionDocumentoContent picks between a full error view, a shimmer placeholder and the
 * ticket, depending on whether the header (cabecera) and the detail have arrived. The ticket is
 * TicketCotizacion wrapping DocumentoContenido in paper with an optional stamp, and
 * DocumentoContenido lists header data, sorted product lines and totals. The share, dispatch and
 * backend-response dialogs show whenever their slice of state is non-null, and their callbacks go
 * back into the view model, which emits a new state.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.SelloColores
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.ajusteLinea
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.totalesDescuento
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.CompartirDocumentoCallbacks
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.CompartirDocumentoDialog
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ImpresionInlineBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppDashedDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppSelloStamp
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppTicketPaper

// Panel that shows a quote and wires its actions to the view model.
@Composable
fun CotizacionDetallePanel(
    viewModel: CotizacionDetalleViewModel,
    onCerrar: () -> Unit,
    modifier: Modifier = Modifier,
    irACaja: ((Long) -> Unit)? = null
) {
    // Every emission of uiState recomposes the panel, and the dialogs below read the same snapshot
    // as the content, so a dialog opens or closes in the same frame as the toolbar updates.
    val state by viewModel.uiState.collectAsState()

    // Method references are remembered per view model so children get the same lambda instance
    // across recompositions, and a new view model produces fresh references.
    val onRefrescar = remember(viewModel) { viewModel::refresh }
    // puedeImprimir is re-read on each recomposition, and a null callback makes the content omit
    // the print button entirely rather than disabling it.
    val onImprimir = if (viewModel.puedeImprimir) remember(viewModel) { viewModel::imprimir } else null
    // Same pattern as printing: when sharing is not allowed the callback is null and no share
    // button is composed.
    val onCompartir = if (viewModel.puedeCompartir) remember(viewModel) { viewModel::compartir } else null
    val onDespachar = remember(viewModel) { viewModel::abrirDespachar }
    // The banner's close action resets the print state, which is how a finished or failed print
    // banner goes away.
    val onEstadoImpresionTerminal = remember(viewModel) { viewModel::resetearImpresion }

    // The content receives only state and callbacks, so it can be previewed or reused without a
    // view model.
    CotizacionDocumentoContent(
        state = state, onCerrar = onCerrar, onRecargar = onRefrescar, modifier = modifier,
        onImprimir = onImprimir, onCompartir = onCompartir, onDespachar = onDespachar,
        onCerrarImpresion = onEstadoImpresionTerminal
    )

    // Diálogo para compartir el documento pendiente.
    state.documento?.let { pendiente ->
        val compartirCallbacks = remember(viewModel) { CompartirDocumentoCallbacks(
            onFormato = viewModel::recordarFormatoCompartir,
            onCopiar = viewModel::copiarArchivoCompartir,
            onAbrir = viewModel::abrirArchivoCompartir,
            onMostrarEnCarpeta = viewModel::mostrarArchivoCompartir,
            onGuardarComo = viewModel::guardarArchivoCompartir,
            onEnviado = viewModel::avisarArchivoCopiado,
            onCerrarAviso = viewModel::cerrarAvisoCompartir,
            onDismiss = viewModel::cerrarCompartir
        ) }
        // The dialog stays composed as long as state.documento is non-null, and the view model
        // ends it through cerrarCompartir (onDismiss), which is expected to clear that field.
        CompartirDocumentoDialog(
            documento = pendiente,
            aviso = state.aviso,
            callbacks = compartirCallbacks
        )
    }

    // The dispatch dialog needs both the pending dispatch state and a loaded header, so if the
    // header is still null the dialog is simply not shown even when a dispatch is pending.
    state.despachar?.let { pendiente ->
        state.cabecera?.let { cab ->
            val onConfirmarDespachar = remember(viewModel) { viewModel::confirmarDespachar }
            // Closing here only tells the view model; the dialog disappears once state.despachar
            // becomes null.
            val onCerrarDespachar = remember(viewModel) { viewModel::cerrarDespachar }
            // The navigation lambda closes the dispatch dialog first and then calls irACaja with
            // the quote id, so the dialog does not linger over the cash screen; it is keyed on
            // irACaja too so a new navigation callback replaces the old one, and a null irACaja
            // passes null down.
            val onIrACajaDespachar = if (irACaja == null) null else remember(viewModel, irACaja) { lambda@{ cotizacionId: Long ->
                viewModel.cerrarDespachar()
                // Runs after cerrarDespachar so navigation happens with the dialog state already
                // cleared.
                irACaja(cotizacionId)
            } }
            // Confirmation, closing and navigation are all routed back to the view model or the
            // caller; the dialog itself keeps no state beyond what DespacharDialogState holds.
            DespacharCotizacionDialog(
                cabecera = cab,
                dialogo = pendiente,
                onConfirmar = onConfirmarDespachar,
                onCerrar = onCerrarDespachar,
                irACaja = onIrACajaDespachar
            )
        }
    }

    // Always composed; whether a backend response dialog is visible depends only on
    // viewModel.dialogState, and closing it goes through cerrarDialogo.
    DialogResponseBackend(
        dialogState = viewModel.dialogState, 
        onClose = remember(viewModel) { viewModel::cerrarDialogo }
    )
}

// Documento de la cotización: cabecera con acciones, banner de impresión,
// botón de despacho y el ticket (o los estados de error y carga).
@Composable
fun CotizacionDocumentoContent(
    state: CotizacionDetalleUiState,
    onCerrar: () -> Unit,
    onRecargar: () -> Unit,
    modifier: Modifier = Modifier,
    onImprimir: (() -> Unit)? = null,
    onCompartir: (() -> Unit)? = null,
    onDespachar: () -> Unit = {},
    onCerrarImpresion: () -> Unit = {},
) {
    // The color scheme is read once and reused by the header texts below.
    val colors = AppTheme.colorScheme
    // A null cabecera means the document has not loaded yet; this single value drives the title
    // fallback, which toolbar buttons appear and the loading/error branches further down.
    val cabecera = state.cabecera

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    end = Dimens.spaceMedium,
                    top = Dimens.spaceLarge,
                    bottom = Dimens.spaceLarge,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.Top,
        ) {
            // The title column takes all free width so the action buttons keep their size and long
            // titles are ellipsized instead of pushing them off.
            Column(Modifier.weight(1f)) {
                // Until the header loads the generic title "Cotización" is shown.
                AppText(
                    text = cabecera?.documento ?: "Cotización",
                    style = AppTheme.typography.titleLarge,
                    color = colors.onSurface,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Client and issue date only exist once the header is present.
                if (cabecera != null) {
                    AppText(
                        text = cabecera.cliente,
                        style = AppTheme.typography.bodyMedium,
                        color = colors.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The issue date goes through fechaCotizacion, the same formatter used for
                    // every date in the ticket.
                    AppText(
                        text = "Emisión ${fechaCotizacion(cabecera.fechaEmision)}",
                        style = AppTheme.typography.labelSmall,
                        color = colors.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
            // The print button needs both an allowed callback and a loaded header, since there is
            // nothing to print before the header exists.
            if (onImprimir != null && cabecera != null) {
                AppTooltip(text = "Imprimir ticket") {
                    // Disabled while document actions are blocked or while a print job is in the
                    // Imprimiendo state, which keeps a second print from starting during the
                    // first.
                    AppIconButton(
                        onClick = onImprimir,
                        enabled = state.accionesDocumento &&
                            state.impresion !is EstadoImpresion.Imprimiendo,
                    ) {
                        AppIcon(AppIcons.print)
                    }
                }
            }
            // Sharing follows the same rule as printing: callback allowed and header loaded.
            if (onCompartir != null && cabecera != null) {
                AppTooltip(text = "Compartir documento") {
                    // Disabled while a share file is being generated, so repeated taps cannot
                    // start another generation.
                    AppIconButton(
                        onClick = onCompartir,
                        enabled = state.accionesDocumento && !state.generandoCompartir,
                    ) {
                        // During generation the icon is swapped for a small loading indicator
                        // inside the same button, keeping the toolbar layout stable.
                        if (state.generandoCompartir) {
                            AppStatusLoadingIndicator(size = Dimens.iconSmall)
                        } else {
                            AppIcon(AppIcons.share)
                        }
                    }
                }
            }
            // Reload is disabled while any load is running, which avoids overlapping refresh
            // requests.
            AppToolbarButton(
                onClick = onRecargar,
                label = "Recargar",
                icon = AppIcons.refresh,
                enabled = !state.isLoading,
            )
            // The tooltip mentions the Esc key; this composable only wires the click to onCerrar.
            AppTooltip(text = "Cerrar (Esc)") {
                AppToolbarButton(
                    onClick = onCerrar,
                    label = "Cerrar",
                    icon = AppIcons.close,
                )
            }
        }

        // Barra de progreso mientras se recarga el documento ya mostrado.
        if (cabecera != null && state.isLoading) {
            // Shown only when a header is already on screen; with no header the shimmer below
            // already signals loading.
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }

        // Banner inline del estado de impresión.
        ImpresionInlineBanner(
            estado = state.impresion,
            onCerrar = onCerrarImpresion,
            modifier = Modifier.padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceMedium,
            ),
        )

        // The dispatch button only appears when the state allows dispatching; tapping it opens the
        // dispatch dialog through onDespachar.
        if (state.puedeDespachar) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.spaceExtraLarge,
                        end = Dimens.spaceExtraLarge,
                        bottom = Dimens.spaceMedium,
                    ),
                horizontalArrangement = Arrangement.Start,
            ) {
                AppButton(
                    onClick = onDespachar,
                    content = { despacharButtonContent() },
                )
            }
        }

        when {
            // Branch order matters: an error with no header replaces the whole body with a
            // full-size error view and retry.
            cabecera == null && state.error != null -> {
                ErrorStateView(
                    description = state.error,
                    onRefresh = onRecargar,
                    modifier = Modifier.fillMaxSize(),
                )
            }

            // No header and no error means the first load is still running, so two shimmer blocks
            // of 260 and 320 dp stand in for the ticket.
            cabecera == null -> {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    // The two heights roughly stand for the header area and the line list of the
                    // ticket.
                    ShimmerBlock(260.dp)
                    ShimmerBlock(320.dp)
                }
            }

            else -> {
                // Once a header exists the ticket is always shown, scrolled vertically, with
                // doubled bottom padding so its end is not flush with the edge.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(
                            start = Dimens.spaceExtraLarge,
                            end = Dimens.spaceExtraLarge,
                            bottom = Dimens.spaceExtraLarge * 2,
                        ),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    // Error no bloqueante del detalle: se muestra sobre el ticket
                    // que ya cargó en vez de reemplazar todo el contenido.
                    if (state.detalle != null) {
                        // With the detail already loaded the error appears as a section above the
                        // ticket, and retrying reuses onRecargar while showing progress from
                        // isLoading.
                        state.error?.let { err ->
                            ErrorSeccionView(
                                message = err,
                                onReintentar = onRecargar,
                                isLoading = state.isLoading,
                            )
                        }
                    }
                    // fallo is true only when there is an error and no detail; e.g. error set with
                    // detail null yields fallo = true and the ticket itself shows the retry block,
                    // while the same error with a detail yields false and the section above
                    // handles it.
                    TicketCotizacion(
                        cabecera = cabecera,
                        detalle = state.detalle,
                        cargando = state.isLoading,
                        fallo = state.error != null && state.detalle == null,
                        onReintentar = onRecargar,
                    )
                    // The closing notice needs the detail because the reason, author and update
                    // date come from it.
                    state.detalle?.let { detalle ->
                        AvisoCierre(estado = cabecera.estado, detalle = detalle)
                    }
                }
            }
        }
    }
}

/* ---------- Ticket (composición: papel + contenido + sello opcional) ---------- */

@Composable
private fun TicketCotizacion(
    cabecera: CotizacionCabecera,
    detalle: CotizacionDetalleResponse?,
    cargando: Boolean,
    fallo: Boolean,
    onReintentar: () -> Unit
) {
    // Sello según el estado de la cotización: anulada, convertida o vencida; si no, ninguno
    val sello = when {
        // The when picks the first matching case, so an annulled quote that is also past due gets
        // the "Anulada" stamp, never "Vencida".
        cabecera.estado == EstadoCotizacion.ANULADA -> "Anulada" to SelloColores.Anulado
        // A converted quote reuses the paid stamp colors.
        cabecera.estado == EstadoCotizacion.CONVERTIDA -> "Convertida" to SelloColores.Pagado
        // Due status is only checked when the estado is neither annulled nor converted.
        cabecera.vencida -> "Vencida" to SelloColores.Pendiente
        else -> null
    }

    // The Box stacks the stamp over the paper, and the stamp is centered over the whole ticket.
    Box(contentAlignment = Alignment.TopStart) {
        AppTicketPaper {
            when {
                // Loading wins over everything, so during a reload the ticket content is replaced
                // by a spinner even if a detail was already loaded.
                cargando -> Box(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 56.dp),
                    contentAlignment = Alignment.Center
                ) { CircularProgressIndicator(strokeWidth = 2.dp) }
                // The failure block appears only when no detail exists, matching how fallo is
                // computed by the caller.
                fallo -> CotizacionErrorBloque(onReintentar = onReintentar)
                // No detail, no loading and no failure falls back to the empty hint block.
                detalle == null -> CotizacionEmptyHintBloque()
                else -> DocumentoContenido(cabecera, detalle, cargando = false, fallo = false, onReintentar = {})
            }
        }
        // The stamp is drawn after the paper so it paints on top of the content.
        if (sello != null) {
            AppSelloStamp(
                texto = sello.first,
                color = sello.second,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}

// Contenido del documento de la cotización: cabecera, datos, líneas de producto y totales.
@Composable
internal fun DocumentoContenido(
    cabecera: CotizacionCabecera,
    detalle: CotizacionDetalleResponse?,
    cargando: Boolean,
    fallo: Boolean,
    onReintentar: () -> Unit,
) {
    // Short aliases for the theme scheme and typography used throughout this layout.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Tag de estado de la cotización.
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tag shows both the estado and the due flag, so a due quote is marked here as well as
        // by the stamp.
        CotizacionEstadoTag(cabecera.estado, cabecera.vencida)
    }

    // Title and document number are centered, unlike the left-aligned data rows below.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppText(
            text = "COTIZACIÓN",
            color = cs.onSurface,
            style = ty.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        AppText(
            text = cabecera.documento,
            color = cs.onSurfaceVariant,
            style = ty.labelMedium,
        )
    }

    // Dashed dividers split the ticket into header, data, lines and totals sections.
    AppDashedDivider()

    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Client and issue date are always present; the next two rows are skipped when their
        // values are null.
        FilaDato("Cliente", cabecera.cliente)
        cabecera.referencia?.let { FilaDato("Referencia", it) }
        cabecera.creadoPor?.let { FilaDato("Cotizó", it) }
        // Dates here share fechaCotizacion with the toolbar subtitle.
        FilaDato("Emisión", fechaCotizacion(cabecera.fechaEmision))
        // Null or blank due dates both show "Sin vencimiento"; the value turns to the error color
        // when cabecera.vencida is true.
        FilaDato(
            label = "Vencimiento",
            valor = cabecera.fechaVencimiento?.takeIf { it.isNotBlank() }
                ?.let(::fechaCotizacion) ?: "Sin vencimiento",
            resaltar = cabecera.vencida,
        )
        // Observation is shown as a stacked label and value because it can be long, and only when
        // it is non-blank.
        detalle?.observacion?.takeIf { it.isNotBlank() }?.let { FilaTexto("Observación", it) }
    }

    AppDashedDivider()

    // A loaded detail takes priority; if the detail is null and neither loading nor failure is
    // flagged, nothing is drawn in this section.
    when {
        detalle != null -> {
            val lineas = detalle.lineas
            // An empty line list still shows a ticket with a "Sin productos" hint between the
            // dividers.
            if (lineas.isEmpty()) {
                AppText(
                    text = "Sin productos",
                    modifier = Modifier.padding(vertical = 6.dp),
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
            } else {
                // Lines are shown by their orden field rather than list order; sortedBy is stable,
                // so lines with equal orden keep their original relative order.
                val ordenadas = lineas.sortedBy(CotizacionDetalleLineaResponse::orden)
                ordenadas.forEachIndexed { indice, linea ->
                    LineaDocumento(linea)
                    // Dividers go only between lines: with two lines exactly one divider is drawn,
                    // and none after the last.
                    if (indice < ordenadas.lastIndex) AppDashedDivider()
                }
            }
        }
        // This branch shows a small spinner with text when the detail is missing but loading.
        cargando -> Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppCircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = Dimens.progressStroke,
            )
            AppText(
                text = "Cargando productos…",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
        // Reached only with no detail, no loading and a failure flag, offering a retry through
        // onReintentar.
        fallo -> ErrorSeccionView(
            mensaje = "No se pudo cargar la cotización. Revisa la conexión e inténtalo de nuevo.",
            onReintentar = onReintentar,
        )
    }

    // Separates the line list from the totals.
    AppDashedDivider()

    // Ajuste global de las líneas: descuento o recargo.
    val ajuste = detalle?.lineas?.totalesDescuento()
    // The subtotal row is hidden unless the subtotal is strictly positive, so a zero subtotal
    // shows only the total.
    if (cabecera.subtotal.signum() > 0) {
        FilaTotal("Subtotal", formatCurrencyWithSymbol(cabecera.subtotal), false)
    }
    // Discount is checked before surcharge, so at most one adjustment row is shown.
    ajuste?.let {
        when {
            // A discount shows as a negative amount followed by its percentage in parentheses.
            it.hayDescuento -> FilaTotal(
                "Descuento total",
                "-${formatCurrencyWithSymbol(it.ajuste)}  (${it.porcentaje}%)",
                false,
            )
            // A surcharge is stored as a negative ajuste, so it is negated for display; e.g. an
            // ajuste of -10 prints as +10 in the currency format.
            it.hayRecargo -> FilaTotal(
                "Recargo total",
                "+${formatCurrencyWithSymbol(Decimal.ZERO - it.ajuste)}",
                false,
            )
        }
    }
    // Tax is likewise shown only when strictly positive.
    if (cabecera.totalImpuesto.signum() > 0) {
        FilaTotal("Impuesto", formatCurrencyWithSymbol(cabecera.totalImpuesto), false)
    }
    // The total row is always present and is the only one rendered emphasized.
    FilaTotal(label = "TOTAL", valor = formatCurrencyWithSymbol(cabecera.total), destacado = true)
}

/**
 * Draws one product line: name and code on the left with quantity, price and adjustment beneath,
 * and the line subtotal on the right.
 */
@Composable
private fun LineaDocumento(linea: CotizacionDetalleLineaResponse) {
    // Theme aliases for the line's colors and text styles.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The left column takes the free width so the subtotal on the right keeps its natural
        // width.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            /** Nombre con código interno en primario. */
            val codigoRef = linea.codigoInterno?.takeIf { it.isNotBlank() }
            // The name is one annotated text so the code prefix can carry its own color and
            // weight.
            AppText(
                text = buildAnnotatedString {
                    // With a blank or null internal code no bracket prefix is added and only the
                    // product name shows.
                    if (codigoRef != null) {
                        withStyle(
                            SpanStyle(
                                color = cs.primary,
                                fontWeight = FontWeight.SemiBold
                            )
                        ) {
                            // The code is wrapped in brackets with a trailing space, styled in the
                            // primary color and semibold.
                            append("[$codigoRef] ")
                        }
                    }
                    append(linea.nombreProducto)
                },
                color = cs.onSurface,
                style = ty.bodySmall.copy(fontWeight = FontWeight.Medium)
            )

            /**
             * Cantidad en la unidad de compra (`presentacionNombre` si existe, si no la
             * abreviatura base). Unidad de línea indefinida → no se añade sufijo.
             */
            val unidad = linea.presentacionNombre?.takeIf { it.isNotBlank() }
                ?: linea.unidadMedidaAbreviatura?.takeIf { it.isNotBlank() }
            // The presentation quantity is preferred, falling back to the base quantity when it is
            // null, and the result goes through sinCeros.
            val base = sinCeros(linea.cantidadPresentacion ?: linea.cantidad)
            // The unit is appended after a space only when one exists; with a base text of 5 and
            // unit Saco the result is "5 Saco", and with no unit it is just the base text.
            val desglose = "$base${unidad?.let { " $it" }.orEmpty()}"
            /** El precio de lista solo se muestra si existe y difiere del que se cobró. */
            val lista = linea.precioLista
            // The price line reads as quantity × price, with the list price inserted before the
            // charged price when it applies.
            AppText(
                text = buildAnnotatedString {
                    append("$desglose × ")
                    // A list price of 95.00 against a charged 90.00 shows 95.00 struck through and
                    // dimmed, then 90.00; equal or missing list prices skip the struck value.
                    if (lista != null && lista != linea.precioUnitario) {
                        withStyle(
                            SpanStyle(
                                color = cs.onSurfaceVariant.copy(alpha = 0.7f),
                                textDecoration = TextDecoration.LineThrough
                            )
                        ) { append(formatCurrencyWithSymbol(lista)) }
                        // Keeps a space between the struck list price and the charged price.
                        append(" ")
                    }
                    // The charged unit price is always shown last.
                    append(formatCurrencyWithSymbol(linea.precioUnitario))
                },
                color = cs.onSurfaceVariant,
                style = ty.labelSmall
            )
            // A null line adjustment draws no extra row; a positive one is a discount, and any
            // other value takes the surcharge branch.
            linea.ajusteLinea()?.let { ajuste ->
                if (ajuste.signum() > 0) {
                    // The discount amount is shown after a minus sign in a slightly transparent
                    // error color.
                    AppText(
                        text = "Desc. −${formatCurrencyWithSymbol(ajuste)}",
                        color = cs.error.copy(alpha = 0.85f),
                        style = ty.labelSmall
                    )
                } else {
                    // The surcharge amount arrives negative and is negated so it prints after a
                    // plus sign in the tertiary color.
                    AppText(
                        text = "Recargo +${formatCurrencyWithSymbol(Decimal.ZERO - ajuste)}",
                        color = cs.tertiary,
                        style = ty.labelSmall
                    )
                }
            }
        }
        // Fixed gap so the subtotal never touches the wrapped name text.
        Spacer(Modifier.width(Dimens.SpaceMedium))
        // The line subtotal is printed as received and is not recomputed from quantity and price.
        AppText(
            text = formatCurrencyWithSymbol(linea.subtotal),
            color = cs.onSurface,
            style = ty.bodySmall.copy(fontWeight = FontWeight.Medium)
        )
    }
}

// Row that displays one label and its value, with the value optionally
// highlighted in the error color.
@Composable
internal fun FilaDato(label: String, valor: String, resaltar: Boolean = false) {
    // The highlight only changes the value's color; the label always stays in the variant color.
    val cs = AppTheme.colorScheme
    // The label keeps its natural width and the spacing separates it from the value.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppText(
            text = label,
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.labelSmall,
        )
        // The value takes the remaining width and aligns to the end, so values line up on the
        // right edge regardless of label length.
        AppText(
            text = valor,
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.labelSmall,
            color = if (resaltar) cs.error else cs.onSurface,
            textAlign = TextAlign.End,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** Aviso de cierre: sólo si la cotización está anulada o convertida en venta. */
@Composable
private fun AvisoCierre(estado: EstadoCotizacion, detalle: CotizacionDetalleResponse) {
    // Colors for the notice are taken from the app theme, including its success extensions.
    val cs = AppTheme.colorScheme
    // Computed once because the icon, colors, texts and prefix handling all branch on it.
    val anulada = estado == EstadoCotizacion.ANULADA
    // Any other estado composes nothing.
    if (!anulada && estado != EstadoCotizacion.CONVERTIDA) return
    // Anulada → colores de error; Convertida → verde de éxito.
    val fondo = if (anulada) cs.errorContainer else cs.successGreenContainer
    val acento = if (anulada) cs.error else cs.successGreen
    // Si está anulada, el motivo se muestra sin los prefijos "Anulada. " y "Motivo: ".
    val motivo = detalle.motivoActualizacion
        ?.takeIf { it.isNotBlank() }
        ?.let { if (anulada) it.removePrefix("Anulada. ").removePrefix("Motivo: ") else it }
    // Blank author names count as missing.
    val quien = detalle.actualizadoPorNombre?.takeIf { it.isNotBlank() }
    // The update date uses the same formatter as the rest of the ticket.
    val cuando = detalle.fechaActualizacion?.let { fechaCotizacion(it) }
    // Only the present parts are joined: both give "por X el Y", one gives just that part, and
    // none gives an empty string, which hides the author row.
    val autoria = listOfNotNull(quien?.let { "por $it" }, cuando?.let { "el $it" }).joinToString(" ")
    // The notice is clipped to the large shape before filling so the background follows the
    // rounded corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(fondo)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // Block icon for annulled, check icon for converted; it is decorative, so no content
        // description.
        AppIcon(
            resId = if (anulada) AppIcons.block else AppIcons.checkCircle,
            contentDescription = null,
            tint = acento,
        )
        // Text column takes the space left of the icon.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // The title text follows the same anulada switch.
            AppText(
                text = if (anulada) "Cotización anulada" else "Cotización convertida en venta",
                style = AppTheme.typography.labelLarge,
                color = acento,
                fontWeight = FontWeight.SemiBold,
            )
            // The annulled prefix stripped earlier is added back here as a single "Motivo: ",
            // while converted quotes show the reason as stored.
            if (motivo != null) {
                AppText(
                    text = if (anulada) "Motivo: $motivo" else motivo,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurface,
                )
            }
            // The author row is prefixed with the matching verb, e.g. "Anulada por X el Y".
            if (autoria.isNotEmpty()) {
                AppText(
                    text = if (anulada) "Anulada $autoria" else "Convertida $autoria",
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
    }
}

// Label above its value, both in small text.
@Composable
private fun FilaTexto(
    label: String,
    valor: String
) {
    // Label and value are stacked rather than side by side, which leaves room for long texts such
    // as the observation.
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        // Label in the variant color.
        AppText(label, style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant)
        // Value in the surface color and semibold.
        AppText(valor, style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
    }
}

// Label and amount on one line; "destacado" renders it larger and bold.
@Composable
private fun FilaTotal(
    label: String,
    valor: String,
    destacado: Boolean
) {
    // Label at the start and amount at the end, pushed apart by SpaceBetween.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The emphasized row uses titleSmall bold for the label, otherwise labelMedium at normal
        // weight.
        AppText(label, style = if (destacado) AppTheme.typography.titleSmall else AppTheme.typography.labelMedium, color = AppTheme.colorScheme.onSurface, fontWeight = if (destacado) FontWeight.Bold else FontWeight.Normal)
        // The amount uses the same style choice but medium weight when not emphasized, so amounts
        // stand out slightly from their labels.
        AppText(valor, style = if (destacado) AppTheme.typography.titleSmall else AppTheme.typography.labelMedium, color = AppTheme.colorScheme.onSurface, fontWeight = if (destacado) FontWeight.Bold else FontWeight.Medium)
    }
}

// Part of the cotizacion document panel: the despachar dialog, the sample quote,
// the previews and the helpers of the detail and document content.

@Composable
private fun DespacharCotizacionDialog(
    cabecera: CotizacionCabecera,
    dialogo: DespacharDialogState,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit,
    irACaja: ((Long) -> Unit)?
) {
    // The scheme is passed into the content so it does not read the theme again.
    val cs = AppTheme.colorScheme
    AppDialog(
        // The dialog cannot be dismissed while the dispatch is being submitted
        onDismissRequest = { if (!dialogo.isSubmitting) onCerrar() },
        maxWidth = Dimens.dialogWidth,
        dismissOnBackPress = !dialogo.isSubmitting,
        dismissOnClickOutside = !dialogo.isSubmitting
    ) {
        // The header, the dialog state and all three callbacks are forwarded unchanged to the
        // content.
        DespacharCotizacionDialogContent(dialogo, cs, cabecera, onCerrar, irACaja, onConfirmar)
    }
}

/**
 * Sample quote for previews; its numbers are consistent: 5 × 90.00 = 450.00 and 2.5 × 20.00 =
 * 50.00 add to 500.00, and 446.43 subtotal plus 53.57 tax also give the 500.00 total.
 */
internal fun cabeceraEjemplo(): CotizacionDetalleResponse =
    CotizacionDetalleResponse(
        id = 12L,
        numeroInterno  = 12L,
        numeroDocumento = "COT-20261102-000012",
        estado         = "ENVIADA",
        nombreCliente  = "Ferretería El Martillo",
        fechaEmision   = "2026-11-02",
        fechaVencimiento = "2026-11-09",
        subtotal         = Decimal("446.43"),
        totalImpuesto    = Decimal("53.57"),
        total            = Decimal("500.00"),
        creadoPorNombre  = "Rosa Medina",
        fechaCreacion    = "2026-11-02T09:15:00",
        lineas = listOf(
            CotizacionDetalleLineaResponse(
                id               = 1L,
                codigoInterno        = "CEM42",
                nombreProducto       = "Cemento gris 42.5 kg",
                presentacionId       = 3L,
                presentacionNombre   = "Saco",
                cantidadPresentacion = Decimal("5"),
                cantidad             = Decimal("5"),
                precioLista          = Decimal("95.00"),
                precioUnitario       = Decimal("90.00"),
                subtotal             = Decimal("450.00")
            ),
            CotizacionDetalleLineaResponse(
                id                   = 2L,
                nombreProducto       = "Clavo 3 pulgadas",
                unidadMedidaAbreviatura = "lb",
                cantidad             = Decimal("2.5"),
                precioUnitario       = Decimal("20.00"),
                subtotal             = Decimal("50.00"),
                orden                = 2
            )
        )
    )

/**
 * Preview of the document at 460 by 760 dp with print and share callbacks present, so both toolbar
 * buttons can appear.
 */
@Preview(name = "Cotización abierta", widthDp = 460, heightDp = 760)
@Composable
private fun CotizacionDocumentoPreview() {
    // The theme wrapper supplies AppTheme colors and typography that the content reads.
    TiendaAppSaaSTheme {
        // The first sample line has a list price above its charged price, so the struck-through
        // price is exercised, while the second has no code and shows its base unit abbreviation.
        CotizacionDocumentoContent(
            state = CotizacionDetalleUiState(detalle = cabeceraEjemplo()),
            onCerrar = {},
            onRecargar = {},
            onImprimir = {},
            onCompartir = {}
        )
    }
}

/**
 * Same preview data with only the estado string replaced, for checking the due-state rendering.
 */
@Preview(name = "Cotización vencida", widthDp = 460, heightDp = 760)
@Composable
private fun CotizacionVencidaPreview() {
    // Same theme wrapper as the open preview.
    TiendaAppSaaSTheme {
        // copy changes just estado; every other field stays as in the sample.
        CotizacionDocumentoContent(
            state = CotizacionDetalleUiState(detalle = cabeceraEjemplo().copy(estado = "VENCIDA")),
            onCerrar = {},
            onRecargar = {},
            onImprimir = {},
            onCompartir = {}
        )
    }
}

/**
 * Returns the value held by the given State at the moment of the call.
 */
private fun detalleState(state: State<CotizacionDetalleUiState>): CotizacionDetalleUiState = state.value

/**
 * Same order as the lambda in the panel: close the dispatch dialog first, then navigate with the
 * quote id.
 */
private fun cerrarDespacharYIrACaja(viewModel: CotizacionDetalleViewModel, ir: (Long) -> Unit, id: Long) {
    viewModel.cerrarDespachar()
    ir(id)
}

/**
 * Icon-only print button; the tint drops to 0.38 alpha when disabled, on top of the button's own
 * enabled flag.
 */
@Composable
private fun ImprimirButton(onImprimir: () -> Unit, habilitado: Boolean, cs: ColorScheme) {
    // The click is ignored when habilitado is false.
    AppIconButton(onClick = onImprimir, enabled = habilitado) {
        AppIcon(AppIcons.print, "Imprimir ticket", tint = cs.onSurfaceVariant.copy(alpha = if (habilitado) 1f else 0.38f))
    }
}

/**
 * Share icon content: a spinner while the share file is generated, otherwise the share icon dimmed
 * when disabled.
 */
@Composable
private fun CompartirIcon(state: CotizacionDetalleUiState, cs: ColorScheme, habilitado: Boolean) {
    // The spinner uses the small icon size so the button keeps the same footprint.
    if (state.generandoCompartir) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(Dimens.smallIconSize),
            strokeWidth = Dimens.progressStroke
        )
    } else {
        // Full alpha when enabled, 0.38 when not, matching the print button.
        AppIcon(
            AppIcons.share,
            "Compartir documento",
            tint = cs.onSurfaceVariant.copy(alpha = if (habilitado) 1f else 0.38f)
        )
    }
}

/**
 * Share button that delegates its inner content and receives the enabled flag from the caller.
 */
@Composable
private fun BotonCompartir(
    habilitado: Boolean,
    onCompartir: () -> Unit,
    state: CotizacionDetalleUiState,
    cs: ColorScheme,
) {
    // enabled and the content's dimming both come from the same habilitado value, so they stay in
    // sync.
    AppIconButton(
        onClick = onCompartir,
        enabled = habilitado,
    ) {
        ContenidoBotonCompartir(state = state, cs = cs, habilitado = habilitado)
    }
}

/**
 * Close button without tooltip; the click goes straight to onCerrar.
 */
@Composable
private fun BotonCerrarDetalle(
    onCerrar: () -> Unit,
    cs: ColorScheme,
) {
    AppIconButton(
        onClick = onCerrar,
    ) {
        IconoCerrar(cs = cs)
    }
}

/**
 * Close icon tinted with the variant color and described as "Cerrar detalle" for accessibility.
 */
@Composable
private fun IconoCerrar(cs: ColorScheme) {
    AppIcon(
        vector = AppIcons.close,
        contentDescription = "Cerrar detalle",
        tint = cs.onSurfaceVariant,
    )
}

/**
 * Column-scoped wrapper that forwards every argument unchanged to DocumentoContenido.
 */
@Composable
private fun ColumnScope.TicketContenido(
    cabecera: CotizacionCabecera,
    detalle: CotizacionDetalleResponse?,
    cargando: Boolean,
    fallo: Boolean,
    onReintentar: () -> Unit,
) {
    // The parameters keep their names and order, so behavior is exactly that of
    // DocumentoContenido.
    DocumentoContenido(
        cabecera = cabecera,
        detalle = detalle,
        cargando = cargando,
        fallo = fallo,
        onReintentar = onReintentar,
    )
}

// Shows a progress indicator instead of the label while the dispatch is being submitted.
@Composable
private fun RowScope.BotonDespachar(
    dialogo: DespacharDialogState,
    cs: ColorScheme,
) {
    // While the dispatch is submitting the label is replaced by an 18 dp spinner in the onPrimary
    // color.
    if (dialogo.isSubmitting) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
    } else {
        // Idle state of the button shows the plain "Despachar" label.
        AppText("Despachar")
    }
}
