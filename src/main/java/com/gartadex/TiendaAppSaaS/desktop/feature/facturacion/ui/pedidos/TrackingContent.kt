/*
 * Renders a desktop sales-tracking screen: a header of filters above a card that holds a
 * paginated, keyboard-navigable table of sales, with an optional detail panel on the right while a
 * sale is open. Data comes in as TrackingUiState and every user intent goes out through
 * TrackingAcciones callbacks, so these composables keep only local UI state: whether the date
 * picker or status menu is open, and which row has keyboard focus. TrackingContent builds the
 * header and a BoxWithConstraints whose width PanelesTracking uses to size the detail panel, and
 * ListadoTracking picks an error, shimmer, empty or table view. Each row turns its dispatch type,
 * sale status and logistic status strings into enums, draws a stepper of logistic steps and can
 * offer a button that advances to the next allowed step. The sample data and previews at the end
 * feed the same entry point.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaTrackingSeguimientoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppColumn
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import kotlinx.datetime.LocalDate

/**
 * Sample day used as both the selected date and today in estadoEjemplo, so the date button and the
 * picker open on the same day.
 */
private val hoyEjemplo = LocalDate(2026, 11, 7)

/*
 * Tracking screen: the tracking header, the detail area inside a BoxWithConstraints,
 * and the date picker dialog.
 */
@Composable
fun TrackingContent(
    state: TrackingUiState,
    acciones: TrackingAcciones,
    modifier: Modifier = Modifier,
    detalle: @Composable (Modifier) -> Unit = {},
) {
    // Local flag for the date picker: the header sets it to true, and both the dismiss lambda and
    // the pick lambda set it back to false.
    var eligiendoFecha by remember { mutableStateOf(false) }

    // The header keeps its natural height, and the BoxWithConstraints below takes all the
    // remaining height through weight(1f).
    Column(modifier = modifier.fillMaxSize()) {
        EncabezadoTracking(
            state = state,
            acciones = acciones,
            onFecha = { eligiendoFecha = true },
        )

        // BoxWithConstraints is needed because PanelesTracking reads maxWidth from its scope to
        // compute the detail panel width.
        BoxWithConstraints(
            modifier = Modifier.weight(1f).fillMaxWidth().padding(top = Dimens.spaceMedium),
        ) { PanelesTracking(state, detalle, acciones) }
    }

    // The dialog is composed only while the flag is true, so it is removed from composition as
    // soon as either callback clears the flag.
    if (eligiendoFecha) {
        // Arguments are passed by position: the selected date, today, the dismiss lambda and the
        // pick lambda.
        AppDatePickerDialog(
            state.fecha,
            state.hoy,
            { eligiendoFecha = false },
            remember(acciones) {
                { fecha: LocalDate ->
                    acciones.onFecha(fecha)
                    // The new date is forwarded before the dialog closes; remember(acciones) keeps
                    // the same lambda instance across recompositions until acciones changes, and
                    // it still writes the delegated eligiendoFecha state.
                    eligiendoFecha = false
                }
            },
        )
    }
}

// Header row: a date button, the own-user tabs, the status filter menu and the refresh button.
@Composable
private fun EncabezadoTracking(
    state: TrackingUiState,
    acciones: TrackingAcciones,
    onFecha: () -> Unit,
) {
    // Open or closed state of the status dropdown; it is local to the header and resets when the
    // header leaves composition.
    var menuEstado by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
    ) {
        // Shows the already formatted date label from state; the click only asks the parent to
        // open the date picker and does not change the date.
        AppToolbarButton(
            label = state.fechaEtiqueta,
            onClick = onFecha,
            description = "Elegir fecha",
            icon = AppIcons.CalendarToday,
        )
        // Two fixed options: true means only the current user's sales ("Mis pedidos") and false
        // means the whole store. The selected option is read from state and passed straight to
        // acciones.onSoloMiUsuario.
        AppSegmentedTabs(
            opciones = listOf(true, false),
            seleccionada = state.soloMiUsuario,
            label = { if (it) "Mis pedidos" else "Toda la tienda" },
            onSelect = acciones.onSoloMiUsuario,
        )
        // The Box holds the button and its dropdown together so the menu is placed relative to the
        // status button.
        Box {
            // With no filter the label falls back to "Estado" and the button is not marked
            // selected. With a filter it shows that status label and is highlighted.
            AppToolbarButton(
                label = state.estadoFiltro?.let(::etiquetaChipEstado) ?: "Estado",
                onClick = { menuEstado = true },
                description = "Filtrar por estado",
                trailingChevron = true,
                selected = state.estadoFiltro != null,
            )
            // The options are rebuilt on each recomposition, so the selected marks always follow
            // the current estadoFiltro.
            AppDropdownMenu(
                expanded = menuEstado,
                onDismiss = { menuEstado = false },
                options = buildList {
                    add(
                        AppMenuOption(
                            label = "Todos",
                            onClick = { acciones.onEstado(null) },
                            selected = state.estadoFiltro == null,
                        ),
                    )
                    // One option per entry of ESTADOS_FILTRO_TRACKING, in that list's order, each
                    // sending its own status to acciones.onEstado.
                    ESTADOS_FILTRO_TRACKING.forEach { estado ->
                        add(
                            AppMenuOption(
                                label = etiquetaChipEstado(estado),
                                onClick = { acciones.onEstado(estado) },
                                selected = state.estadoFiltro == estado,
                            ),
                        )
                    }
                },
            )
        }
        // The weighted spacer takes up all free width, so the refresh button sits at the right
        // edge of the header.
        Spacer(Modifier.weight(1f))
        // The button is disabled while isLoading, so it cannot be clicked while a load is already
        // in progress.
        AppToolbarButton(
            onClick = acciones.onRefresh,
            description = "Recargar (F5)",
            icon = AppIcons.Refresh,
            enabled = !state.isLoading,
        )
    }
}

