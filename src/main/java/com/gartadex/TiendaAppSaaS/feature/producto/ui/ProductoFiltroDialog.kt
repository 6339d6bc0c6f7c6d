/*
 * Shows a modal product filter dialog that edits a draft ProductoFiltros without applying it. Taps
 * on state, novelty, stock, category and order options build a copy of the draft and hand it to
 * onUpdateDraft. Department taps go through onDepartamento instead, so the caller can react to the
 * new department. The caller owns the draft, the department and category lists, and their loading
 * and error flags; this composable only reflects them. The category section exists only while the
 * draft holds a department, and its retry passes that department's id. Apply, clear and dismiss
 * are forwarded unchanged to onAplicar, onLimpiar and onDismiss.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.CategoriaFiltroResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.DepartamentoFiltroResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

/**
 * Diálogo de filtros de productos: encabezado, secciones (Departamento/Categoría dependiente,
 * estado, novedad, stock con 3 tarjetas, orden asc/desc) y footer con Cancelar / Aplicar.
 */
@Composable
fun ProductoFiltroDialog(
    draft: ProductoFiltros,
    departamentos: List<DepartamentoFiltroResponse>,
    isCargandoDepartamentos: Boolean,
    departamentosError: String?,
    categorias: List<CategoriaFiltroResponse>,
    isCargandoCategorias: Boolean,
    categoriasError: String?,
    onUpdateDraft: (ProductoFiltros) -> Unit,
    onDepartamento: (DepartamentoFiltroResponse?) -> Unit,
    onReintentarDepartamentos: () -> Unit,
    onReintentarCategorias: (Long) -> Unit,
    onAplicar: () -> Unit,
    onLimpiar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // The active-filter count from the draft drives three places: the header subtitle, the Limpiar
    // button and the Aplicar label. All three drop their count when it is zero.
    val total = draft.cantidad

    // Dismissing the dialog only calls onDismiss, the same callback as Cancelar, so any discarding
    // of the draft is left to the caller.
    AppDialog(onDismissRequest = onDismiss, maxWidth = Dimens.largeDialogWidth) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            // Encabezado: ícono + título (con subtítulo de filtros activos) + limpiar.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                AppIcon(
                    imageVector = AppIcons.filterList, contentDescription = null,
                    tint = cs.primary,
                )
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        text = "Filtrar productos",
                        color = cs.onSurface, weight = FontWeight.Bold,
                        style = AppTheme.typography.titleLarge,
                    )
                    // Only shown with at least one filter. Both words are pluralized from the same
                    // count, so 1 gives "1 filtro activo" and 3 gives "3 filtros activos".
                    if (total > 0) {
                        AppText(
                            text = "$total filtro${if (total == 1) "" else "s"} activo${if (total == 1) "" else "s"}",
                            color = cs.primary,
                            style = AppTheme.typography.labelSmall,
                        )
                    }
                }
                // Limpiar only appears when there is something to clear. It just calls onLimpiar
                // and does not touch the draft here.
                if (total > 0) {
                    AppTextButton(onClick = onLimpiar) {
                        AppIcon(
                            imageVector = AppIcons.close, contentDescription = null,
                            modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant,
                        )
                        AppText(text = "Limpiar", color = cs.onSurfaceVariant)
                    }
                }
            }

            // Weight gives this column the height left between header and footer, and the column
            // scrolls inside it, so the header and footer stay in place when the sections
            // overflow.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            ) {
                Seccion("Departamento") {
                    // Branch order matters. An error only replaces the chips while no departments
                    // have arrived, and loading only shows the progress bar on an empty list; with
                    // data present the chips stay visible during a reload or after an error.
                    when {
                        // Error de carga sin datos aún: muestra el error con Reintentar.
                        departamentosError != null && departamentos.isEmpty() ->
                            ErrorSeccionView(
                                mensaje = departamentosError,
                                onReintentar = onReintentarDepartamentos,
                                isLoading = isCargandoDepartamentos,
                            )
                        isCargandoDepartamentos && departamentos.isEmpty() ->
                            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        else -> Chips {
                            Chip(selected = draft.departamento == null, label = "Todos") { onDepartamento(null) }
                            departamentos.forEach { d ->
                                Chip(selected = draft.departamento?.id == d.id, label = d.nombre) {
                                    onDepartamento(if (draft.departamento?.id == d.id) null else d)
                                }
                            }
                        }
                    }
                }
                // Categoría se habilita solo con un departamento seleccionado (carga en cascada).
                draft.departamento?.let { depto ->
                    Seccion("Categoría") {
                        // Unlike departments, a category error or a load in progress replaces the
                        // chips even when categories are already listed. The error takes
                        // precedence over loading.
                        when {
                            categoriasError != null ->
                                ErrorSeccionView(
                                    mensaje = categoriasError,
                                    onReintentar = { onReintentarCategorias(depto.id) },
                                    isLoading = isCargandoCategorias,
                                )
                            isCargandoCategorias ->
                                AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                            else -> Chips {
                                Chip(selected = draft.categoria == null, label = "Todas") {
                                    // Clears only the category in the draft copy; the department
                                    // stays as it is.
                                    onUpdateDraft(draft.copy(categoria = null))
                                }
                                categorias.forEach { c ->
                                    Chip(selected = draft.categoria?.id == c.id, label = c.nombre) {
                                        // Selection works like departments: match by id, and a
                                        // second tap on the selected category sets it back to
                                        // null.
                                        onUpdateDraft(draft.copy(categoria = if (draft.categoria?.id == c.id) null else c))
                                    }
                                }
                            }
                        }
                    }
                }

                Seccion("Estado del producto") {
                    Chips {
                        // State is three-valued. Null means no state filter, true means active and
                        // false means inactive, and a chip is selected when its value equals
                        // draft.estado.
                        listOf<Pair<Boolean?, String>>(
                            null to "Todos", true to "Activo", false to "Inactivo",
                        ).forEach { (valor, label) ->
                            Chip(selected = draft.estado == valor, label = label) {
                                onUpdateDraft(draft.copy(estado = valor))
                            }
                        }
                    }
                }
                Seccion("Novedad") {
                    Chips {
                        // The two chips are exclusive views of one boolean, so exactly one is
                        // always selected.
                        Chip(!draft.soloNuevos, "Todos") { onUpdateDraft(draft.copy(soloNuevos = false)) }
                        Chip(draft.soloNuevos, "Solo nuevos") { onUpdateDraft(draft.copy(soloNuevos = true)) }
                    }
                }
                Seccion("Disponibilidad") {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // One card per enum entry, in declaration order, each taking an equal
                        // share of the row width. Tapping the selected card sets the same value
                        // again, so stock cannot be switched off the way order can.
                        ProductoStockFiltro.entries.forEach { op ->
                            StockOpcionCard(
                                label = op.label, sub = op.sub, selected = draft.stock == op,
                                modifier = Modifier.weight(1f),
                            ) { onUpdateDraft(draft.copy(stock = op)) }
                        }
                    }
                }

                Seccion("Ordenar por") {
                    Chips {
                        // Order options come from the ProductoOrden entries; at most one is
                        // selected at a time.
                        ProductoOrden.entries.forEach { op ->
                            Chip(selected = draft.orden == op, label = op.label) {
                                // Repeat-tap apaga el orden (preserva ascendente).
                                onUpdateDraft(draft.copy(orden = if (draft.orden == op) null else op))
                            }
                        }
                    }
                    // Direction chips only show while an order is chosen. Their labels come from
                    // that order's dir, so each option supplies its own wording for ascending and
                    // descending.
                    draft.orden?.let { orden ->
                        Chips {
                            Chip(draft.ascendente, orden.dir.asc) { onUpdateDraft(draft.copy(ascendente = true)) }
                            Chip(!draft.ascendente, orden.dir.desc) { onUpdateDraft(draft.copy(ascendente = false)) }
                        }
                    }
                }
            }

            // Footer: Cancelar / Aplicar filtros (con conteo).
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancelar shares onDismiss with closing the dialog from outside.
                AppTextButton(onClick = onDismiss) {
                    AppText(text = "Cancelar")
                }
                // Aplicar only calls onAplicar. Its label carries the count, so two active filters
                // read "Aplicar filtros (2)".
                AppButton(onClick = onAplicar) {
                    AppIcon(
                        imageVector = AppIcons.filterList, contentDescription = null,
                        modifier = Modifier.size(Dimens.smallIconSize),
                    )
                    Spacer(Modifier.width(Dimens.spaceSmall))
                    AppText(
                        text = if (total > 0) "Aplicar filtros ($total)" else "Aplicar filtros",
                    )
                }
            }
        }
    }
}

