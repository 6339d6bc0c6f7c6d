/*
 * Private composables and sample data for the quotations list screen: a removable filter-chip row,
 * an empty-result view, preview states, and small header, search and toolbar helpers. Each
 * composable only reads a CotizacionesUiState and calls the lambdas held in CotizacionesActions,
 * so a filter change goes back through aplicarFiltro, limpiarFiltros or limpiarBusqueda instead of
 * being stored here. The only local state is the menu flag that pageSizeButton writes. The
 * previews feed fixed sample data through cotizacionesEjemplo, so they render the same output on
 * any day.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.R
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ClienteSugerenciaUiModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import kotlin.Pair
import kotlinx.datetime.LocalDate


/**
 * Shows one dismissible chip per active criterion, so the user can drop a single filter without
 * clearing the rest.
 */
@Composable
private fun FilterChips(state: CotizacionesUiState, actions: CotizacionesActions) {
    val cs = AppTheme.colorScheme
    // When there is no manual filter and no search text, the function returns before building the
    // Row, so a bare "Filtros:" label never appears.
    val tieneAlgo = state.hayFiltroManual() || state.busqueda.isNotEmpty()
    if (!tieneAlgo) return
    Row(
        modifier              = Modifier.fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        AppText("Filtros:", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
        // A null estado and an empty estado both count as no estado filter, so neither one
        // produces a chip.
        if (!state.filtro.estado.isNullOrEmpty()) {
            // Only the exact value "pendientes" maps to "No confirmadas". Any other non-empty
            // value, including unexpected ones, is labelled "Confirmadas".
            val label = if (state.filtro.estado == "pendientes") "No confirmadas" else "Confirmadas"
            // Compacto, con onDismiss para quitar solo ese filtro sin abrir el sheet.
            AppChip(label, compact = true, onDismiss = {
                actions.aplicarFiltro(state.filtro.copy(estado = null))
            })
        }
        // Dismissing this chip clears usuarioId and usuarioNombre together, so a seller name never
        // stays behind without its id.
        if (state.filtro.usuarioId != null) {
            AppChip("Por vendedor", compact = true, onDismiss = {
                actions.aplicarFiltro(state.filtro.copy(usuarioId = null, usuarioNombre = null))
            })
        }
        // The search text is not held in filtro, so its chip calls limpiarBusqueda instead of
        // copying the filter. A search for ferre shows as "ferre" in quotes.
        if (state.busqueda.isNotEmpty()) {
            AppChip("\"${state.busqueda}\"", compact = true, onDismiss = actions.limpiarBusqueda)
        }
        // This button is reached only when the early return above did not fire, so it appears only
        // while at least one chip is shown.
        AppTextButton(onClick = actions.limpiarFiltros) { AppText("Limpiar todo") }
    }
}

/**
 * Picks the message and the recovery action for a list with no rows. An error message replaces the
 * default text and uses the error colour.
 */
@Composable
private fun EmptyState(state: CotizacionesUiState, actions: CotizacionesActions) {
    val cs = AppTheme.colorScheme
    Column(
        modifier            = Modifier.fillMaxSize().padding(Dimens.spaceXxlarge),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // The same null check on errorMessage sets both the text and its colour, so they always
        // agree.
        Text(state.errorMessage ?: "No hay cotizaciones en esta búsqueda.",
            color = if (state.errorMessage != null) cs.error else cs.onSurfaceVariant,
            textAlign = TextAlign.Center)
        // Filters or a search take priority: "Quitar filtros" is offered even when an error is
        // showing. With no filters and an error, no button is shown.
        if (state.hayFiltroManual() || state.esBusqueda) {
            AppTextButton(onClick = actions.limpiarFiltros) { AppText("Quitar filtros") }
        } else if (state.errorMessage == null) {
            // Nube vacía: CTA para sincronizar desde la PC.
            Spacer(Modifier.height(Dimens.spaceSmall))
            // This branch runs only with no filters, no search and no error, so asking for a
            // refresh is the only action left.
            AppTextButton(onClick = actions.refresh) { AppText("Sincronizar con PC") }
        }
    }
}


/** Resumen de cotización con datos de ejemplo. */
private fun resumenEjemplo(
    id: Long,
    cliente: String?,
    total: String,
    estado: String = "ENVIADA",
    vence: String? = "2026-11-09",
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

/**
 * Builds a full page of six summaries, ids 12 down to 7, that cover each estado used in the
 * samples, including a draft with no client and an overdue ENVIADA. Each numero equals its id, and
 * its display number ends in the id padded to six digits, so id 9 ends in 000009.
 */
private fun cotizacionesEjemplo(): CotizacionesUiState {
  // Passed as the page size. With 6 rows and a size of 20, the data fits on one page, which
  // matches totalPages = 1.
  val pageSize = 20
  // Kept equal to the number of summaries listed below, then converted to Long for PageResponse.
  val totalElements = 6
  return CotizacionesUiState(
    cargando = true,
    pagina =
      PageResponse(
        content =
          listOf(
            resumenEjemplo(12, "Ferretería El Martillo", total = "500.00"),
            // Esquina cara: un borrador puede no tener cliente todavía.
            resumenEjemplo(11, null, total = "85.50", estado = "BORRADOR", vence = null),
            resumenEjemplo(10, "Farmacia La Cruz", total = "640.00", estado = "ACEPTADA"),
            // Esquina cara: cotización ENVIADA con su fecha de vencimiento encima.
            resumenEjemplo(
              9,
              "Tienda El Sol",
              total = "120.00",
              estado = "ENVIADA",
              vence = "2026-11-03",
              vencida = true,
            ),
            resumenEjemplo(8, "Distribuidora El Centenario", total = "2350.00", estado = "CONVERTIDA"),
            resumenEjemplo(7, "Panadería San José", total = "75.00", estado = "ANULADA"),
          ),
        totalElements = totalElements.toLong(),
        totalPages = 1,
        size = pageSize,
        empty = false,
      ),
    // Fecha fija para que el preview no dependa del reloj.
    hoy = LocalDate(2026, 11, 6),
  )
}

/**
 * The 1280 by 800 dp frame previews the screen at desktop width.
 */
@Preview(name = "Cotizaciones", widthDp = 1280, heightDp = 800)
@Composable
private fun CotizacionesPreview() {
  TiendaAppSaaSTheme {
    // CotizacionesActions is built with no arguments, so every one of its parameters has a default
    // value.
    CotizacionesContent(state = cotizacionesEjemplo(), actions = CotizacionesActions())
  }
}

@Preview(name = "Cotizaciones oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun CotizacionesOscuroPreview() {
  // Same sample state as the light preview, rendered with ThemeMode.DARK.
  TiendaAppSaaSTheme(ThemeMode.DARK) {
    CotizacionesContent(state = cotizacionesEjemplo(), actions = CotizacionesActions())
  }
}

@Preview(name = "Cotizaciones sin resultados", widthDp = 1280, heightDp = 700)
@Composable
private fun CotizacionesVaciasPreview() {
  TiendaAppSaaSTheme {
    // copy swaps only pagina for an empty page (0 elements, 0 pages, empty = true). Every other
    // sample field, such as the fixed date, is kept.
    CotizacionesContent(
      state =
        cotizacionesEjemplo()
          .copy(
            pagina =
              PageResponse(
                content = emptyList(),
                totalElements = 0,
                totalPages = 0,
                size = 20,
                empty = true,
              )
          ),
      actions = CotizacionesActions(),
    )
  }
}

@Preview(name = "Cotizaciones con filtros", widthDp = 1280, heightDp = 700)
@Composable
private fun CotizacionesFiltrosPreview() {
  TiendaAppSaaSTheme {
    CotizacionesContent(state = cotizacionesEjemplo(), actions = CotizacionesActions())
  }
}


/**
 * A pill made of an 8 dp dot and the label "En vivo", both in successGreen on
 * successGreenContainer. clip comes before background, so the fill follows badgeShape instead of a
 * rectangle.
 */
@Composable private fun headerLiveBadge(colorScheme: ColorScheme) {
    val successContainer = colorScheme.successGreenContainer
    val successColor = colorScheme.successGreen
    Row(
        modifier = Modifier
            .clip(AppTheme.badgeShape)
            .background(successContainer)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot is clipped with the same badgeShape as the pill, so both use the same shape.
        Box(
            modifier = Modifier
                .size(8.dp)
                .clip(AppTheme.badgeShape)
                .background(successColor),
        )
        AppText("En vivo", style = AppTheme.typography.labelMedium, color = successColor, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * contentDescription is null because the icon is decorative and accessibility services can skip
 * it.
 */
@Composable private fun searchIcon(colorScheme: ColorScheme) =
    AppIcon(AppIcons.search, contentDescription = null, tint = colorScheme.onSurfaceVariant)

/**
 * Calls limpiarBusqueda, the same action as dismissing the search chip in FilterChips, so both
 * controls clear the search the same way.
 */
@Composable private fun clearSearchButton(actions: CotizacionesActions, colorScheme: ColorScheme) {
    AppIconButton(onClick = actions.limpiarBusqueda) {
        AppIcon(AppIcons.close, contentDescription = "Quitar búsqueda", tint = colorScheme.onSurfaceVariant)
    }
}

/**
 * Opening the menu only sets the caller's flag to true. Nothing in this function sets it back to
 * false, so the code that reads the flag must close the menu.
 */
@Composable private fun pageSizeButton(state: CotizacionesUiState, menuPagina: MutableState<Boolean>) {
    // Opens the page-size menu; the click handler is remembered across recompositions.
    val openMenu: () -> Unit = remember { { menuPagina.value = true } }
    // The button text is the current pageSize, for example "20", and dropdown = true marks it as
    // the opener of a menu.
    AppToolbarButton(
        onClick = openMenu,
        text = state.pageSize.toString(),
        contentDescription = "Seleccionar cantidad por página",
        dropdown = true,
    )
}

/**
 * Returns the display text of an (estado key, label) pair. For example, ("pendientes", "No
 * confirmadas") gives "No confirmadas".
 */
private fun Pair<String?, String>.pairLabel() = second

/**
 * Passes only the key (the first value) to cambiarEstado, and it may be null. The label is used
 * only for display.
 */
private fun CotizacionesActions.onEstadoSelected(it: Pair<String?, String>) = cambiarEstado(it.first)