/**
 * Chooses the body of the table card from state. compacta is passed down to both the shimmer
 * columns and the real table so they share a layout.
 */
@Composable
private fun ColumnScope.ListadoTracking(
    state: TrackingUiState,
    acciones: TrackingAcciones,
    compacta: Boolean
) {
    // Branches are tried in order. Not loaded with an error gives the error view, not loaded
    // without one gives the shimmer, and loaded with no items gives the empty view even if an
    // error is also set. Only loaded with items reaches the table.
    when {
        // Error inicial (nada cargado aún) → vista de error centrada.
        !state.cargado && state.error != null -> ErrorStateView(
            description = state.error,
            onRefresh = acciones.onRefresh,
            modifier = Modifier.fillMaxSize(),
            containerColor = Color.Transparent
        )
        // Carga inicial, con la forma de la tabla real.
        !state.cargado -> ShimmerTabla(
            columnas = columnasShimmerTracking(compacta),
            filasMaximas = 10,
            modifier = Modifier.fillMaxSize()
        )
        // The title lowercases the date label, so a label such as "Hoy" is read as "hoy" inside
        // the sentence.
        state.items.isEmpty() -> EmptyStateView(
            icon = AppIcons.receiptLong,
            title = "Sin ventas para ${state.fechaEtiqueta.lowercase()}",
            description = "No se registraron ventas en esta fecha.",
            modifier = Modifier.fillMaxSize(),
            containerColor = Color.Transparent
        )
        else -> {
            // Once rows exist, an error is shown as a banner above the table instead of replacing
            // it, so the rows already loaded stay visible and retry calls onRefresh.
            state.error?.let {
                ErrorSeccionView(
                    mensaje = it,
                    onRetry = acciones.onRefresh,
                    isLoading = state.isLoading,
                    modifier = Modifier.padding(horizontal = Dimens.spaceMedium)
                )
            }
            // weight(1f) gives the table all the height between the optional banner and the
            // pagination row. RecargaListaBox gets isLoading, so a reload shows over the current
            // rows instead of swapping them for the shimmer.
            RecargaListaBox(
                recargando = state.isLoading,
                modifier = Modifier.weight(1f)
            ) {
                // TablaRecargable needs the BoxScope that RecargaListaBox provides.
                TablaRecargable(state, acciones, compacta)
            }
            // The count and pager appear only with two or more pages; with a single page the total
            // count is not shown either.
            if (state.totalPages > 1) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(
                        horizontal = Dimens.spaceLarge,
                        vertical = Dimens.spaceSmall
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AppText(
                        "${state.totalElements} ventas",
                        color = AppTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        style = AppTheme.typography.labelMedium
                    )
                    // The pager takes the width left after the count text, and page changes go to
                    // acciones.onPagina.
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
    // The shimmer uses the same ColumnasTracking values as the real header, so the placeholder
    // columns line up with the table that replaces them.
    val columnas = ColumnasTracking(compacta)
    return buildList {
        // hora and accion are fixed widths (Ancho) and the rest are weights (Peso), in the same
        // way EncabezadoTabla and FilaTracking use width() and weight() for these fields.
        add(ColumnaShimmer.Ancho(columnas.hora))
        add(ColumnaShimmer.Peso(columnas.documento))
        add(ColumnaShimmer.Peso(columnas.cliente))
        // The compact layout drops modalidad and avance, which leaves five shimmer columns instead
        // of seven.
        if (!compacta) {
            add(ColumnaShimmer.Peso(columnas.modalidad))
            add(ColumnaShimmer.Peso(columnas.avance))
        }
        add(ColumnaShimmer.Peso(columnas.total))
        add(ColumnaShimmer.Ancho(columnas.accion))
    }
}

// Fila de encabezado de la tabla de seguimiento, seguida de un divisor.
@Composable
private fun EncabezadoTabla(col: ColumnasTracking) {
    // Every header label shares this bold small style and the muted color below.
    val estilo = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val color = AppTheme.colorScheme.onSurfaceVariant
    // The minimum height of controlHeight keeps the header row as tall as a control even though
    // the labels are small.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The order and modifiers of these cells must match the cells in FilaTracking one for one,
        // or the header labels drift away from their columns.
        AppText("HORA", modifier = Modifier.width(col.hora), color = color, style = estilo)
        AppText("N° DOC", modifier = Modifier.weight(col.documento), color = color, style = estilo)
        AppText("CLIENTE", modifier = Modifier.weight(col.cliente), color = color, style = estilo)
        // MODALIDAD and SEGUIMIENTO exist only in the wide layout, the same condition FilaTracking
        // uses to show those cells.
        if (!col.compacta) {
            AppText("MODALIDAD", modifier = Modifier.weight(col.modalidad), color = color, style = estilo)
            AppText("SEGUIMIENTO", modifier = Modifier.weight(col.avance), color = color, style = estilo)
        }
        // TOTAL is end-aligned to sit over the end-aligned amounts in each row.
        AppText(
            "TOTAL",
            modifier = Modifier.weight(col.total),
            color = color,
            style = estilo,
            textAlign = TextAlign.End,
        )
        // An empty spacer as wide as the action column keeps TOTAL aligned above the amounts
        // instead of stretching over the advance buttons.
        Spacer(Modifier.width(col.accion))
    }
    // The divider separates the fixed header from the scrolling rows.
    AppDivider()
}

// The tracking table composable.
// It builds the focusable, keyboard-driven list of sales and its header.
// Members used here, declared in other parts:
// @Composable private fun EncabezadoTabla(col: ColumnasTracking)
// fun tablaTrackingContent(items: List<VentaTrackingResponse>, col: ColumnasTracking, state: TrackingUiState, acciones: TrackingAcciones, foco: MutableState<Int>, focoTabla: FocusRequester, scope: LazyListScope)
@Composable
private fun TablaTracking(
    state: TrackingUiState,
    acciones: TrackingAcciones,
    compacta: Boolean,
    modifier: Modifier,
) {
    // The column set is rebuilt only when compacta changes, for example when opening a sale
    // switches the table to the compact layout.
    val col = androidx.compose.runtime.remember(compacta) { ColumnasTracking(compacta) }
    // The key handler below captures this list, so arrow bounds and Enter always refer to the list
    // from the latest recomposition.
    val items = state.items
    val listState = rememberLazyListState()

    // Fila enfocada por teclado.
    val foco = androidx.compose.runtime.remember(items) { androidx.compose.runtime.mutableStateOf(-1) }

    // A single FocusRequester is kept for the whole table and attached to the outer Column, which
    // receives the key events.
    val focoTabla = androidx.compose.runtime.remember { FocusRequester() }
    // Each time the focused index changes to a real row, the list scrolls it into view; -1 means
    // no row is focused and nothing scrolls.
    LaunchedEffect(foco.value) { if (foco.value >= 0) listState.mostrarItem(foco.value) }
    // Focus is requested once on first composition so arrow keys work without a click first;
    // runCatching stops a failed request from escaping the effect.
    LaunchedEffect(Unit) { runCatching { focoTabla.requestFocus() } }

    // onPreviewKeyEvent sees keys before any child does. Only KeyDown events count, so each press
    // moves the focus once, and returning true consumes the key.
    Column(
        modifier = modifier
            .onPreviewKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (e.key) {
                    // Down moves the focus to the next row and clamps it at the last one, and from
                    // -1 it lands on row 0. With 3 items, focus 2 becomes 3, which is clamped back
                    // to 2. An empty list changes nothing but the key is still consumed.
                    Key.DirectionDown -> {
                        if (items.isNotEmpty()) foco.value = (foco.value + 1).coerceIn(0, items.lastIndex)
                        true
                    }
                    // Up jumps from -1 to the first row and otherwise moves back one row, never
                    // going below 0.
                    Key.DirectionUp -> {
                        if (items.isNotEmpty()) foco.value =
                            if (foco.value < 0) 0 else (foco.value - 1).coerceAtLeast(0)
                        true
                    }
                    // getOrNull returns null for -1 or a stale index, and the event is then not
                    // consumed. Otherwise the focused sale is opened and true is returned from
                    // let.
                    Key.Enter, Key.NumPadEnter -> items.getOrNull(foco.value)?.let { acciones.onAbrir(it); true } ?: false
                    else -> false
                }
            }
            .focusRequester(focoTabla)
            .focusable(),
    ) {
        // The header sits outside the LazyColumn, so it stays in place while the rows scroll.
        EncabezadoTabla(col)
        // The LazyColumn shares listState with the scroll effect above, which is what lets
        // keyboard focus scroll the list.
        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
            // Rows are produced by tablaTrackingContent, which receives this LazyListScope and the
            // focus state.
            tablaTrackingContent(items, col, state, acciones, foco, focoTabla, this)
        }
    }
}

