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
import com.gartadex.TiendaAppSaaS.core.designsystem.AppIcons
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

// Quotations screen: list with optional detail pane, F5 refresh and Escape to close
// the open quotation, plus the filter dialog.
@Composable
internal fun CotizacionesContent(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
    puedeExportar: Boolean,
    detalle: @Composable (Modifier) -> Unit = {}
) {
    // The surface must hold focus for onPreviewKeyEvent to see F5 and Escape. Focus is requested
    // once, on first composition.
    val requester = remember { FocusRequester() }
    LaunchedEffect(Unit) { requester.requestFocus() }
    val abierta = state.cotizacionAbiertaId != null
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { e ->
                when (e.key) {
                    // F5 is consumed on both key down and key up, but refresh runs only on
                    // KeyDown, so one press triggers one refresh.
                    Key.F5 -> { if (e.type == KeyEventType.KeyDown) actions.refresh(); true }
                    Key.Escape -> {
                        // Escape is claimed only while a quotation is open and the filter dialog
                        // is hidden. Otherwise it returns false so the dialog or other handlers
                        // still receive it.
                        if (abierta && !state.mostrarFiltro) {
                            if (e.type == KeyEventType.KeyDown) actions.cerrarCotizacion()
                            // Returning true on key up as well keeps the matching release from
                            // reaching other handlers.
                            true
                        } else false
                    }
                    else -> false
                }
            }
            .focusRequester(requester)
            .focusable(),
        color = AppTheme.colorScheme.background
    ) {
        if (!abierta) {
            CotizacionesLista(
                Modifier.fillMaxSize(), state = state,
                onFiltro = actions.abrirFiltro,
                onRefresh = actions.refresh,
                onExport = actions.exportar,
                onVer = actions.abrirCotizacion,
                puedeExportar = puedeExportar
            )
        } else {
            Row(Modifier.fillMaxSize()) {
                // This is the only weighted child, so the list takes all width left after the
                // fixed 420dp detail pane.
                CotizacionesLista(
                    Modifier.weight(0.42f), state = state,
                    onFiltro = actions.abrirFiltro,
                    onRefresh = actions.refresh,
                    onExport = actions.exportar,
                    onVer = actions.abrirCotizacion,
                    puedeExportar = puedeExportar
                )
                Box(Modifier.width(420.dp)) { detalle(Modifier.fillMaxSize()) }
            }
        }
    }
    if (state.mostrarFiltro) {
        CotizacionFiltroDialog(
            draft = state.filtroDraft,
            hoy = state.hoy,
            clienteDisponible = state.filtroClienteDisponible,
            clienteBuscador = state.clienteBuscador,
            errorClientes = state.errorClientes,
            onCampo = actions.updateDraft,
            onBuscarCliente = actions.buscarCliente,
            onElegirCliente = actions.elegirCliente,
            onAplicar = actions.aplicarFiltro,
            onLimpiar = actions.limpiarFiltros,
            onCerrar = actions.cerrarFiltro
        )
    }
}

