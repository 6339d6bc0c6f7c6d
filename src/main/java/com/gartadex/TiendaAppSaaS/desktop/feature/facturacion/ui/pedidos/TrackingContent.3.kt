package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonTone
import com.gartadex.TiendaAppSaaS.ui.common.components.AppColumn
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDataTable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.BadgeTone
import com.gartadex.TiendaAppSaaS.ui.common.components.StatusBadge
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla

/**
 * Renders the sales list for one date. What it shows is decided by loaded state, error and items,
 * in that order, and it also places the pagination row under the table.
 */
@Composable
private fun ColumnScope.ListadoTracking(
    state: TrackingUiState,
    acciones: TrackingAcciones,
    compacta: Boolean
) {
    // Branch order matters. An error is checked before the loading shimmer so that a failed first
    // load shows a retry instead of loading forever. Once data has been loaded, a later error
    // never replaces the table.
    when {
        // Error inicial (nada cargado aún) → vista de error centrada.
        !state.cargado && state.error != null -> ErrorStateView(
            message = state.error,
            onRetry = acciones.onRefresh,
            modifier = Modifier.fillMaxSize(),
            containerColor = Color.Transparent
        )
        // Carga inicial, con la forma de la tabla real.
        !state.cargado -> ShimmerTabla(
            columnas = columnasShimmerTracking(compacta),
            filas = 10,
            modifier = Modifier.fillMaxSize()
        )
        // This is only reached after a successful load. The date label is lowercased so it reads
        // naturally in the middle of the title.
        state.items.isEmpty() -> EmptyStateView(
            icon = AppIcons.receiptLong,
            title = "Sin ventas para ${state.fechaEtiqueta.lowercase()}",
            subtitle = "No se registraron ventas en esta fecha.",
            modifier = Modifier.fillMaxSize(),
            containerColor = Color.Transparent
        )
        else -> {
            // When an error happens after data is already loaded, a retry banner sits above the
            // table and the previous rows stay visible.
            state.error?.let {
                ErrorSeccionView(
                    mensaje = it,
                    onRetry = acciones.onRefresh,
                    isLoading = state.isLoading,
                    modifier = Modifier.padding(horizontal = Dimens.spaceMedium)
                )
            }
            // The weight makes the table take the leftover height, which keeps the pagination row
            // pinned below it.
            RecargaListaBox(
                isBusy = state.isLoading,
                modifier = Modifier.weight(1f)
            ) {
                // The same ColumnasTracking sizes are used to build the shimmer columns, so the
                // placeholder and the real table share widths.
                val columnas = ColumnasTracking(compacta)
                AppDataTable<TrackingVentaUi>(
                    items = state.items,
                    itemKey = TrackingVentaUi::id,
                    columns = listOf(
                        AppColumn(columnas.accion, cabecera = { Box(Modifier.fillMaxWidth()) }) { fila ->
                            val detalleAbierto = fila.id in state.expandidos
                            // These `when` blocks return a value, so each must cover every
                            // Modalidad. A new mode has to be added to all of them.
                            val canal = when (fila.modalidad) {
                                Modalidad.DELIVERY -> AppIcons.delivery
                                Modalidad.RECOJO -> AppIcons.store
                                Modalidad.MESA -> AppIcons.restaurant
                            }
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.End
                            ) {
                                // Both this button and the row click call onToggleDetalle with the
                                // same id. The selected state mirrors whether that id is in
                                // `expandidos`.
                                AppIconButton(
                                    onClick = { acciones.onToggleDetalle(fila.id) },
                                    tone = AppButtonTone.Ghost,
                                    icon = canal,
                                    contentDescription = "Productos de ${fila.idVisible.replace("\n", " ")}",
                                    selected = detalleAbierto,
                                    modifier = Modifier.size(Dimens.touchTargetSmall)
                                )
                            }
                        },
                        // Nº comprobante / ticket, en fuente mono.
                        AppColumn(
                            "Comprobante",
                            weight = columnas.documento
                        ) { fila ->
                            AppText(
                                text = fila.idVisible,
                                style = AppTheme.typography.labelLarge,
                                fontFamily = FontFamily.Monospace,
                                color = AppTheme.colorScheme.tertiary
                            )
                        },
                        // Cliente (icono de canal + nombre).
                        AppColumn(
                            "Cliente",
                            weight = columnas.cliente
                        ) { fila ->
                            val canal = when (fila.modalidad) {
                                Modalidad.DELIVERY -> AppIcons.delivery
                                Modalidad.RECOJO -> AppIcons.store
                                Modalidad.MESA -> AppIcons.restaurant
                            }
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
                            ) {
                                Icon(
                                    imageVector = canal,
                                    contentDescription = null,
                                    tint = AppTheme.colorScheme.tertiary,
                                    modifier = Modifier.size(Dimens.iconSmall)
                                )
                                AppText(
                                    text = fila.cliente,
                                    style = AppTheme.typography.labelMedium,
                                    color = AppTheme.colorScheme.onSurface,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis
                                )
                            }
                        },
                        // Modalidad como badge.
                        AppColumn("Modalidad", weight = columnas.modalidad, visible = !compacta) { fila ->
                            val canal = when (fila.modalidad) {
                                Modalidad.DELIVERY -> AppIcons.delivery
                                Modalidad.RECOJO -> AppIcons.store
                                Modalidad.MESA -> AppIcons.restaurant
                            }
                            // The badge colour depends only on the mode. The icon matches the one
                            // in the action and client columns.
                            val tone = when (fila.modalidad) {
                                Modalidad.DELIVERY -> BadgeTone.Extra
                                Modalidad.RECOJO -> BadgeTone.Success
                                Modalidad.MESA -> BadgeTone.Primary
                            }
                            StatusBadge(text = fila.modalidadLabel, tone = tone, icon = canal)
                        },
                        // Progreso de cocina: "atendidos/totales".
                        AppColumn("Avance", weight = columnas.avance, visible = !compacta) { fila ->
                            val tone = when {
                                // Branch order decides the colour. For example, 3/3 gives Success,
                                // 0/3 gives Warning and 1/3 gives Info. 0/0 also gives Success,
                                // because the first branch matches before the zero check. Using
                                // `>=` means a count above the total still counts as complete.
                                fila.atendidos >= fila.totalItems -> BadgeTone.Success
                                fila.atendidos == 0 -> BadgeTone.Warning
                                else -> BadgeTone.Info
                            }
                            StatusBadge(text = fila.avanceLabel, tone = tone)
                        },
                        // Total
                        AppColumn(
                            "Total",
                            weight = columnas.total,
                            alinear = Alignment.CenterEnd,
                            esNumerica = true,
                            celda = { fila ->
                                AppText(
                                    text = money.format(fila.total),
                                    style = AppTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Black,
                                    color = AppTheme.colorScheme.onSurface,
                                    textAlign = TextAlign.End
                                )
                            }
                        )
                    ),
                    rowModifier = { fila ->
                        Modifier.clickable { acciones.onToggleDetalle(fila.id) }
                    },
                    emptyLabel = "Sin ventas en esta fecha",
                    expandedContent = { fila ->
                        DetallePedido(fila)
                    }
                )
            }
            // The count and pager are shown only when there is more than one page. A single page
            // shows neither.
            if (state.totalPages > 1) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(
                        horizontal = Dimens.spaceLarge,
                        vertical = Dimens.spaceSmall
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This shows the total across all pages, not just the rows on the current
                    // page.
                    AppText(
                        "${state.totalElements} ventas",
                        color = AppTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        style = AppTheme.typography.labelMedium
                    )
                    // The weight gives the pager all the width left after the count label.
                    AppPagination(
                        page = state.page,
                        totalPages = state.totalPages,
                        onPageChange = acciones.onPagina,
                        isLoading = state.isLoading,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

// Columnas del shimmer con la misma forma que la tabla (modalidad y avance solo en vista amplia).
private fun columnasShimmerTracking(compacta: Boolean): List<ColumnaShimmer> {
    // The shimmer columns are built from the same ColumnasTracking as the table, so changing a
    // size there affects both.
    val columnas = ColumnasTracking(compacta)
    return buildList {
        add(ColumnaShimmer.Ancho(columnas.hora))
        add(ColumnaShimmer.Peso(columnas.documento))
        add(ColumnaShimmer.Peso(columnas.cliente))
        // Mode and progress are added only in wide view, matching their `visible = !compacta` in
        // the table.
        if (!compacta) {
            add(ColumnaShimmer.Peso(columnas.modalidad))
            add(ColumnaShimmer.Peso(columnas.avance))
        }
        add(ColumnaShimmer.Peso(columnas.total))
        add(ColumnaShimmer.Ancho(columnas.accion))
    }
}
