/*
 * Provides the paging and tabular-row building blocks shared by list screens. AppPagination
 * resolves its aliased parameters, asks paginasVisibles which zero-based page indices to show, and
 * draws arrows, page buttons and ellipses; it reports changes only through the onPage callback, so
 * the caller owns the current page. AppTableRow lays out one weighted row of text cells followed
 * by a divider. textoRango turns a PageResponse into the range caption shown with a paginated
 * list.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse

/**
 * Control de paginación de un listado: flechas Anterior/Siguiente y un conjunto acotado de
 * números de página (las cercanas a la actual, más primera/última con elipsis).
 */
@Composable
fun AppPagination(
    page: Int = 0,
    totalPages: Int = 0,
    loading: Boolean = false,
    onPage: (Int) -> Unit = {},
    modifier: Modifier = Modifier.fillMaxWidth(),
    // Los mismos datos con los nombres que usan algunas pantallas.
    currentPage: Int? = null,
    paginaActual: Int? = null,
    totalPaginas: Int? = null,
    isLoading: Boolean = false,
    cargando: Boolean = false,
    onPageChange: ((Int) -> Unit)? = null,
) {
    // The alias parameters take priority over the generic ones: currentPage wins over
    // paginaActual, which wins over page, and totalPaginas replaces totalPages when given.
    val page = currentPage ?: paginaActual ?: page
    val totalPages = totalPaginas ?: totalPages
    // Any of the three loading flags disables every arrow and number, so a slow request cannot be
    // followed by another page request.
    val loading = loading || isLoading || cargando
    val onPage = onPageChange ?: onPage
    val cs = AppTheme.colorScheme
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Disabled on the first page (index 0), so onPage is never called with -1 from here.
        FlechaPagina(AppIcons.chevronLeft, "Anterior", enabled = !loading && page > 0) { onPage(page - 1) }
        // Null entries from paginasVisibles mark skipped ranges and are drawn as a non-clickable
        // ellipsis with the same minimum width as a page button, keeping spacing even.
        paginasVisibles(page, totalPages).forEach { p ->
            if (p == null) {
                AppText(
                    text = "…",
                    modifier = Modifier.widthIn(min = Dimens.minimumInteractiveSize),
                    color = cs.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.labelMedium,
                )
            } else {
                // Indices are zero-based, but the label adds one, so index 0 shows "1"; clicking
                // the current page does nothing.
                NumeroPagina(p + 1, actual = p == page, enabled = !loading) { if (p != page) onPage(p) }
            }
        }
        // With 5 pages and page 4, page + 1 is 5, which is not below 5, so Siguiente is disabled
        // on the last page.
        FlechaPagina(AppIcons.chevronRight, "Siguiente", enabled = !loading && page + 1 < totalPages) { onPage(page + 1) }
    }
}

/** Flecha anterior/siguiente con tooltip descriptivo. */
@Composable
private fun FlechaPagina(icon: ImageVector, descripcion: String, enabled: Boolean, onClick: () -> Unit) {
    AppTooltip(descripcion) {
        AppIconButton(onClick = onClick, enabled = enabled) {
            AppIcon(
                icon = icon,
                contentDescription = descripcion,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = AppTheme.colorScheme.onSurfaceVariant.copy(alpha = if (enabled) 1f else 0.38f),
            )
        }
    }
}

/** Número de página (1-based) de tamaño táctil ([Dimens.minimumInteractiveSize]). */
@Composable
private fun NumeroPagina(numero: Int, actual: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    // The same interaction source is handed to both appHover and clickable, so hover state comes
    // from the same pointer input that drives the click, and indication is null so no default
    // ripple is added.
    val interaction = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(Dimens.minimumInteractiveSize)
            .clip(AppTheme.shapes.small)
            .then(
                if (actual) Modifier.background(cs.primaryContainer)
                else Modifier.appHover(interactionSource = interaction, enabled = enabled),
            )
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = enabled && !actual,
                role = Role.Button,
                onClick = onClick,
            )
            .semantics { selected = actual },
        contentAlignment = Alignment.Center,
    ) {
        AppText(
            text = numero.toString(),
            color = if (actual) cs.onPrimaryContainer else cs.onSurfaceVariant,
            fontWeight = if (actual) FontWeight.SemiBold else null,
            maxLines = 1,
            style = AppTheme.typography.labelMedium,
        )
    }
}

