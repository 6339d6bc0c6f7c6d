package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumento
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.RECEPTORES_FILTRO
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.TIPOS_DTE_FILTRO
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.VistaDocumentoFiscal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

// Fiscal documents list: totals, tabs, search, filters, document groups,
// pagination and empty or error states.
@Composable
private fun ListaDocumentos(
    state: ReporteFiscalUiState,
    actions: DocumentosFiscalesActions,
    puedeAbrirVenta: Boolean,
    modifier: Modifier
) {
    val anuladosActivo = state.docVista == VistaDocumentoFiscal.ANULADOS
    // Remembered per view, so a fresh lambda exists only when switching into or out of ANULADOS.
    // That switch also re-keys the grouping below, so groups follow the date that view uses.
    val fechaDe = remember(anuladosActivo) { { doc: FiscalDocumento -> estadoDocumento(anuladosActivo, doc) } }
    val grupos = remember(state.documentos, anuladosActivo) {
        // Regrouping happens only when the document list or the ANULADOS flag changes. Typing in
        // the search box or other state changes reuse the existing groups.
        agruparPorDia(state.documentos) { doc -> fechaDocumento(fechaDe, doc) }
    }
    // The list state lives outside the branches below, so it survives while the list is swapped
    // for a spinner or state view.
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    // Each new docScrollTopSignal value jumps back to the first item. The effect also runs once on
    // first composition, where scrolling to 0 changes nothing.
    LaunchedEffect(state.docScrollTopSignal) { listState.scrollToItem(0) }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        // The when covers every VistaDocumentoFiscal entry, so adding a view requires a title
        // here.
        val tituloTotal = when (state.docVista) {
            VistaDocumentoFiscal.VIGENTES -> "Facturado vigente"
            VistaDocumentoFiscal.EMITIDOS -> "Total emitido"
            VistaDocumentoFiscal.ANULADOS -> "Total anulado"
        }

        val totalFmt = formatCurrencyWithSymbol(state.docTotales.montoTotal)
        val contexto = state.periodo.etiqueta(state.hoy)
        // Voided totals use the muted color so they read differently from active amounts.
        val contextColor = if (anuladosActivo) AppTheme.colorScheme.onSurfaceVariant else AppTheme.colorScheme.onSurface
        ResumenHeroFiscal(
            etiquetaTotal = tituloTotal,
            total = totalFmt,
            subitems = listOf(
                "Documentos" to "${state.docTotales.cantidad}",
                "IVA" to formatCurrencyWithSymbol(state.docTotales.montoImpuesto)
            ),
            contexto = contexto,
            contextColor = contextColor
        )

        // Selector de vista
        AppTabRow(
            options = VistaDocumentoFiscal.entries,
            selected = state.docVista,
            label = { it.etiqueta },
            onSelect = actions.vista
        )

        // 4. Barra de búsqueda
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            BuscadorFiscal(
                valor = state.docBusqueda, ultimoTerminoAplicado = state.docBusquedaAplicada,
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
            // The filter row scrolls horizontally, so the chips keep their size on narrow screens
            // instead of being squeezed.
            FiltroMenuChip(
                label = "Tipo DTE",
                valorActual = state.docTipoDte,
                opciones = TIPOS_DTE_FILTRO,
                etiquetaDe = ::tipoDteEtiqueta,
                onSeleccion = actions.tipoDte
            )

            FiltroMenuChip(
                label = "Receptor",
                valorActual = state.docReceptorTipo,
                opciones = RECEPTORES_FILTRO,
                etiquetaDe = ::receptorEtiqueta,
                onSeleccion = actions.receptorTipo
            )

            OrdenMenuChip(
                ordenActual = state.docOrden,
                ascendente = state.docAscendente,
                onOrden = actions.orden
            )

            // The clear action appears only when at least one document filter is set.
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
            // The spinner replaces the content only when there is nothing to show. A reload with
            // documents already loaded keeps the list visible.
            if (state.isCargandoDocumentos && state.documentos.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    AppCircularProgressIndicator()
                }
            } else if (state.errorDocumentos != null && state.documentos.isEmpty()) {
                StateViewContent(
                    icon = AppIcons.cloudOff,
                    iconTint = AppTheme.colorScheme.onSurfaceVariant,
                    title = "No se pudieron cargar",
                    subtitle = state.errorDocumentos,
                    primaryButtonText = "Reintentar",
                    onPrimaryActionClick = actions.recargar,
                    isLoading = state.isCargandoDocumentos
                )
            } else if (state.documentos.isEmpty()) {
                // The empty message tells "filters excluded everything" apart from "the period has
                // none". It offers clearing only when filters are active.
                StateViewContent(
                    icon = AppIcons.receiptLong,
                    iconTint = AppTheme.colorScheme.onSurfaceVariant,
                    title = "Sin documentos",
                    subtitle = if (state.hayFiltrosDocumentos) {
                        "Ningún documento coincide con los filtros en este período."
                    } else {
                        "No hay documentos ${state.docVista.etiqueta.lowercase()} en este período."
                    },
                    primaryButtonText = if (state.hayFiltrosDocumentos) "Quitar filtros" else null,
                    onPrimaryActionClick = if (state.hayFiltrosDocumentos) actions.limpiarFiltros else null
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
                ) {
                    listaDocumentosContenido(state, grupos, puedeAbrirVenta, fechaDe, anuladosActivo, actions)
                }
            }
        }

        // 7. PAGINACIÓN
        if (state.docTotalPaginas > 1) {
            // Pagination is hidden with zero or one page.
            AppPagination(
                paginaActual = state.docPagina,
                totalPaginas = state.docTotalPaginas,
                isLoading = state.isCargandoDocumentos,
                onPagina = actions.pagina
            )
        }
    }
}
