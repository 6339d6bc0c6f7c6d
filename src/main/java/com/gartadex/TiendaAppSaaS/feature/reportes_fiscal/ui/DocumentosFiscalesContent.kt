/*
 * Renders the fiscal documents (FEL) screen from a ReporteFiscalUiState and sends every user
 * action through DocumentosFiscalesActions callbacks instead of changing state itself.
 * DocumentosFiscalesContent splits the area below a sub header into the document list and a side
 * panel. The side panel hosts the caller-supplied sale composable when a sale is open. Documents
 * whose state puts them in documentoSinVenta open a details dialog instead. The list groups the
 * current documents by local day, using the annulment date in the annulled view and the emission
 * date otherwise, and feeds those groups to a LazyColumn of day headers and rows. Loading, error
 * and empty screens are chosen from the same state before any list is drawn, and pagination
 * appears only when there is more than one page.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumento
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.OrdenDocumentoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.RECEPTORES_FILTRO
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.TIPOS_DTE_FILTRO
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.VistaDocumentoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.etiquetaReceptor
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.etiquetaTipoDte
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import kotlinx.datetime.LocalDate

// Lays out the fiscal documents screen: a sub header above a row with the
// document list and a panel for the open sale or a placeholder.
@Composable
fun DocumentosFiscalesContent(
    state: ReporteFiscalUiState,
    actions: DocumentosFiscalesActions,
    panelVenta: (@Composable (ventaId: Long, modifier: Modifier) -> Unit)?,
) {
    // The Row below takes weight 1f, so the sub header keeps its natural height and the list and
    // panel share all remaining height.
    Column(modifier = Modifier.fillMaxSize()) {
        // recargando is true only when a load runs while documents are already on screen, so the
        // header can signal a refresh over the old data; a load with an empty list is shown by the
        // spinner inside the list instead.
        FiscalSubHeader(
            titulo = "Documentos FEL",
            subtitulo = "Facturas certificadas ante SAT",
            state = state,
            onVolver = actions.volver,
            onRangoChange = actions.cambiarRango,
            onPeriodoChange = actions.cambiarPeriodo,
            onRecargar = actions.recargar,
            recargando = state.isCargandoDocumentos && state.documentos.isNotEmpty(),
        )

        // The two children take weights 0.6 and 0.4 of the width left after the extra-large
        // spacing and side padding.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    end = Dimens.spaceExtraLarge,
                    bottom = Dimens.spaceExtraLarge,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        ) {
            // puedeAbrirVenta is false when no panel composable was passed; rows linked to a sale
            // then ignore clicks, while rows without a sale still open the dialog.
            ListaDocumentos(
                state = state,
                actions = actions,
                puedeAbrirVenta = panelVenta != null,
                modifier = Modifier.weight(0.6f).fillMaxHeight(),
            )

            // The panel area is clipped and tinted whether it shows a sale or the placeholder, so
            // both share the same rounded background.
            Box(
                modifier = Modifier
                    .weight(0.4f)
                    .fillMaxHeight()
                    .clip(AppTheme.shapes.large)
                    .background(AppTheme.colorScheme.surfaceContainerLow),
                contentAlignment = Alignment.TopStart,
            ) {
                // Copied into a local val so the null check below can smart cast it; a property
                // read on state could not be smart cast.
                val ventaIdAbierta = state.ventaAbiertaId
                // Both conditions are required: an open sale id with no panel composable falls
                // back to the placeholder rather than showing nothing.
                if (ventaIdAbierta != null && panelVenta != null) {
                    panelVenta(ventaIdAbierta, Modifier.fillMaxSize())
                } else {
                    PanelSinSeleccion()
                }
            }
        }
    }

    // Composed after the Column so the dialog sits over the whole screen; it stays shown while
    // documentoSinVenta is non-null, and dismissing it calls actions.cerrarSinVenta.
    state.documentoSinVenta?.let { doc ->
        DocumentoFiscalDialog(documento = doc, onDismiss = actions.cerrarSinVenta)
    }
}

// Fiscal documents list: totals, tabs, search, filters, document groups,
// pagination and empty or error states.
@Composable
private fun ListaDocumentos(
    state: ReporteFiscalUiState,
    actions: DocumentosFiscalesActions,
    puedeAbrirVenta: Boolean,
    modifier: Modifier
) {
    // The annulled view switches which date drives both the day grouping and the time shown on
    // each row.
    val anuladosActivo = state.docVista == VistaDocumentoFiscal.ANULADOS
    // Remembered per value of anuladosActivo so the lambda keeps one identity across
    // recompositions and the grouping below is not recomputed just because a new lambda was
    // created.
    val fechaDe = remember(anuladosActivo) { { doc: FiscalDocumento -> fechaSegunEstado(anuladosActivo, doc) } }
    // Recomputed only when the document list or the view changes; in ANULADOS a document emitted
    // one day and annulled two days later is listed under the later day.
    val grupos = remember(state.documentos, anuladosActivo) {
        agruparPorDia(state.documentos) { doc -> fechaLocalDe(fechaDe, doc) }
    }
    // The list state is hoisted here, outside the LazyColumn, so the effect below can scroll it
    // and it survives switching between the list and the empty or error screens.
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    // Each new value of docScrollTopSignal restarts the effect and jumps to the first item; the
    // effect also runs once on first composition.
    LaunchedEffect(state.docScrollTopSignal) { listState.scrollToItem(0) }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        // An exhaustive when over the enum, so adding a VistaDocumentoFiscal entry stops this from
        // compiling until it gets a title.
        val tituloTotal = when (state.docVista) {
            VistaDocumentoFiscal.VIGENTES -> "Facturado vigente"
            VistaDocumentoFiscal.EMITIDOS -> "Total emitido"
            VistaDocumentoFiscal.ANULADOS -> "Total anulado"
        }

        // The hero amount, count and IVA come from state.docTotales, not from summing the
        // documents on the current page.
        val totalFmt = formatCurrencyWithSymbol(state.docTotales.montoTotal)
        val contexto = state.periodo.etiqueta(state.hoy)
        // In the annulled view the period label is dimmed to onSurfaceVariant; the other views use
        // onSurface.
        val contextColor = if (anuladosActivo) AppTheme.colorScheme.onSurfaceVariant else AppTheme.colorScheme.onSurface
        ResumenHeroFiscal(
            titulo = tituloTotal,
            hero = totalFmt,
            stats = listOf(
                "Documentos" to "${state.docTotales.cantidad}",
                "IVA" to formatCurrencyWithSymbol(state.docTotales.montoImpuesto)
            ),
            contexto = contexto,
            contextColor = contextColor
        )

        // Selector de vista
        AppTabRow(
            opciones = VistaDocumentoFiscal.entries,
            seleccionada = state.docVista,
            label = { it.etiqueta },
            onSelect = actions.vista
        )

        // 4. Barra de búsqueda
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The typed text and the applied search are passed separately, so the field can tell
            // them apart; typing only calls busquedaTexto, and the search runs through
            // actions.buscar.
            BuscadorFiscal(
                valor = state.docBusqueda, aplicado = state.docBusquedaAplicada,
                placeholder = "Serie, número, UUID, NIT o nombre",
                onValorChange = actions.busquedaTexto,
                onBuscar = actions.buscar,
                modifier = Modifier.weight(1f)
            )

        }

        // 5. FILA DE FILTROS (MENÚS DESPLEGABLES Y BORRAR)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Options come from TIPOS_DTE_FILTRO and are labelled with etiquetaTipoDte; the chosen
            // value is sent to actions.tipoDte.
            FiltroMenuChip(
                label = "Tipo DTE",
                valorActual = state.docTipoDte,
                opciones = TIPOS_DTE_FILTRO,
                etiquetaDe = ::etiquetaTipoDte,
                onSeleccion = actions.tipoDte
            )

            // The same chip for the receptor type, with options from RECEPTORES_FILTRO and labels
            // from etiquetaReceptor.
            FiltroMenuChip(
                label = "Receptor",
                valorActual = state.docReceptorTipo,
                opciones = RECEPTORES_FILTRO,
                etiquetaDe = ::etiquetaReceptor,
                onSeleccion = actions.receptorTipo
            )

            // The order chip receives both the sort field and the direction, and reports changes
            // through actions.orden.
            OrdenMenuChip(
                ordenActual = state.docOrden,
                ascendente = state.docAscendente,
                onOrden = actions.orden
            )

            // The clear button appears only when hayFiltrosDocumentos is true, so it never shows
            // with nothing to clear.
            if (state.hayFiltrosDocumentos) {
                AppTextButton(
                    onClick = actions.limpiarFiltros
                ) {
                    Text("Borrar filtros")
                }
            }
        }

        // 6. LISTA DE RESULTADOS + ESTADOS VACÍO/ERROR
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The branch order matters. The spinner shows only on a load with nothing to show. The
            // error screen shows only when there are no documents. With documents present, an
            // error becomes a line at the top of the list and loading shows in the header.
            if (state.isCargandoDocumentos && state.documentos.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    AppCircularProgressIndicator()
                }
            } else if (state.errorDocumentos != null && state.documentos.isEmpty()) {
                // Retrying calls actions.recargar, and isRefreshing reflects the running load so
                // the button can show progress.
                StateViewContent(
                    icon = AppIcons.cloudOff,
                    iconTint = AppTheme.colorScheme.onSurfaceVariant,
                    title = "No se pudieron cargar",
                    description = state.errorDocumentos,
                    primaryButtonText = "Reintentar",
                    onPrimaryClick = actions.recargar,
                    isRefreshing = state.isCargandoDocumentos
                )
            } else if (state.documentos.isEmpty()) {
                // The empty message depends on whether filters are set; only then does it offer
                // Quitar filtros wired to limpiarFiltros, and otherwise both button text and click
                // are null.
                StateViewContent(
                    icon = AppIcons.receiptLong,
                    iconTint = AppTheme.colorScheme.onSurfaceVariant,
                    title = "Sin documentos",
                    description = if (state.hayFiltrosDocumentos) {
                        "Ningún documento coincide con los filtros en este período."
                    } else {
                        "No hay documentos ${state.docVista.etiqueta.lowercase()} en este período."
                    },
                    primaryButtonText = if (state.hayFiltrosDocumentos) "Quitar filtros" else null,
                    onPrimaryClick = if (state.hayFiltrosDocumentos) actions.limpiarFiltros else null
                )
            } else {
                // Uses the hoisted listState so the scroll-to-top signal reaches this list.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
                ) {
                    // fechaDe and anuladosActivo are passed through so each row shows the time of
                    // the same date that placed it in its day group.
                    contenidoListaDocumentos(state, grupos, puedeAbrirVenta, fechaDe, anuladosActivo, actions)
                }
            }
        }

        // 7. PAGINACIÓN
        if (state.docTotalPaginas > 1) {
            // Hidden when docTotalPaginas is 0 or 1; page changes go to actions.pagina and the
            // control gets the loading flag.
            AppPagination(
                paginaActual = state.docPagina,
                totalPaginas = state.docTotalPaginas,
                isLoading = state.isCargandoDocumentos,
                onPageChange = actions.pagina
            )
        }
    }
}

/**
 * Compact list card: a tinted DTE badge, the formatted number with the time beneath, and an ANUL
 * tag when asked; a selected row gets secondaryContainer, and others pass null as container
 * colour.
 */
