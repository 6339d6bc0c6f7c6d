package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla

@Composable
private fun ColumnScope.Listado(
    state: CotizacionesUiState,
    actions: CotizacionesActions
) {
    // Con una cotización abierta la tabla se muestra en modo compacto.
    val compacta = state.cotizacionAbiertaId != null
    FiltrosEstado(state, actions)
    FiltrosActivos(state, actions)
    // The section error appears only once data has loaded, so the list already shown stays on
    // screen beneath it. Before the first load, the full-screen error below is used instead.
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            state.error,
            actions.refresh,
            state.isLoading,
            Modifier.padding(horizontal = Dimens.SpaceMedium)
        )
    }
    val visibles = state.itemsVisibles
    val boton = emptyBotonLabel(state)
    // Branch order matters. The error check must come before the shimmer because both match when
    // nothing has loaded yet. The empty-page check must come before the empty-search check.
    when {
        !state.cargado && state.error != null ->
            ErrorStateView(
                mensaje = state.error,
                onReintentar = actions.refresh,
                modifier = Modifier.fillMaxSize()
            )
        // The placeholder draws one row per page size and uses the same compact columns as the
        // real table, so the layout does not jump when data arrives.
        !state.cargado ->
            ShimmerTabla(
                state.pageSize,
                columnasShimmerCotizacion(compacta),
                Modifier.fillMaxSize()
            )
        // The clear-filters button and its handler are passed only when emptyBotonLabel returns a
        // label. remember(actions) keeps the lambda stable across recompositions.
        state.page.content.isEmpty() ->
            EmptyStateView(
                AppIcons.RequestQuote,
                emptyTitle(state),
                emptyDescription(state),
                boton,
                if (boton != null) remember(actions) { { actions.limpiarFiltros() } } else null,
                state.isLoading,
                actions.refresh,
                Modifier.fillMaxSize()
            )
        // The page has items but none match the search text. This shows the search only narrows
        // the current page, not the whole result set.
        visibles.isEmpty() ->
            EmptyStateView(
                AppIcons.SearchOff,
                "Sin resultados",
                "No hay cotizaciones en esta página que coincidan con \"${state.busqueda.trim()}\".",
                "Quitar búsqueda",
                actions.limpiarBusqueda,
                modifier = Modifier.fillMaxSize()
            )
        else -> {
            // The table takes the remaining height of the column, which keeps the pagination row
            // at the bottom.
            RecargaListaBox(state.isLoading, Modifier.weight(1f)) {
                CotizacionesTabla(
                    items = visibles,
                    state = state,
                    compacta = compacta,
                    actions = actions
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(Dimens.SpaceLarge, Dimens.SpaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    textoRango(state.page, "cotizaciones"),
                    style = AppTheme.typography.labelMedium,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1
                )
                // The paginator fills the row width left over after the range text.
                AppPagination(
                    state.page.number,
                    state.page.totalPages,
                    state.isLoading,
                    actions.cargarPagina,
                    Modifier.weight(1f)
                )
            }
        }
    }
}

@Composable
private fun AvisoArchivoBanner(
    aviso: AvisoArchivo,
    onCerrar: () -> Unit
) {
    // A ready notice shows the file name with a title. An error notice shows only its message.
    when (aviso) {
        is AvisoArchivo.Listo ->
            AppAvisoBanner(
                true,
                aviso.nombre,
                onCerrar,
                titulo = "Archivo listo"
            )
        is AvisoArchivo.Error ->
            AppAvisoBanner(
                false,
                aviso.mensaje,
                onCerrar
            )
    }
}

/** Resumen de cotización con datos de ejemplo. */
private fun resumenEjemplo(
    id: Long,
    cliente: String,
    total: String,
    estado: String = "ENVIADA",
    vence: String = "2026-11-09",
    vencida: Boolean = false
): CotizacionResumenResponse = CotizacionResumenResponse(
    id = id,
    numero = id,
    numeroDisplay = "COT-20261102-${id.toString().padStart(6, '0')}",
    estado = estado,
    nombreCliente = cliente,
    fecha = "2026-11-02",
    fechaVencimiento = vence,
    total = Decimal(total),
    nombreVendedor = "Ana López",
    vencida = vencida
)
