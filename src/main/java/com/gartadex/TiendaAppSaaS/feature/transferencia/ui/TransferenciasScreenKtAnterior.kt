// Buscador de producto por nº de serie y barra de paginación de otra versión de la pantalla de
// transferencias (equipos entre tiendas, totalFiltrado), fuera del build: movidos tal cual desde
// TransferenciasScreenKt.kt.
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppColumn
import com.gartadex.TiendaAppSaaS.ui.common.components.AppForEachApply
import com.gartadex.TiendaAppSaaS.ui.common.components.AppHorizontalDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPaginator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPrimitives
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.PaginatorConfig

// =====================================================================
// BUSCADOR DE PRODUCTO (autocomplete + nº de serie en cascada)
// =====================================================================
@Composable
private fun BuscadorProducto(
    state: TransferenciasUiState,
    actions: TransferenciasActions,
    modifier: Modifier = Modifier
) {
    // cs is read once and reused for every tint and text colour below, so the search, the chip and
    // the serial list all follow the same colour scheme.
    val cs = AppPrimitives.colorScheme
    // The whole finder branches on selectedItem. When it is null, the name search (step 1) is
    // shown. When it is not null, the chosen product chip and the serial-number and quantity steps
    // are shown instead.
    val selected = state.selectedItem
    AppColumn(modifier) {
        AppText(
            "Producto",
            fontWeight = FontWeight.SemiBold,
            fontSize = AppPrimitives.typography.titleSmall.fontSize,
            color = cs.onSurfaceVariant
        )
        // In step 1, typing only forwards the text to updateProductoQuery. The suggestions below
        // are whatever state.opcionesProducto holds at that moment, and this composable does no
        // filtering of its own.
        if (selected == null) {
            // ---- Paso 1: buscar producto (autocomplete por nombre)
            AppTextField(
                value = state.productoQuery,
                onValueChange = actions.updateProductoQuery,
                label = "Buscar por nombre, SKU o código de barras",
                singleLine = true,
                leadingIcon = {
                    Icon(
                        AppIcons.search,
                        null,
                        tint = cs.onSurfaceVariant
                    )
                },
                modifier = Modifier.fillMaxWidth()
            )
            // The suggestion card is drawn only when there is at least one option, so an empty
            // result leaves just the text field on screen.
            if (state.opcionesProducto.isNotEmpty()) {
                AppCard(
                    shape = AppPrimitives.shapeMedium,
                    containerColor = cs.surface,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    AppColumn {
                        // Each suggestion is a full-width clickable surface, and tapping it passes
                        // that exact item to seleccionarProducto.
                        AppForEachApply(state.opcionesProducto) { item, _ ->
                            AppSurface(
                                onClick = { actions.seleccionarProducto(item) },
                                shape = AppPrimitives.shapeSmall,
                                color = Color.Transparent,
                                contentColor = cs.onSurface,
                                borderWidth = 0.dp,
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                AppColumn(Modifier.padding(AppPrimitives.spaceSmall)) {
                                    AppText(item.nombre, fontWeight = FontWeight.Medium, color = cs.onSurface)
                                    // The second line joins only the non-null, non-empty values of
                                    // SKU and barcode with " · ". SKU "A1" with a null barcode
                                    // gives "A1", both present gives "A1 · 7501", and both missing
                                    // gives an empty line.
                                    AppText(
                                        listOf(item.skuProducto, item.codigoBarras)
                                            .filter { it != null && it.isNotEmpty() }
                                            .joinToString(" · "),
                                        color = cs.onSurfaceVariant,
                                        fontSize = AppPrimitives.typography.labelSmall.fontSize,
                                        maxLines = 1,
                                        modifier = Modifier
                                    )
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // ---- Producto elegido: chip con título + limpiar
            AppSurface(
                shape = AppPrimitives.shapeMedium,
                color = cs.secondaryContainer,
                contentColor = cs.onSecondaryContainer,
                borderWidth = 0.dp,
                modifier = Modifier.fillMaxWidth()
            ) {
                AppRow(
                    horizontalArrangement = Arrangement.spacedBy(AppPrimitives.spaceSmall),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(horizontal = AppPrimitives.spaceMedium, vertical = AppPrimitives.spaceSmall)
                ) {
                    Icon(AppIcons.package_, null, tint = cs.onSecondaryContainer)
                    AppText(
                        selected.nombre,
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSecondaryContainer,
                        modifier = Modifier.weight(1f)
                    )
                    // limpiarProducto is the only control here that leads back to the step 1
                    // search once a product is chosen.
                    AppIconButton(onClick = actions.limpiarProducto) {
                        Icon(AppIcons.close, "Quitar producto", tint = cs.onSecondaryContainer)
                    }
                }
            }

            // ---- Paso 2: nº(s) de serie en línea, como lista de checks.
            AppText(
                "Nº de serie" + if (state.cantidadEnviar > 1) " (elige ${state.cantidadEnviar})" else "",
                fontWeight = FontWeight.SemiBold,
                fontSize = AppPrimitives.typography.titleSmall.fontSize,
                color = cs.onSurfaceVariant
            )
            // The serial list is gated in order. With ventaId null, a hint asking for an origin
            // store is shown. While cargandoEquipos is true, a progress bar is shown. With no
            // available equipment, an error-coloured message is shown. The list itself is drawn
            // only when all three checks fail.
            if (state.ventaId == null) {
                AppText(
                    "Selecciona una tienda origen primero",
                    color = cs.onSurfaceVariant,
                    fontSize = AppPrimitives.typography.labelMedium.fontSize,
                    modifier = Modifier
                )
            } else if (state.cargandoEquipos) {
                AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            } else if (state.equiposDisponibles.isEmpty()) {
                AppText(
                    "No hay equipos disponibles de este producto en la tienda origen",
                    color = cs.error,
                    fontSize = AppPrimitives.typography.labelMedium.fontSize,
                    modifier = Modifier
                )
            } else {
                // Which serials count as chosen depends on cantidadEnviar. Above 1, it is the
                // multi-select set equiposSeleccionados. At 1 or less, it is a one-element set
                // holding equipoId. This lets the single `in` test below mark rows the same way in
                // both modes.
                val seleccionados =
                    if (state.cantidadEnviar > 1) state.equiposSeleccionados else setOf(
                        state.equipoId
                    )
                AppCard(
                    shape = AppPrimitives.shapeMedium,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    AppColumn {
                        // A tap on a row goes to toggleEquipoSeleccionado when cantidadEnviar is
                        // above 1, and to updateEquipoId otherwise, so the same list serves both
                        // multi and single selection.
                        AppForEachApply(state.equiposDisponibles) { e, idx ->
                            AppRow(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(
                                    AppPrimitives.spaceSmall
                                ),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable(
                                        onClick = {
                                            if (state.cantidadEnviar > 1) actions.toggleEquipoSeleccionado(e.equipoId)
                                            else actions.updateEquipoId(e.equipoId)
                                        }
                                    )
                                    .padding(horizontal = AppPrimitives.spaceSmall, vertical = AppPrimitives.spaceXSmall)
                            ) {
                                // sel marks the row using the set built above, whichever mode is
                                // active.
                                val sel = e.equipoId in seleccionados
                                if (state.cantidadEnviar > 1) {
                                    // The checkbox and the radio button get null callbacks, so
                                    // they only display state. The clickable row is the only tap
                                    // target.
                                    AppCheckbox(checked = sel, onCheckedChange = null)
                                } else {
                                    AppRadioButton(selected = sel, onClick = null)
                                }
                                AppColumn(modifier = Modifier.weight(1f)) {
                                    // A missing serial number is shown as "—", in monospace like
                                    // the real ones.
                                    AppText(
                                        e.numeroSerie ?: "—",
                                        fontWeight = FontWeight.Medium,
                                        fontFamily = FontFamily.Monospace,
                                        color = cs.onSurface
                                    )
                                    AppText(e.color, color = cs.onSurfaceVariant, fontSize = AppPrimitives.typography.labelSmall.fontSize)
                                }
                            }
                            // A divider follows every row except the last. With 3 rows, idx 0 and
                            // 1 get a divider and idx 2 gets none.
                            if (idx < state.equiposDisponibles.lastIndex) AppHorizontalDivider()
                        }
                    }
                }
            }

            // ---- Paso 2b: cantidad; solo sugiere el máximo según el stock potencial.
            if (state.esSistema && state.ventaId != null) {
                // potencial may be null. In that case the label has no stock suffix, and the
                // over-stock warning below is never shown.
                val potencial = state.stockPotencial
                AppRow(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(AppPrimitives.spaceMedium)
                ) {
                    AppText(
                        "Cantidad" + if (potencial != null) " (en stock: $potencial)" else "",
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSurface,
                        modifier = Modifier.weight(1f)
                    )
                    // The field always shows state.cantidadSerie. Only text that parses to a
                    // positive Int is forwarded. Clearing the field or typing "0", "-2" or "abc"
                    // changes nothing, and the field goes back to showing the last accepted
                    // number.
                    AppTextField(
                        value = state.cantidadSerie.toString(),
                        onValueChange = { v ->
                            val n = v.toIntOrNull()
                            if (n != null && n > 0) actions.updateCantidadSerie(n)
                        },
                        singleLine = true,
                        modifier = Modifier.width(Dimens.transferenciaCantidadFieldWidth)
                    )
                }
                // This is only a warning and blocks nothing. With potencial 3 and cantidadSerie 5
                // it appears. With 5 and 5 it does not.
                if (potencial != null && potencial < state.cantidadSerie) {
                    AppText(
                        "Supera el stock en esta tienda origen",
                        color = cs.error,
                        fontSize = AppPrimitives.typography.labelSmall.fontSize,
                        modifier = Modifier
                    )
                }
            }
        }
    }
}

/** Barra de paginación. */
@Composable
private fun PaginacionBar(state: TransferenciasUiState, actions: TransferenciasActions) {
    // totalPaginas is a ceiling division. With totalFiltrado 41 and pageSize 20, (41 + 19) / 20
    // gives 3 pages. With 0 results the division gives 0, which is raised to 1.
    val totalPaginas = ((state.totalFiltrado + state.pageSize - 1) / state.pageSize).coerceAtLeast(1)
    // The paginator gets the raw totals and works out its own pages. totalPaginas is used here
    // only to disable it while isLoading is true or when there is a single page.
    AppPaginator(
        config = PaginatorConfig(
            currentPage = state.page,
            totalItems = state.totalFiltrado,
            pageSize = state.pageSize,
            setPage = actions.setPage
        ),
        enabled = !state.isLoading && totalPaginas > 1
    )
}