@Composable
internal fun DocumentoFiscalRow(
    documento: FiscalDocumento,
    hora: String,
    mostrarAnulacion: Boolean,
    seleccionado: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Destructures the background and text colour pair chosen from the DTE type.
    val (fondoTipo, textoTipo) = coloresTipoDte(documento.tipoDte)
    AppElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
        containerColor = if (seleccionado) cs.secondaryContainer else null,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shows the raw tipoDte code, not its label, on the badge background with 8dp corners.
            AppText(
                text = documento.tipoDte,
                modifier = Modifier
                    .background(fondoTipo, RoundedCornerShape(8.dp))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                style = ty.labelSmall,
                color = textoTipo,
                fontWeight = FontWeight.SemiBold,
            )
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = numeroDocumento(documento),
                    style = ty.bodyMedium,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
                AppText(
                    text = hora,
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
            // Driven by the view rather than by documento.anulado, so in the annulled view every
            // row carries the tag.
            if (mostrarAnulacion) {
                AppText(
                    text = "ANUL",
                    modifier = Modifier
                        .background(cs.surfaceVariant, RoundedCornerShape(8.dp))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
    }
}

// Container/content colour pair for the badge of each DTE type.
@Composable
private fun coloresTipoDte(tipoDte: String): Pair<Color, Color> {
    // The type is uppercased before matching, so "fact" and "FACT" both get the primary pair; FCAM
    // and FCAP share tertiary, and any other code falls to surfaceVariant.
    val cs = AppTheme.colorScheme
    return when (tipoDte.uppercase()) {
        "FACT" -> cs.primaryContainer to cs.onPrimaryContainer
        "FPEQ" -> cs.secondaryContainer to cs.onSecondaryContainer
        "FCAM", "FCAP" -> cs.tertiaryContainer to cs.onTertiaryContainer
        else -> cs.surfaceVariant to cs.onSurfaceVariant
    }
}

/**
 * Shown in the side panel when no sale is open or no panel composable was provided.
 */
@Composable
private fun PanelSinSeleccion() {
    StateViewContent(
        icon = AppIcons.receiptLong,
        iconTint = AppTheme.colorScheme.onSurfaceVariant,
        title = "Elegí un documento",
        description = "Vas a ver la venta, su pago y su certificación sin salir de la lista.",
    )
}

/**
 * A label and value on one row, with the label muted and the value semibold, both in bodySmall.
 */
@Composable
private fun RotuloValor(
    rotulo: String,
    valor: String,
) {
    // The label and value stay top-aligned, so a long value that wraps lines up with the top of
    // its label.
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        AppText(
            text = rotulo,
            style = AppTheme.typography.bodySmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
        AppText(
            text = valor,
            style = AppTheme.typography.bodySmall,
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * A missing number gives "Sin número" even when a serie exists; serie "A" with numero "123" gives
 * "A-123", and numero "123" with no serie gives "123".
 */
private fun numeroDocumento(doc: FiscalDocumento): String =
    when {
        // The else branch can return doc.numero as a String only because this first case has
        // already excluded null.
        doc.numero == null -> "Sin número"
        doc.serie != null -> "${doc.serie}-${doc.numero}"
        else -> doc.numero
    }

/**
 * Detail dialog for a document without a linked sale: a tinted header, a scrolling body of fields
 * and a close button.
 */
@Composable
private fun DocumentoFiscalDialog(
    documento: FiscalDocumento,
    onDismiss: () -> Unit,
) {
    // A back press or a tap outside calls onDismiss, the same as the Cerrar button.
    Dialog(onDismissRequest = onDismiss) {
        // The width is 92% of the window, capped at 460dp.
        Surface(
            shape = RoundedCornerShape(Dimens.cardRadius),
            color = MaterialTheme.colorScheme.surface,
            modifier = Modifier
                .widthIn(max = 460.dp)
                .fillMaxWidth(0.92f),
        ) {
            Column {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f))
                        .padding(horizontal = 20.dp, vertical = Dimens.spaceExtraLarge),
                ) {
                    // The header shows the type label from etiquetaTipoDte, the formatted number
                    // and a warning-coloured note that no sale is linked.
                    AppText(
                        text = etiquetaTipoDte(documento.tipoDte),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    AppText(
                        text = numeroDocumento(documento),
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    AppText(
                        text = "Documento sin venta asociada",
                        color = MaterialTheme.colorScheme.getWarningAccent(),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // weight(1f, fill = false) lets the body shrink and scroll when the dialog would
                // exceed the window, keeping header and button visible, without stretching it when
                // content is short.
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp, vertical = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The receptor name falls back to "Sin nombre"; the optional fields after it
                    // appear only when their value is non-null.
                    DatoDialog(rotulo = "Receptor", valor = documento.receptorNombre ?: "Sin nombre")
                    documento.receptorId?.let { DatoDialog(rotulo = "NIT / CUI", valor = it) }
                    DatoDialog(rotulo = "Monto total", valor = formatCurrencyWithSymbol(documento.montoTotal))
                    DatoDialog(rotulo = "IVA", valor = formatCurrencyWithSymbol(documento.montoImpuesto))
                    // Dates go through fechaHoraFiscal; the certification date is shown only when
                    // present.
                    DatoDialog(rotulo = "Emisión", valor = documento.fechaEmision.fechaHoraFiscal())
                    documento.fechaCertificacion?.let { DatoDialog(rotulo = "Certificación", valor = it.fechaHoraFiscal()) }
                    documento.uuidAutorizacion?.let { DatoDialog(rotulo = "UUID de autorización", valor = it) }
                    // Annulment fields appear only for annulled documents; the annulment date is
                    // always listed then, and who annulled it and why only when known.
                    if (documento.anulado) {
                        DatoDialog(rotulo = "Anulada", valor = documento.fechaAnulacion.fechaHoraFiscal())
                        documento.anuladoPorNombre?.let { DatoDialog(rotulo = "Anulada por", valor = it) }
                        documento.motivoAnulacion?.let { DatoDialog(rotulo = "Motivo", valor = it) }
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The only button; it calls the same onDismiss as an outside tap.
                    AppTextButton(onClick = onDismiss) { Text("Cerrar") }
                }
            }
        }
    }
}

/**
 * A label stacked over its value, with the label muted and the value semibold.
 */
@Composable
private fun DatoDialog(rotulo: String, valor: String) {
    Column {
        AppText(
            rotulo,
            color = AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.labelMedium,
        )
        AppText(
            valor, color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.bodyMedium,
        )
    }
}

/**
 * Picks the annulment date in the annulled view and the emission date otherwise, turning a null
 * date into an empty string before it is parsed.
 */
private fun fechaSegunEstado(esAnulados: Boolean, documento: FiscalDocumento): String =
    if (esAnulados) documento.fechaAnulacion.orEmpty() else documento.fechaEmision.orEmpty()

/**
 * Parses the chosen date string with parsearFechaHoraFiscal and keeps only its date part; it
 * returns null whenever the parser returns null.
 */
private fun fechaLocalDe(
    fechaDe: (FiscalDocumento) -> String,
    documento: FiscalDocumento,
): LocalDate? = parsearFechaHoraFiscal(fechaDe(documento))?.date

/**
 * Returns the view's own etiqueta unchanged.
 */
private fun etiquetaDeVista(vista: VistaDocumentoFiscal): String = vista.etiqueta

/** Contenido de la lista: error opcional y documentos agrupados por día. */
private fun LazyListScope.contenidoListaDocumentos(
    state: ReporteFiscalUiState,
    grupos: List<Pair<LocalDate, List<FiscalDocumento>>>,
    puedeAbrirVenta: Boolean,
    fechaDe: (FiscalDocumento) -> String,
    esAnulados: Boolean,
    actions: DocumentosFiscalesActions,
) {
    // With documents present, a load error is listed as the first item under the fixed key
    // "error"; the empty-list error case is handled earlier by the error screen.
    state.errorDocumentos?.let { msg ->
        item(key = "error") {
            AppText(
                msg,
                color = AppTheme.colorScheme.error,
                style = AppTheme.typography.bodySmall,
            )
        }
    }

    // g is the group index, used in the header key so two groups with the same day still get
    // distinct keys.
    grupos.forEachIndexed { g, (dia, docs) ->
        // Los totales por día solo se usan con orden por fecha; si no, se suman los documentos.
        val totales = state.docTotalesPorDia[dia]?.takeIf {
            state.docOrden == OrdenDocumentoFiscal.FECHA
        }
        // The key combines index and date, for example "dia-0-" followed by the day, so it stays
        // unique and stable while the grouping is unchanged.
        item(key = "dia-$g-$dia") {
            // Without usable per-day totals, the header counts and sums only the documents loaded
            // for that day; a day with two documents of 100 and 50 shows 2 and 150.
            EncabezadoDiaFiscal(
                dia = dia,
                hoy = state.hoy,
                cantidad = totales?.cantidad?.toInt() ?: docs.size,
                total = formatCurrencyWithSymbol(
                    totales?.montoTotal ?: docs.fold(Decimal.ZERO) { acc, d -> acc.mas(d.montoTotal) },
                ),
            )
        }
        // Keys are documentoId, so ids must be unique across the whole list because LazyColumn
        // rejects duplicate keys. A row is selected only when it has a ventaId equal to the open
        // one, so documents without a sale never look selected. Clicks open documents without a
        // sale always, and documents with a sale only when a panel exists.
        items(
            items = docs,
            key = { it.documentoId },
        ) { documento ->
            DocumentoFiscalRow(
                documento = documento,
                hora = fechaDe(documento).horaFiscal().orEmpty(),
                mostrarAnulacion = esAnulados,
                seleccionado = documento.ventaId != null && documento.ventaId == state.ventaAbiertaId,
                onClick = { if (puedeAbrirVenta || documento.ventaId == null) actions.abrir(documento) },
            )
        }
    }
}

/**
 * Shows the DTE type as a label for the card tile; "fcam" becomes "FCAM", and an annulled document
 * uses the muted colour instead of textoTipo.
 */
@Composable
private fun etiquetaTipoDocumento(
    documento: FiscalDocumento,
    ty: Typography,
    cs: ColorScheme,
    textoTipo: Color,
) {
    // Tipo de DTE en mayúsculas, máx. 4 caracteres.
    val tipo = documento.tipoDte.uppercase().take(4)
    // maxLines = 1 keeps the tile text on one line even if the type is longer than the tile.
    AppText(
        text = tipo,
        color = if (documento.anulado) cs.onSurfaceVariant else textoTipo,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        style = ty.labelSmall,
    )
}

// Contenido de la tarjeta de un documento fiscal: tile de tipo, datos del receptor, chips y detalle de anulación.
@Composable
private fun ColumnScope.documentoFiscalRowCard(
    documento: FiscalDocumento,
    colorScheme: ColorScheme,
    fondoTipo: Color,
    typography: Typography,
    textoTipo: Color,
    mostrarAnulacion: Boolean,
    hora: String?
) {
    // Annulled documents show their amount in the muted colour so it reads as void.
    val montoColor = if (documento.anulado) colorScheme.onSurfaceVariant else colorScheme.onSurface
    Row(
        modifier = Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        // Tile con el tipo
        TileFiscal(if (documento.anulado) colorScheme.surfaceVariant else fondoTipo) {
            // The tile background is surfaceVariant for annulled documents and the type colour
            // otherwise.
            etiquetaTipoDocumento(
                documento = documento,
                ty = typography,
                cs = colorScheme,
                textoTipo = textoTipo,
            )

        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Fila 1: receptor + monto
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // The name takes the remaining width and is ellipsized, so the amount beside it is
                // never pushed out.
                AppText(
                    text = documento.receptorNombre ?: "Sin nombre",
                    color = colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                    style = typography.bodyMedium
                )
                // Both branches merge TNUM_FISCAL into bodyMedium; only annulled amounts add a
                // strike-through line.
                AppText(
                    text = formatCurrencyWithSymbol(documento.montoTotal),
                    color = montoColor,
                    fontWeight = FontWeight.SemiBold,
                    style = if (documento.anulado) {
                        typography.bodyMedium.merge(TNUM_FISCAL)
                            .copy(textDecoration = TextDecoration.LineThrough)
                    } else {
                        typography.bodyMedium.merge(TNUM_FISCAL)
                    }
                )
            }

            // Fila 2: número documento + NIT
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // The document number takes the free width and is ellipsized, leaving room for the
                // NIT text at the end.
                AppText(
                    text = numeroDocumento(documento),
                    color = colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                    style = typography.bodySmall
                )
                // A receptor id of "CF" in any letter case is hidden, so "cf" shows no NIT and
                // "1234567" shows "NIT 1234567".
                val nit = documento.receptorId?.takeIf { !it.equals("CF", ignoreCase = true) }
                if (nit != null) {
                    AppText(
                        text = "NIT $nit",
                        color = colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        style = typography.bodySmall
                    )
                }
            }

            // Fila 3: hora + chips (Completa/Parcial, Anulada, Sin venta)
            Row(
                modifier = Modifier.padding(top = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The time is shown only when given; the card takes a nullable time, unlike the
                // compact row.
                if (hora != null) {
                    AppText(
                        text = hora,
                        color = colorScheme.onSurfaceVariant,
                        style = typography.labelSmall
                    )
                }
                // The weighted spacer pushes all badges to the end of the row, even when no time
                // is shown.
                Spacer(Modifier.weight(1f))
                // "Sin venta" marks documents with no linked sale and can appear together with the
                // other badges.
                if (documento.ventaId == null) {
                    DocBadge("Sin venta", colorScheme.surfaceVariant, colorScheme.onSurfaceVariant)
                }
                // Parcial takes precedence over Completa; Completa appears only for documents that
                // are neither partial nor annulled. An annulled partial document shows Parcial and
                // Anulada, and an annulled full one shows only Anulada.
                if (documento.facturaParcial) {
                    DocBadge("Parcial", colorScheme.tertiaryContainer, colorScheme.onTertiaryContainer)
                } else if (!documento.anulado) {
                    DocBadge("Completa", colorScheme.secondaryContainer, colorScheme.onSecondaryContainer)
                }
                if (documento.anulado) {
                    DocBadge("Anulada", colorScheme.errorContainer, colorScheme.onErrorContainer)
                }
            }

            // Detalle de anulación (motivo + quién la registró)
            if (mostrarAnulacion && documento.anulado) {
                // Copied into locals so the null checks below can smart cast them; the detail box
                // appears only in the annulled view, for annulled documents, with a reason or an
                // author.
                val motivo = documento.motivoAnulacion
                val registro = documento.anuladoPorNombre
                // When neither a reason nor an author is known, no empty tinted box is drawn.
                if (motivo != null || registro != null) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 6.dp)
                            .clip(AppTheme.shapes.large)
                            .background(colorScheme.surfaceVariant.copy(alpha = 0.35f))
                            .padding(horizontal = 10.dp, vertical = Dimens.spaceMedium),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        // Each line is added only when its value is present, so a box may hold
                        // just one of the two.
                        if (motivo != null)
                            RotuloValor("Motivo", motivo)
                        if (registro != null)
                            RotuloValor("Anulada por", registro)
                    }
                }
            }
        }
    }
}