// Header of the cotizaciones list: the title, the search field, the filter, export and
// page-size controls, and the refresh button.
@Composable
private fun Header(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
    puedeExportar: Boolean,
) {
    val cs = AppTheme.colorScheme
    // Open/closed state of both menus is local to this composable. Each menu is closed here only
    // through its onDismissRequest.
    var menuExportar by remember { mutableStateOf(false) }
    var menuPagina by remember { mutableStateOf(false) }
    Column(
        modifier            = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            modifier              = Modifier.fillMaxWidth(),
        ) {
            // The title takes the remaining width through weight(1f) and ellipsizes on one line,
            // so the controls to its right keep their size.
            AppText("Cotizaciones", style = AppTheme.typography.headlineMedium,
                color = cs.onSurface, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis, maxLines = 1)

            // Indicador de que los datos llegan en vivo y la tabla se actualiza sola.
            if (state.enVivo) {
                AppTooltip("Las cotizaciones se actualizan solas") {
                    // El color del texto depende del tema.
                    AppText("● En vivo", style = AppTheme.typography.labelMedium,
                        color = cs.success.takeIf { cs.isLight } ?: cs.onContent,
                        modifier = Modifier
                            .background(cs.success.copy(alpha = 0.15f),
                                RoundedCornerShape(Dimens.radiusSmall))
                            .padding(horizontal = Dimens.spaceSmall, vertical = 4.dp))
                }
            }

            AppTextField(
                value = state.busqueda,
                onValueChange = actions.updateBusqueda,
                modifier      = Modifier.width(Dimens.ventasSearchWidth),
                placeholder   = "Buscar por número, cliente o referencia",
                leadingIcon   = { Icon(AppIcons.search, 
                    null,
                    tint = cs.onSurfaceVariant,
                    modifier = Modifier.padding(start = Dimens.spaceMedium).size(18.dp)) },
                trailingIcon  = if (state.busqueda.isNotEmpty()) ({ IconButton(onClick = actions.limpiarBusqueda) {
                    Icon(AppIcons.close, "Limpiar", tint = cs.onSurfaceVariant, modifier = Modifier.size(18.dp))
                } }) else null,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                onClear = actions.limpiarBusqueda,
            )
            AppToolbarButton(
                onClick   = actions.abrirFiltro,
                label    = "Filtrar",
                icon      = AppIcons.filterList,
                tip      = "Filtro",
                highlighted = state.hayFiltroManual(),
            )
            // Without export permission the button and its menu are not rendered at all, rather
            // than shown disabled.
            if (puedeExportar) {
                Box {
                    // Disabled while an export is running, so this button cannot start a second
                    // export until the first ends.
                    AppToolbarButton(
                        onClick = { menuExportar = true },
                        label  = "Exportar",
                        icon    = AppIcons.fileDownload,
                        tip    = "Exportar",
                        dropdown = true,
                        enabled = !state.isExportando,
                    )
                    AppDropdownMenu(
                        expanded = menuExportar,
                        onDismissRequest = { menuExportar = false },
                        items = listOf(
                            AppMenuOption("Excel",
                                { actions.exportar(ExportFormato.EXCEL) }),
                            AppMenuOption("PDF",
                                { actions.exportar(ExportFormato.PDF) }),
                        ),
                    )
                }
            }
            // Button and dropdown share a Box so the menu is laid out relative to the button that
            // opens it.
            Box {
                AppTooltip("Seleccionar cantidad por página") {
                    AppButton(onClick = { menuPagina = true }, variant = AppButtonVariant.SECONDARY) {
                        AppText("Nº por pág.: ${state.pageSize}")
                        Icon(AppIcons.expandMore, null, modifier = Modifier.size(14.dp))
                    }
                }
                // Options come from TAMANOS_PAGINA. If state.pageSize is not in that list, no
                // option is marked selected.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismissRequest = { menuPagina = false },
                    items = TAMANOS_PAGINA.map { n ->
                        AppMenuOption("$n", { actions.cambiarPageSize(n) },
                            // Marca el tamaño activo.
                            selected = n == state.pageSize)
                    },
                )
            }
            // Refresh is disabled while a load is in progress, so repeated taps do not start
            // overlapping loads.
            AppToolbarButton(
                onClick  = actions.refresh,
                label   = "Recargar",
                icon     = AppIcons.refresh,
                enabled = !state.isLoading,
            )
        }
    }
}