/** Números de página (0-based) a mostrar: todas si son 7 o menos; si no, la primera, la última y
 *  las cercanas a [page], con elipsis (null) donde se omiten páginas intermedias.  */
internal fun paginasVisibles(page: Int, totalPages: Int): List<Int?> {
    // Zero or negative totals yield no page numbers, so only the two disabled arrows remain.
    if (totalPages <= 0) return emptyList()
    if (totalPages <= 7) return (0 until totalPages).toList()
    val ultima = totalPages - 1
    return when {
        // For 20 pages and page 2: [0,1,2,3,4,null,19]; the window stays five wide at the start so
        // the bar width does not jump.
        page <= 3 -> (0..4).toList() + listOf(null, ultima)
        // For 20 pages and page 17 (ultima 19, 17 >= 16): [0,null,15,16,17,18,19]. Otherwise, for
        // page 10: [0,null,9,10,11,null,19]. Every case with more than 7 pages yields exactly
        // seven entries.
        page >= ultima - 3 -> listOf(0, null) + (totalPages - 5..ultima).toList()
        else -> listOf(0, null, page - 1, page, page + 1, null, ultima)
    }
}

/**
 * Fila tabular compartida: cada celda ocupa el peso indicado en [weights] y se trunca con puntos
 * suspensivos. Las filas clicables muestran el efecto hover. Las columnas de [numericColumns] se
 * alinean a la derecha.
 *
 * - Encabezados sobre `surfaceContainerLow`, con texto `onSurfaceVariant` en seminegrita.
 */
@Composable
fun AppTableRow(
    cells: List<String>,
    weights: List<Float>,
    header: Boolean = false,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    numericColumns: Set<Int> = emptySet(),
) {
    // Remembered so hover tracking survives recomposition of the row.
    val interaction = remember { MutableInteractionSource() }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .then(if (header) Modifier.background(AppTheme.colorScheme.surfaceContainerLow) else Modifier)
            .then(
                if (onClick != null) {
                    Modifier
                        .appHover(interactionSource = interaction)
                        .clickable(
                            interactionSource = interaction,
                            indication = null,
                            onClick = onClick,
                        )
                } else {
                    Modifier
                },
            )
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weights is indexed by cell position, so it must have at least as many entries as cells;
        // numericColumns uses the same zero-based positions.
        cells.forEachIndexed { i, text ->
            AppText(
                text = text,
                modifier = Modifier.weight(weights[i]),
                color = if (header) AppTheme.colorScheme.onSurfaceVariant else AppTheme.colorScheme.onSurface,
                fontWeight = if (header) FontWeight.SemiBold else null,
                textAlign = if (i in numericColumns) TextAlign.End else TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (header) 1 else 2,
                style = if (header) AppTheme.typography.labelMedium else AppTheme.typography.bodySmall,
            )
        }
    }
    // The divider is emitted after the Row, as its sibling in the caller's layout, so every row,
    // header included, gets its own separator.
    AppDivider()
}

/** Texto de rango para un listado paginado ("1–15 de 53 ventas"; con una sola página,
 *  solo el total). */
internal fun PageResponse<*>.textoRango(etiqueta: String): String =
    if (totalPages > 1 && size > 0 && content.isNotEmpty()) {
        // number is the zero-based page index. The product is computed as a Long, so number 2,
        // size 15 and 15 items give desde 31 and hasta 45, producing "31–45 de 53 ventas". hasta
        // uses the actual content size, so a shorter last page ends at the real last item.
        val desde = number.toLong() * size + 1
        val hasta = desde + content.size - 1
        "$desde–$hasta de $totalElements $etiqueta"
    } else {
        "$totalElements $etiqueta"
    }
