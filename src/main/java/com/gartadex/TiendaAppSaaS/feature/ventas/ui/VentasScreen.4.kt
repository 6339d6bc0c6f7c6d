package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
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
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla

// Listado: chooses what to show below the header for scanning results, filters, errors,
// loading, empty states and the paged list.
@Composable
private fun ColumnScope.Listado(state: VentasUiState, actions: VentasActions) {
    when {
        // Escaneo activo: ignora la paginación, la búsqueda y los filtros, y muestra la
        // venta escaneada (o un estado).
        state.escaneoActivo -> {
            val fila = state.escaneoFila
            when {
                // Tracking is checked before the row, so any row already present is hidden behind
                // the loader while a lookup is in progress.
                state.escaneoRastreando -> {
                    LoadingStateView(label = "Rastreando venta...", modifier = Modifier.weight(1f))
                }
                fila != null -> {
                    // The single scanned row is shown with autoExpand = true, unlike the paged
                    // table below.
                    VentasTabla(
                        filas = listOf(fila),
                        ventaAbiertaId = state.ventaAbiertaId,
                        hayVentaAbierta = state.ventaAbiertaId != null,
                        autoExpand = true,
                        hoy = state.hoy,
                        onLeerClick = remember(actions) { { r: VentaResumenResponse -> actions.toggleDetalle(r.id) } },
                        modifier = Modifier.weight(1f)
                    )
                }
                else -> {
                    // Sin fila: mostrar mensaje en lugar de la tabla vacía.
                    val esReintentable = state.escaneoReintentable
                    // A null escaneoSinResultado falls back to a generic not-found message.
                    val mensaje = state.escaneoSinResultado ?: "No encontramos ninguna venta con ese código."
                    EmptyStateView(
                        icon         = AppIcons.SearchOff,
                        title        = "Sin resultados",
                        description  = mensaje,
                        actionLabel  = if (esReintentable) "Reintentar" else null,
                        onActionClick = if (esReintentable) actions.reintentarEscaneo else null,
                        modifier     = Modifier.fillMaxSize()
                    )
                }
            }
            // Returning here skips the filter chips, the reload banner and pagination, so while a
            // scan is active the column holds only the scanned result or one of its states.
            return@Listado
        }
    }

    // The chip row is drawn in every non-scan state, including first load, errors and empty
    // results.
    FiltrosActivos(state = state, actions = actions)

    // Error de una recarga sobre datos ya cargados (la lista se conserva): banner
    // con reintento, debajo de la fila de chips y encima de la tabla.
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            mensaje = state.error,
            onReintentar = actions.refresh,
            loading = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium)
        )
    }

    // La barra de paginación solo se renderiza cuando hay filas; con lista vacía no se muestra.
    val boton = emptyBotonLabel(state)
    // Branch order matters: the full-screen error is checked before `!cargado`, otherwise a failed
    // first load would show the shimmer instead of the error and retry.
    when {
        // Primera carga fallida (todavía nunca hubo datos): un único estado de error
        // a pantalla completa, con reintento.
        !state.cargado && state.error != null -> {
            ErrorStateView(
                message  = state.error,
                onRetry  = actions.refresh,
                modifier = Modifier.fillMaxSize()
            )
        }
        // Primera carga (aún no llegó la primera respuesta): shimmer con la forma de la
        // tabla. Se decide por `cargado` y NO por isLoading + resultado vacío, así que en
        // una navegación que aún no cargó nada no se alcanza a pintar el EmptyStateView.
        // Muestra las columnas que la tabla real pintará.
        !state.cargado -> {
            // The placeholder row count equals pageSize, so the shimmer is as tall as a full page.
            ShimmerTabla(
                filas    = state.pageSize,
                columnas = columnasShimmerVenta(state.ventaAbiertaId != null, state.clienteId != null),
                modifier = Modifier.fillMaxSize()
            )
        }
        state.page.content.isEmpty() -> {
            // The button label and its callback are both null when boton is null, so the empty
            // state never shows a label without an action. The callback is remembered keyed on
            // state, so it is rebuilt whenever state changes.
            EmptyStateView(
                icon          = AppIcons.ShoppingCart,
                title         = emptyTitle(state),
                description   = emptyDescription(state),
                actionLabel   = boton,
                onActionClick = if (boton == null) null else remember(state, actions) {
                    {
                        // Con búsqueda aplicada se limpia SOLO la búsqueda (el filtro sigue);
                        // si no, se limpian SOLO los filtros.
                        if (state.busquedaAplicada.isNotBlank()) {
                            actions.limpiarBusqueda()
                        } else {
                            actions.limpiarFiltros()
                        }
                    }
                },
                modifier      = Modifier.fillMaxSize()
            )
        }
        else -> {
            // isLoading ⇒ RecargaListaBox sobre la tabla ya cargada (sin shimmer de pantalla completa).
            com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox(
                isLoading = state.isLoading,
                modifier  = Modifier.weight(1f)
            ) {
                VentasTabla(
                    filas = state.page.content,
                    ventaAbiertaId = state.ventaAbiertaId,
                    hayVentaAbierta = state.ventaAbiertaId != null,
                    autoExpand = false,
                    hoy = state.hoy,
                    onLeerClick = { r: VentaResumenResponse -> actions.toggleDetalle(r.id) },
                    modifier = Modifier.fillMaxSize()
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    text  = state.page.textoRango(plural = "ventas"),
                    style = AppTheme.typography.labelMedium,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1
                )
                // weight(1f) gives pagination the width left after the range text. isLoading is
                // passed through while a reload runs over the loaded table.
                AppPagination(
                    currentPage = state.page.number,
                    totalPages = state.page.totalPages,
                    isLoading = state.isLoading,
                    onPageChange = actions.cargarPagina,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}