/**
 * One sale row. seleccionada means the sale is open in the detail panel, enfocada means it has
 * keyboard focus and avanzando means an advance request for it is running.
 */
@Composable
internal fun FilaTracking(
    item: VentaTrackingResponse,
    col: ColumnasTracking,
    seleccionada: Boolean,
    enfocada: Boolean,
    avanzando: Boolean,
    onAvanzar: () -> Unit,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The same interaction source feeds appHover and clickable. indication = null turns off the
    // default press effect, so hover handling stays with appHover.
    val interaction = remember { MutableInteractionSource() }

    // The three status strings are turned into enums through from, and the results can be null,
    // which TextoEstado accepts. tipo drives both the steps of the stepper and the next allowed
    // state.
    val tipo = TipoVenta.from(item.tipoVenta)
    val estadoVenta = EstadoVenta.from(item.estadoVenta)
    val estadoLog = EstadoLogistico.from(item.estadoLogistico)
    // An empty step list means the sale has no logistic flow to show, which hides the stepper and
    // the logistic status text.
    val pasos = pasosDelStepper(tipo)
    val siguiente = siguienteEstadoTracking(tipo, estadoLog)

    // On the selected background the text switches to onPrimaryContainer, with 70% alpha for
    // secondary text so it still reads on that fill.
    val colorTexto = if (seleccionada) cs.onPrimaryContainer else cs.onSurface
    val colorSub = if (seleccionada) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant

    // The order of the modifiers matters: background and focus border come before padding, so they
    // cover the whole row, and clickable comes before padding, so the padded area is clickable
    // too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (seleccionada) cs.primaryContainer else Color.Transparent)
            .then(if (enfocada) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
            .appHover(interactionSource = interaction)
            .focusProperties { canFocus = true }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Hora.
        AppText(
            text = horaTracking(item.fechaCreacion),
            color = colorSub,
            maxLines = 1,
            style = ty.labelSmall.copy(fontFeatureSettings = "tnum"),
            modifier = Modifier.width(col.hora).padding(end = Dimens.spaceMedium),
        )

        // Documento — número legible + tipo de despacho.
        Column(
            modifier = Modifier.weight(col.documento).padding(end = Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            // Dispatch icon and document number sit on one line inside the document cell.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Ícono por tipo de despacho.
                val iconoTipo = when (tipo) {
                    // Preparation with delivery gets the shipping icon and preparation only gets
                    // the schedule icon. Any other type, including an unknown one parsed to null,
                    // gets the storefront icon.
                    TipoVenta.CON_PREP_Y_ENTREGA -> AppIcons.localShipping
                    TipoVenta.CON_PREPARACION -> AppIcons.schedule
                    else -> AppIcons.storefront
                }
                AppIcon(
                    icon = iconoTipo,
                    contentDescription = null,
                    tint = if (seleccionada) cs.onPrimaryContainer else cs.primary,
                    modifier = Modifier.size(16.dp),
                )
                // With no document number the row shows "#" followed by the internal number, so
                // the sample sale with a null document shows "#44". weight(1f, fill = false) lets
                // a long number shrink and ellipsize without pushing the icon out.
                AppText(
                    text = item.numeroDocumento ?: "#${item.numeroInterno}",
                    color = colorTexto,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                    style = ty.bodySmall,
                )
            }
            // En estrecho, el estado va en la celda (no se pierde la columna oculta).
            if (col.compacta) {
                // In the compact layout the status moves under the document number because the
                // SEGUIMIENTO column is hidden.
                TextoEstado(
                    estadoVenta = estadoVenta,
                    conLogistica = pasos.isNotEmpty(),
                    estadoLogistico = estadoLog,
                    neutro = colorSub,
                )
            }
        }

        // Cliente + referencia, si la hay.
        Column(
            modifier = Modifier.weight(col.cliente).padding(end = Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            // A sale with no client name is shown as "Consumidor final".
            AppText(
                text = item.nombreCliente ?: "Consumidor final",
                color = colorTexto,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = ty.labelSmall,
            )
            // The reference line appears only for a non-blank reference, so an empty or
            // whitespace-only value adds no extra line.
            item.nombreReferencia?.takeIf { it.isNotBlank() }?.let {
                AppText(
                    text = it,
                    color = colorSub,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = ty.labelSmall,
                )
            }
        }

        // Payment mode and the stepper exist only in the wide layout, matching the header.
        if (!col.compacta) {
            // Modalidad.
            Box(modifier = Modifier.weight(col.modalidad), contentAlignment = Alignment.CenterStart) {
                // The chip matches the raw payment mode string.
                ChipModalidad(item.modalidadPago)
            }

            // Avance logístico: stepper si la venta está confirmada y tiene pasos; una venta no
            // confirmada muestra su estado comercial.
            Box(
                modifier = Modifier.weight(col.avance).padding(end = Dimens.spaceLarge),
                contentAlignment = Alignment.CenterStart,
            ) {
                // A confirmed sale with steps gets the stepper, and a confirmed sale without steps
                // leaves the cell empty. Any other status goes to TextoEstado with conLogistica
                // false, so only BORRADOR or ANULADA produce text and a null status shows nothing.
                when {
                    estadoVenta == EstadoVenta.CONFIRMADA && pasos.isNotEmpty() -> {
                        StepperTracking(pasos, estadoLog, item.seguimiento, seleccionada)
                    }
                    estadoVenta == EstadoVenta.CONFIRMADA -> Unit
                    else -> TextoEstado(
                        estadoVenta = estadoVenta,
                        conLogistica = false,
                        estadoLogistico = estadoLog,
                        neutro = colorSub,
                    )
                }
            }
        }

        // Total.
        AppText(
            text = formatCurrencyWithSymbol(item.total),
            modifier = Modifier.weight(col.total),
            color = colorTexto,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
            maxLines = 1,
            style = ty.labelSmall.copy(fontFeatureSettings = "tnum"),
        )

        // Acción única: avanzar el siguiente paso logístico permitido.
        Box(
            modifier = Modifier.width(col.accion),
            contentAlignment = Alignment.CenterEnd,
        ) {
            // The advance control appears only when the sale is confirmed, the item allows
            // logistic advance and a next state exists. If any of these fails, the column stays
            // empty but keeps its width.
            if (estadoVenta == EstadoVenta.CONFIRMADA && item.puedeAvanzarLogistica && siguiente != null) {
                // While this sale's id is in state.avanzando, a spinner replaces the button, so
                // the same step cannot be sent twice from the row.
                if (avanzando) {
                    AppCircularProgressIndicator()
                } else {
                    // The button pairs the icon of the target step with the text "Avanzar a …" and
                    // calls onAvanzar, which the list binds to acciones.onAvanzar for this sale.
                    AppOutlinedButton(
                        onClick = onAvanzar,
                    ) {
                        AppIcon(
                            icon = iconoLogistico(siguiente),
                            modifier = Modifier.size(Dimens.iconSizeSmall),
                        )
                        Spacer(Modifier.width(Dimens.spaceSmall))
                        TextoAvanzar(siguiente)
                    }
                }
            }
        }
    }
    // Every row, the last one included, ends with its own divider.
    AppDivider()
}

/**
 * The first matching case wins: a draft shows "Pendiente de aprobación", a voided sale shows
 * "Anulada" in the error color, and otherwise the logistic label appears only when conLogistica is
 * true and the logistic status is known. For a confirmed sale in delivery with steps, the text is
 * etiquetaChipEstado(EN_ENTREGA). In every other case nothing is drawn.
 */
@Composable
private fun TextoEstado(
    estadoVenta: EstadoVenta?,
    conLogistica: Boolean,
    estadoLogistico: EstadoLogistico?,
    neutro: Color,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    when {
        estadoVenta == EstadoVenta.BORRADOR -> AppText("Pendiente de aprobación", color = cs.secondary, fontWeight = FontWeight.SemiBold, style = ty.labelSmall, maxLines = 1)
        estadoVenta == EstadoVenta.ANULADA -> AppText("Anulada", color = cs.error, fontWeight = FontWeight.SemiBold, style = ty.labelSmall, maxLines = 1)
        conLogistica && estadoLogistico != null -> AppText(etiquetaChipEstado(estadoLogistico), color = neutro, style = ty.labelSmall, maxLines = 1)
    }
}

@Composable
private fun ChipModalidad(modalidad: String) {
    val cs = AppTheme.colorScheme
    // The match is on exact strings: "CREDITO" and "ABONADO" get their own colors, and any other
    // value, even an unexpected one, is labelled CONTADO.
    val (fondo, texto, etiqueta) = when (modalidad) {
        "CREDITO" -> Triple(cs.surface, cs.secondary, "CRÉDITO")
        "ABONADO" -> Triple(cs.secondaryContainer, cs.onSecondaryContainer, "ABONADO")
        else -> Triple(cs.surfaceVariant, cs.primary, "CONTADO")
    }
    // clip comes before background so the fill follows the badge shape. Only credit gets an
    // outline in the secondary color, so it stays visible on the plain surface fill.
    AppText(
        etiqueta,
        modifier = Modifier
            .clip(AppTheme.badgeShape)
            .background(fondo)
            .then(if (modalidad == "CREDITO") Modifier.border(1.dp, cs.secondary, AppTheme.badgeShape) else Modifier)
            .padding(horizontal = 9.dp, vertical = 2.dp),
        color = texto,
        fontWeight = FontWeight.Medium,
        style = AppTheme.typography.labelSmall,
        maxLines = 1,
    )
}

/**
 * A step's state comes from comparing its position with the current state's position in the same
 * list. With steps [EN_PREPARACION, LISTO, EN_ENTREGA] and current LISTO, the result is completed,
 * active, pending.
 */
private fun estadoDelPaso(paso: EstadoLogistico, actual: EstadoLogistico?, pasos: List<EstadoLogistico>): PasoEstado {
    // A failed delivery is shown on the delivery step.
    val efectivo = if (actual == EstadoLogistico.NO_ENTREGADO) EstadoLogistico.EN_ENTREGA else actual
    // If the current state is null or not in the list, indexOf gives -1, and every step then
    // counts as pending.
    val idxPaso = pasos.indexOf(paso)
    val idxActual = pasos.indexOf(efectivo)
    return when {
        idxPaso < idxActual -> PasoEstado.COMPLETADO
        idxPaso == idxActual -> PasoEstado.ACTIVO
        else -> PasoEstado.PENDIENTE
    }
}

/**
 * The time shown is that of the latest tracking entry whose estadoNuevo equals the step's enum
 * name. maxByOrNull compares fecha as strings, which matches chronological order for timestamps of
 * one fixed format like the samples.
 */
private fun horaDelPaso(seguimiento: List<VentaTrackingSeguimientoResponse>, estado: EstadoLogistico): String {
    val hora = seguimiento
        .filter { it.estadoNuevo == estado.name }
        .maxByOrNull { it.fecha }
        ?.fecha
        ?.let(::horaTracking)
    // A step with no matching entry shows an em dash, which keeps the label column at its normal
    // height.
    return hora ?: "—"
}

/**
 * Stepper that draws the logistic steps as coloured bars and, under them,
 * a short label and time for each step.
 */
@Composable
private fun StepperTracking(
    pasos: List<EstadoLogistico>,
    actual: EstadoLogistico?,
    seguimiento: List<VentaTrackingSeguimientoResponse>,
    sobreSeleccion: Boolean
) {
    // Both rows use the same 2.dp spacing and weight(1f) per step, so each label column sits right
    // under its bar.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Barra de progreso segmentada
        Row(
            Modifier.fillMaxWidth().height(6.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each bar is colored by its step state. On a selected row, completed and pending bars
            // switch to translucent primary tones so they stay visible on primaryContainer.
            pasos.forEach { paso ->
                val estado = estadoDelPaso(paso, actual, pasos)
                val color = when (estado) {
                    PasoEstado.COMPLETADO -> if (sobreSeleccion) cs.primary.copy(alpha = 0.5f) else cs.primaryContainer
                    PasoEstado.ACTIVO     -> cs.primary
                    PasoEstado.PENDIENTE  -> if (sobreSeleccion) cs.onPrimaryContainer.copy(alpha = 0.15f) else cs.surfaceVariant
                }
                Box(
                    Modifier.weight(1f).fillMaxHeight()
                        .clip(AppTheme.shapes.extraSmall)
                        .background(color)
                )
            }
        }
        // Etiquetas bajo cada segmento
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The step state is computed again for the labels from the same inputs, so bars and
            // labels always agree.
            pasos.forEach { paso ->
                val estado = estadoDelPaso(paso, actual, pasos)
                val labelColor = when (estado) {
                    PasoEstado.COMPLETADO -> cs.secondary
                    PasoEstado.ACTIVO     -> cs.primary
                    PasoEstado.PENDIENTE  -> cs.onSurfaceVariant
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    AppText(
                        etiquetaPasoCorto(paso),
                        style = ty.labelSmall,
                        color = labelColor,
                        fontWeight = if (estado == PasoEstado.PENDIENTE) FontWeight.Normal else FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                    // Times of pending steps are dimmed to half alpha, and their em dash
                    // placeholder is dimmed too.
                    AppText(
                        horaDelPaso(seguimiento, paso),
                        style = ty.labelSmall,
                        color = if (estado == PasoEstado.PENDIENTE) cs.onSurfaceVariant.copy(alpha = 0.5f) else cs.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/** Construye una línea de tiempo de ejemplo a partir de pares de estado logístico y hora. */
private fun seguimientoEjemplo(vararg pasos: Pair<EstadoLogistico, String>): List<VentaTrackingSeguimientoResponse> =
    pasos.mapIndexed { i, (estado, hora) -> VentaTrackingSeguimientoResponse(
        pasos.getOrNull(i - 1)?.first?.name,
        estado.name,
        fecha = "2026-11-07T$hora:00",
        registradoPorNombre = "Ana Torres"
    ) }

/**
 * Ventas de ejemplo: en preparación, en entrega, directa, borrador y anulada.
 */
private fun trackingEjemplo(): List<VentaTrackingResponse> {
    // A confirmed preparation sale in EN_PREPARACION that allows advance: it shows the stepper,
    // plus the advance button when a next state exists.
    val pendiente = VentaTrackingResponse(
        1L,
        42L,
        "DOC-20261107-000042",
        "2026-11-07T08:00:00",
        tipoVenta = "CON_PREPARACION",
        estadoVenta = "CONFIRMADA",
        estadoLogistico = "EN_PREPARACION",
        estadoPago = "PAGADO",
        total = Decimal("750.00"),
        nombreCliente = "Distribuidora El Centenario",
        puedeAvanzarLogistica = true,
        seguimiento = seguimientoEjemplo(
            EstadoLogistico.PENDIENTE to "08:00",
            EstadoLogistico.EN_PREPARACION to "08:15"
        )
    )
    // A delivery sale on credit in EN_ENTREGA whose history covers four steps, which shows the
    // outlined credit chip and a time under each reached step.
    val enReparto = VentaTrackingResponse(
        2L,
        43L,
        "DOC-20261107-000043",
        "2026-11-07T08:40:00",
        tipoVenta = "CON_PREP_Y_ENTREGA",
        estadoVenta = "CONFIRMADA",
        estadoLogistico = "EN_ENTREGA",
        estadoPago = "PENDIENTE",
        modalidadPago = "CREDITO",
        total = Decimal("540.00"),
        nombreCliente = "Panadería San José",
        puedeAvanzarLogistica = true,
        seguimiento = seguimientoEjemplo(
            EstadoLogistico.PENDIENTE to "08:40",
            EstadoLogistico.EN_PREPARACION to "08:50",
            EstadoLogistico.LISTO to "09:10",
            EstadoLogistico.EN_ENTREGA to "09:45"
        )
    )
    // A direct sale built with positional arguments and a null document number, so its row falls
    // back to the "#" internal number form.
    val directaCerrada = VentaTrackingResponse(
        3L,
        44L,
        null,
        "2026-11-07T09:05:00",
        "Juan Pérez",
        "DIRECTA",
        "CONFIRMADA",
        "NO_APLICA",
        total = Decimal("320.00")
    )
    // A draft sale: no stepper or advance button, the text "Pendiente de aprobación" instead, and
    // the ABONADO chip.
    val borrador = VentaTrackingResponse(
        4L,
        45L,
        "DOC-20261107-000045",
        "2026-11-07T09:30:00",
        tipoVenta = "CON_PREPARACION",
        estadoVenta = "BORRADOR",
        estadoLogistico = "PENDIENTE",
        modalidadPago = "ABONADO",
        total = Decimal("890.50"),
        nombreCliente = "Supermercado Norte"
    )
    // A voided sale, which shows "Anulada" in the error color in the SEGUIMIENTO cell.
    val anulada = VentaTrackingResponse(
        5L,
        46L,
        "DOC-20261107-000046",
        "2026-11-07T10:10:00",
        tipoVenta = "CON_PREPARACION",
        estadoVenta = "ANULADA",
        estadoLogistico = "NO_APLICA",
        total = Decimal("275.00"),
        nombreCliente = "Distribuidora Sur"
    )
    // The order of this list is the row order and the index used by arrow-key focus.
    return listOf(pendiente, enReparto, directaCerrada, borrador, anulada)
}

/**
 * A sample state with the same day as the selected date and today. All other fields keep their
 * defaults, and the previews change them with copy.
 */
internal fun estadoEjemplo() = TrackingUiState(
    fecha = hoyEjemplo,
    hoy = hoyEjemplo,
    items = trackingEjemplo(),
)

/**
 * Default-theme preview of the sample list at desktop width.
 */
@Preview(name = "Seguimiento", widthDp = 1280, heightDp = 640)
@Composable
private fun TrackingPreview() {
    TiendaAppSaaSTheme {
        TrackingContent(estadoEjemplo(), acciones = TrackingAcciones())
    }
}

/**
 * The same sample in the dark theme, to check the row, chip and stepper colors on a dark
 * background.
 */
@Preview(name = "Seguimiento oscuro", widthDp = 1280, heightDp = 640)
@Composable
private fun TrackingOscuroPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        TrackingContent(estadoEjemplo(), acciones = TrackingAcciones())
    }
}

/**
 * ventaAbiertaId = 1 marks the first sample as selected and makes PanelesTracking reserve the
 * panel. detalle is left at its empty default, so the panel area stays blank.
 */
@Preview(name = "Seguimiento con venta abierta", widthDp = 1280, heightDp = 640)
@Composable
private fun TrackingAbiertaPreview() {
    TiendaAppSaaSTheme {
        TrackingContent(
            estadoEjemplo().copy(ventaAbiertaId = 1L),
            acciones = TrackingAcciones()
        )
    }
}

/**
 * Clears the items to show the screen with no sales for the date.
 */
@Preview(name = "Seguimiento vacío", widthDp = 1280, heightDp = 480)
@Composable
private fun TrackingVacioPreview() {
    TiendaAppSaaSTheme {
        TrackingContent(estadoEjemplo().copy(items = emptyList()), acciones = TrackingAcciones())
    }
}

/**
 * Combines an error message with no items, which shows how ListadoTracking handles an error when
 * no rows are present.
 */
@Preview(name = "Seguimiento con error", widthDp = 1280, heightDp = 480)
@Composable
private fun TrackingErrorPreview() {
    TiendaAppSaaSTheme {
        TrackingContent(
            estadoEjemplo().copy(
                error = "No se pudo consultar la operación. Revise el servidor o la sesión de caja.",
                items = emptyList()
            ),
            acciones = TrackingAcciones()
        )
    }
}

/** Contenido de la tarjeta principal del seguimiento: el listado ocupando todo el espacio. */
@Composable
private fun ColumnScope.TrackingContenido(
    state: TrackingUiState,
    acciones: TrackingAcciones,
    abierta: Boolean
) {
    // The listing is wrapped in a full-size Column so its ColumnScope weight modifiers work.
    // abierta is passed as compacta, so opening a sale switches the table to the compact columns.
    Column(Modifier.fillMaxSize()) {
        ListadoTracking(state, acciones, abierta)
    }
}

/**
 * Tarjeta de la tabla y, a su derecha, el panel de detalle cuando hay una venta abierta.
 * El ancho del panel no se cablea fijo: se calcula como un porcentaje del ancho real
 * (`maxWidth * 0.45f`), acotado por un minimo y un maximo (Dimens).
 */
@Composable
private fun BoxWithConstraintsScope.PanelesTracking(
    state: TrackingUiState,
    detalle: @Composable (Modifier) -> Unit,
    acciones: TrackingAcciones,
) {
    // One flag controls both whether the panel exists and, through TrackingContenido, whether the
    // table is compact.
    val abierta = state.ventaAbiertaId != null
    // 45% del ancho real, acotado entre el minimo y el maximo del panel de detalle.
    val anchoPanel = (maxWidth * 0.45f)
        .coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
    // With maxWidth 1000.dp the panel is asked for 450.dp before being clamped to the Dimens
    // bounds. The card takes whatever width remains after the panel and the spacing.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // La tarjeta de la tabla ocupa todo el ancho que deja libre el panel (weight(1)).
        AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
            // TrackingContenido is a ColumnScope extension, so it is called inside the card's
            // content.
            TrackingContenido(state, acciones, abierta)
        }
        // Panel al ancho calculado cuando hay una venta abierta.
        if (abierta) {
            // The caller's detail content gets the computed width and full height as a Modifier
            // and must apply it to take that space.
            detalle(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}

/**
 * Closes the picker before forwarding the date, the reverse of the inline lambda in
 * TrackingContent.
 */
private fun onFechaElegida(
    acciones: TrackingAcciones,
    eligiendoFecha: MutableState<Boolean>,
    fecha: LocalDate,
) {
    eligiendoFecha.value = false
    acciones.onFecha(fecha)
}

/**
 * Maps the own-user flag to a short scope label.
 */
private fun etiquetaAmbito(miUsuario: Boolean): String = if (miUsuario) "Mi usuario" else "Todos"

/** Contenido del contenedor recargable: la tabla a tamaño completo. */
@Composable
private fun BoxScope.TablaRecargable(
    state: TrackingUiState,
    acciones: TrackingAcciones,
    compacta: Boolean,
) {
    // Fills the reload box so the table's LazyColumn gets a bounded height.
    TablaTracking(state, acciones, compacta, Modifier.fillMaxSize())
}

/** Clave estable por identidad de venta. */
private fun claveVenta(index: Int, v: VentaTrackingResponse): Any = v.id

/**
 * A row builder that tracks focus by sale id instead of by index. A click first moves the focus to
 * that sale and then opens it.
 */
private fun LazyListScope.filasTracking(
    items: List<VentaTrackingResponse>,
    col: ColumnasTracking,
    state: TrackingUiState,
    acciones: TrackingAcciones,
    foco: MutableState<Any?>,
    focoTabla: FocusRequester,
) {
    // Rows are keyed by sale id through claveVenta, so each row keeps its remembered state when
    // pages or the order change.
    itemsIndexed(items, key = { index, v -> claveVenta(index, v) }) { _, v ->
        FilaTracking(v, col, state.ventaAbiertaId == v.id, foco.value == v.id, v.id in state.avanzando, { acciones.onAvanzar(v) }, { foco.value = v.id; acciones.onAbrir(v) })
    }
}

/** Impide que el elemento reciba el foco. */
private fun FocusProperties.sinFoco() {
    // Any element given these properties is skipped by focus traversal.
    canFocus = false
}

/** Texto del boton Avanzar, en una sola linea. */
@Composable
private fun RowScope.TextoAvanzar(siguiente: EstadoLogistico) {
    // The text is kept to one line so the button keeps the action column's height.
    AppText("Avanzar a ${etiquetaEstadoTracking(siguiente)}", maxLines = 1)
}

// Filas de la tabla de seguimiento, por identidad de venta.
private fun tablaTrackingContent(
    items: List<VentaTrackingResponse>,
    col: ColumnasTracking,
    state: TrackingUiState,
    acciones: TrackingAcciones,
    foco: MutableState<Int>,
    focoTabla: FocusRequester,
    scope: LazyListScope,
) {
    // Packs the list, columns, state, callbacks and focus handles into one object per call, so
    // each item lambda only passes its index.
    val fila = TablaTrackingItem(items, col, state, acciones, foco, focoTabla)
    // Keys are the sale ids and must be unique within the list. Each key keeps a row's remembered
    // state tied to its sale across reloads.
    scope.items(items.size, key = { items[it].id }) { indice -> with(fila) { invoke(indice) } }
}

// Icono del paso logístico al que se avanza.
private fun iconoLogistico(estado: EstadoLogistico): ImageVector = when (estado) {
    // The icon matches the step being advanced to. LISTO and ENTREGADO share the check icon, and
    // any other state falls back to the storefront icon.
    EstadoLogistico.EN_PREPARACION -> AppIcons.schedule
    EstadoLogistico.LISTO -> AppIcons.checkCircle
    EstadoLogistico.EN_ENTREGA -> AppIcons.localShipping
    EstadoLogistico.ENTREGADO -> AppIcons.checkCircle
    else -> AppIcons.storefront
}