/** Sección del diálogo: rótulo + contenido (chips o tarjetas). */
@Composable
private fun Seccion(titulo: String, content: @Composable ColumnScope.() -> Unit) {
    // The title sits above the content, and the content runs in ColumnScope, so callers can use
    // Column modifiers such as weight.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(
            text = titulo, color = AppTheme.colorScheme.onSurface,
            weight = FontWeight.SemiBold,
            style = AppTheme.typography.labelLarge,
        )
        content()
    }
}

/** Contenedor de chips con saltos de línea. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Chips(content: @Composable () -> Unit) {
    // FlowRow wraps chips onto new lines when they no longer fit the width, keeping 6dp between
    // chips and a small gap between lines.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        content()
    }
}

/**
 * Wraps AppFilterChip with a plain text label, so call sites only pass the selected state, the
 * text and the click action.
 */
@Composable
private fun Chip(selected: Boolean, label: String, onClick: () -> Unit) {
    AppFilterChip(
        selected = selected, onClick = onClick,
        label = { AppText(text = label) },
    )
}

/** Tarjeta de opción de stock: resaltada cuando está seleccionada. */
@Composable
private fun StockOpcionCard(
    label: String,
    sub: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Remembered so the same source survives recomposition and is shared by the hover and click
    // modifiers below.
    val interactionSource = remember { MutableInteractionSource() }
    // Modifier order matters. Clip comes before background so the fill follows the rounded shape,
    // and padding comes last so it insets the text while the whole card, padding included, stays
    // clickable. A selected card also gets a thicker 2dp primary border.
    Column(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(if (selected) cs.primaryContainer else cs.surfaceContainerLow)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) cs.primary else cs.outlineVariant,
                shape = AppTheme.shapes.large,
            )
            // appHover comparte el interactionSource con clickable, que no dibuja indicación propia.
            .appHover(interactionSource = interactionSource)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The label and the sub line both switch to primary-container colors when selected,
        // matching the card background.
        AppText(
            text = label,
            color = if (selected) cs.onPrimaryContainer else cs.onSurface,
            weight = FontWeight.SemiBold, style = ty.labelMedium,
        )
        AppText(
            text = sub,
            color = if (selected) cs.primary else cs.onSurfaceVariant,
            style = ty.bodySmall,
        )
    }
}