@Composable
private fun FilterChips(state: CotizacionesUiState, actions: CotizacionesActions) {
    val cs = AppTheme.colorScheme
    val tieneAlgo = state.hayFiltroManual() || state.busqueda.isNotEmpty()
    // With no manual filter and no search text nothing is emitted, so the chips row takes no
    // space.
    if (!tieneAlgo) return
    // Horizontal scroll lets many chips fit on one line instead of wrapping or being cut off.
    Row(
        modifier              = Modifier.fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        AppText("Filtros:", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
        if (!state.filtro.estado.isNullOrEmpty()) {
            // Any non-empty estado other than "pendientes" is labelled "Confirmadas", so a new
            // estado value would show under that label too.
            val label = if (state.filtro.estado == "pendientes") "No confirmadas" else "Confirmadas"
            // Compacto, con onDismiss para quitar solo ese filtro sin abrir el sheet.
            AppChip(label, compact = true, onDismiss = {
                actions.aplicarFiltro(state.filtro.copy(estado = null))
            })
        }
        if (state.filtro.usuarioId != null) {
            // Clearing usuarioId also clears usuarioNombre so the filter never keeps a name
            // without its id.
            AppChip("Por vendedor", compact = true, onDismiss = {
                actions.aplicarFiltro(state.filtro.copy(usuarioId = null, usuarioNombre = null))
            })
        }
        if (state.busqueda.isNotEmpty()) {
            // The search chip shows the text in quotes and, when dismissed, clears only the
            // search, leaving filters in place.
            AppChip("\"${state.busqueda}\"", compact = true, onDismiss = actions.limpiarBusqueda)
        }
        AppTextButton(onClick = actions.limpiarFiltros) { AppText("Limpiar todo") }
    }
}

@Composable
private fun EmptyState(state: CotizacionesUiState, actions: CotizacionesActions) {
    val cs = AppTheme.colorScheme
    Column(
        modifier            = Modifier.fillMaxSize().padding(Dimens.spaceXxlarge),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // An error message takes the place of the empty-list text, and the colour follows the same
        // check.
        Text(state.errorMessage ?: "No hay cotizaciones en esta búsqueda.",
            color = if (state.errorMessage != null) cs.error else cs.onSurfaceVariant,
            textAlign = TextAlign.Center)
        // "Quitar filtros" is offered whenever a filter or search is active, even alongside an
        // error. The sync button appears only with no filter, no search and no error.
        if (state.hayFiltroManual() || state.esBusqueda) {
            AppTextButton(onClick = actions.limpiarFiltros) { AppText("Quitar filtros") }
        } else if (state.errorMessage == null) {
            // Nube vacía: CTA para sincronizar desde la PC.
            Spacer(Modifier.height(Dimens.spaceSmall))
            // With no filter, no search and no error, the empty state offers a refresh labelled as
            // a sync.
            AppTextButton(onClick = actions.refresh) { AppText("Sincronizar con PC") }
        }
    }
}

/**
 * Shows the state filters as tabs. Each entry of FILTROS_ESTADO_COTIZACION is a pair: first is the
 * filter value compared with state.filtroEstado, second is the tab label.
 */
@Composable
private fun FiltrosEstado(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
) {
    // Si el filtro actual no está en la lista, se marca el primero.
    val filtroSeleccionado = FILTROS_ESTADO_COTIZACION.firstOrNull { it.first == state.filtroEstado }
        ?: FILTROS_ESTADO_COTIZACION.first()

    // The highlighted tab is derived from state, not from the tap, so the row only reflects a
    // change once state.filtroEstado does.
    AppTabRow(
        tabs = FILTROS_ESTADO_COTIZACION,
        selectedTab = filtroSeleccionado,
        text = { it.second },
        onTabSelected = { actions.onFiltroEstado(it.first) },
        contentPadding = PaddingValues(horizontal = Dimens.spaceMedium)
    )
}

/**
 * Opt-in is needed because FlowRow is experimental. Chips wrap onto new lines instead of
 * scrolling.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FiltrosActivos(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
) {
    val chips = chipsFiltrosActivos(state)
    // With no active filters nothing is emitted, not even the padded row, so no empty gap is left.
    if (chips.isEmpty()) return
    val cs = AppTheme.colorScheme

    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        // The index tells onClickFiltrosActivos which filter to remove, so it relies on the order
        // chipsFiltrosActivos returns. A tap anywhere on the chip, not just the icon, triggers it.
        chips.forEachIndexed { indice, etiqueta ->
            InputChip(
                selected = true,
                onClick = {
                    onClickFiltrosActivos(indice, actions)
                },
                label = { Text(etiqueta, style = MaterialTheme.typography.labelSmall) },
                trailingIcon = {
                    Icon(
                        AppIcons.Close,
                        contentDescription = stringResource(R.string.cot_quitar_filtro),
                        modifier = Modifier.size(12.dp),
                        tint = cs.accentBlue, // Coherencia de color de los chips con la acción contextual
                    )
                },
                colors = InputChipDefaults.inputChipColors(
                    selectedContainerColor = cs.accentBlueBg,
                    selectedLabelColor = cs.accentBlue,
                    selectedTrailingIconColor = cs.accentBlue,
                ),
                border = InputChipDefaults.inputChipBorder(
                    enabled = true, selected = true,
                    borderColor = cs.accentBlue, selectedBorderColor = cs.accentBlue, borderWidth = 1.dp,
                ),
            )
        }
    }
}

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

/**
 * Shared sample for every preview: six rows covering each estado, one with no cliente, and one
 * marked vencida because its vence of 2026-11-03 falls before the fixed hoy of 2026-11-06.
 */
private fun cotizacionesEjemplo(): CotizacionesUiState {
  val pageSize = 20
  // Must match the six rows listed below; with pageSize 20 this fits on one page, which is why
  // totalPages is 1.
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

@Preview(name = "Cotizaciones", widthDp = 1280, heightDp = 800)
@Composable
private fun CotizacionesPreview() {
  TiendaAppSaaSTheme {
    CotizacionesContent(state = cotizacionesEjemplo(), actions = CotizacionesActions())
  }
}

@Preview(name = "Cotizaciones oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun CotizacionesOscuroPreview() {
  TiendaAppSaaSTheme(ThemeMode.DARK) {
    CotizacionesContent(state = cotizacionesEjemplo(), actions = CotizacionesActions())
  }
}

@Preview(name = "Cotizaciones sin resultados", widthDp = 1280, heightDp = 700)
@Composable
private fun CotizacionesVaciasPreview() {
  TiendaAppSaaSTheme {
    // Only pagina is replaced, so hoy and the other fields stay as in the sample; the count, pages
    // and empty flag all match the empty list.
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

@Composable
private fun CotizacionesContentColumn(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
    puedeExportar: Boolean,
    abierta: Boolean,
    detalle: @Composable (Modifier) -> Unit,
) {
    // When permission is denied, only the lock state is composed and nothing else is.
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            tint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            message = "No tienes el permiso necesario para ver las cotizaciones.",
            modifier = Modifier.fillMaxSize(),
        )
        return
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
    ) {
        Header(state, actions, puedeExportar)
        // The banner and its spacer appear only while an export notice exists.
        state.exportAviso?.let { aviso ->
            AvisoArchivoBanner(aviso, actions.cerrarAvisoExportacion)
            Spacer(Modifier.height(Dimens.spaceMedium))
        }
        // Se mide el ancho disponible y solo se reserva espacio para el panel de
        // detalle cuando está abierto.
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            // Panel width is 45% of the measured width, kept within the detail min and max bounds.
            // For example, 1000dp available gives 450dp before clamping, so on narrow or very wide
            // screens the bounds decide the width.
            val anchoPanel = (maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // weight(1f) gives the list card whatever the fixed-width panel and spacing leave.
                // With the panel closed, the card takes the whole row.
                AppElevatedCard(Modifier.weight(1f).fillMaxHeight()) {
                    CotizacionesContentCard(state, actions)
                }
                if (abierta) {
                    // The caller's detail content must apply this modifier, or the computed width
                    // is lost.
                    detalle(Modifier.width(anchoPanel).fillMaxHeight())
                }
            }
        }
    }
}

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
        // The dot and the label share successColor, drawn on the successContainer badge
        // background.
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
 * A null contentDescription leaves this icon out of accessibility services.
 */
@Composable private fun searchIcon(colorScheme: ColorScheme) =
    AppIcon(AppIcons.search, contentDescription = null, tint = colorScheme.onSurfaceVariant)

@Composable private fun clearSearchButton(actions: CotizacionesActions, colorScheme: ColorScheme) {
    AppIconButton(onClick = actions.limpiarBusqueda) {
        AppIcon(AppIcons.close, contentDescription = "Quitar búsqueda", tint = colorScheme.onSurfaceVariant)
    }
}

/**
 * menuPagina must be the same state object on every call, because the remembered handler keeps the
 * instance from the first composition.
 */
@Composable private fun pageSizeButton(state: CotizacionesUiState, menuPagina: MutableState<Boolean>) {
    // Opens the page-size menu; the click handler is remembered across recompositions.
    val openMenu: () -> Unit = remember { { menuPagina.value = true } }
    AppToolbarButton(
        onClick = openMenu,
        text = state.pageSize.toString(),
        contentDescription = "Seleccionar cantidad por página",
        dropdown = true,
    )
}

/**
 * Shows only the second element; the first, possibly null, is the value handed to cambiarEstado.
 */
private fun Pair<String?, String>.pairLabel() = second

/**
 * Passes the pair's first value to cambiarEstado unchanged, so a null first is forwarded as null.
 */
private fun CotizacionesActions.onEstadoSelected(it: Pair<String?, String>) = cambiarEstado(it.first)
