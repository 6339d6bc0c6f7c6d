/*
 * Builds the purchase filter dialog, which edits a CompraFiltroDraft covering provider, document
 * date range, sort field and sort direction. The dialog never changes the draft in place: each
 * control builds a modified copy and passes it to onUpdateDraft, so the caller owns the draft, and
 * Apply, Clear and Cancel only call back. The provider picker is a second dialog stacked over the
 * first. Clicking the provider row sets a local flag, a LaunchedEffect turns that flag into
 * onElegirProveedor, and the outer composable then shows ProveedorSelectorDialog until a provider
 * is chosen or the picker is dismissed. The date section matches the draft's dates against the
 * RangoFecha presets, and it also offers a custom mode whose date picker writes ISO date strings
 * back into the draft.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import kotlinx.datetime.LocalDate
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.graphics.Color

// Filter dialog for compras: counts the draft's active filters, lays out the
// dialog content and opens the provider picker on demand.
@Composable
fun CompraFiltroDialog(
    draft: CompraFiltroDraft,
    hoy: LocalDate,
    proveedores: List<ProveedorSelectorResponse>,
    isCargandoProveedores: Boolean,
    proveedoresError: String?,
    onUpdateDraft: (CompraFiltroDraft) -> Unit,
    onSeleccionarProveedor: (ProveedorSelectorResponse) -> Unit,
    onReintentarProveedores: () -> Unit,
    onAplicar: () -> Unit,
    onLimpiar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Read once here and passed down, so the content composable receives the same colour scheme as
    // its `colors` argument.
    val colors = AppTheme.colorScheme
    // A date range counts as a single filter.
    val filtrosActivos = listOfNotNull(
        draft.proveedorId,
        draft.desde ?: draft.hasta,
        draft.orden,
    ).size
    // Drives the Clear button and half of the Apply button's enabled rule. Example: with only
    // `orden` set, filtrosActivos is 1 and hayFiltros is true.
    val hayFiltros = filtrosActivos > 0
    // Whether filters were already active when the dialog was first shown.
    val habiaFiltros = remember { filtrosActivos > 0 }
    // The outer picker flag. Only this composable shows the picker dialog; the content's own flag
    // merely asks for it through onElegirProveedor.
    var eligiendoProveedor by remember { mutableStateOf(false) }

    // The filter content is the body of this dialog. The provider picker below is composed as a
    // sibling, so it appears as a separate dialog over this one.
    AppDialog(
        onDismissRequest = onDismiss,
        maxWidth = Dimens.largeDialogWidth,
    ) {
        // Receives both the current count and the count captured on first composition, so Apply
        // can stay enabled when the user clears filters that were active on open.
        CompraFiltroDialogContent(
            colors = colors,
            draft = draft,
            hoy = hoy,
            filtrosActivos = filtrosActivos,
            hayFiltros = hayFiltros,
            habiaFiltros = habiaFiltros,
            onUpdateDraft = onUpdateDraft,
            onElegirProveedor = { eligiendoProveedor = true },
            onSeleccionarProveedor = onSeleccionarProveedor,
            onLimpiar = onLimpiar,
            onAplicar = onAplicar,
            onDismiss = onDismiss,
        )
    }

    // The picker is dismissed through either of two callbacks. onDismiss closes it without a
    // change. onSelect reports the provider first and then resets the flag, so the draft update is
    // issued before the picker leaves.
    if (eligiendoProveedor) {
        // These named arguments resolve to the overload that takes `seleccionadoId`, which reports
        // a full ProveedorSelectorResponse rather than just an id.
        ProveedorSelectorDialog(
            proveedores = proveedores,
            seleccionadoId = draft.proveedorId,
            isCargando = isCargandoProveedores,
            error = proveedoresError,
            onReintentar = onReintentarProveedores,
            onDismiss = { eligiendoProveedor = false },
            onSelect = { proveedor ->
                onSeleccionarProveedor(proveedor)
                eligiendoProveedor = false
            },
        )
    }
}

/**
 * Titled block used by the provider and sort sections and by SeccionFecha. The `content` lambda
 * runs inside the same Column, so its children share the medium vertical spacing below the title.
 */
@Composable
private fun Seccion(titulo: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(
            text = titulo,
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.labelLarge,
        )
        content()
    }
}

/**
 * Thin wrapper that puts a plain text label inside AppFilterChip, used by every chip in the date
 * and sort sections.
 */
@Composable
private fun Chip(selected: Boolean, label: String, onClick: () -> Unit) {
    AppFilterChip(selected = selected, onClick = onClick, label = { AppText(label) })
}

/**
 * Date section. `personalizado` and `eligiendo` live here as remembered state and are passed down
 * as MutableState, so the chips, the Desde and Hasta buttons and the picker below all share one
 * copy.
 */
@Composable
private fun SeccionFecha(draft: CompraFiltroDraft, hoy: LocalDate, onUpdateDraft: (CompraFiltroDraft) -> Unit) {
    // Rango predefinido cuyas fechas coinciden con las del borrador, si lo hay.
    val rangoActivo = RangoFecha.entries.firstOrNull { it.fechas(hoy) == (draft.desde to draft.hasta) }
    // Computed only on first composition, because remember has no keys. Dates set from outside
    // that match no preset open in custom mode, while a draft with no dates opens with no chip
    // selected.
    val personalizado = remember {
        mutableStateOf(rangoActivo == null && (draft.desde != null || draft.hasta != null))
    }
    // Campo ("desde" o "hasta") cuya fecha se está eligiendo; null si el selector está cerrado.
    val eligiendo = remember { mutableStateOf<String?>(null) }

    // The section is built directly rather than through a shared title block, so the section's
    // title and the state it owns stay together here.
    Seccion("Fecha de documento") {
        // Hands the shared state holders down by reference; the chips and buttons mutate them
        // directly.
        seccionFechaContent(onUpdateDraft, draft, rangoActivo, hoy, personalizado, eligiendo)
    }

    // The picker shows while a field is being chosen. It opens on that field's stored date, and if
    // the field is empty or its text fails LocalDate.parse, it opens on `hoy` instead.
    eligiendo.value?.let { campo ->
        val actual = (if (campo == "desde") draft.desde else draft.hasta)
            ?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: hoy
        // Dismissing only clears `eligiendo` and leaves the draft untouched. Selecting goes
        // through seccionFechaOnFechaElegida, which both closes the picker and writes the date.
        AppDatePickerDialog(
            initial = actual,
            hoy = hoy,
            onDismiss = { eligiendo.value = null },
            onSelect = { fecha ->
                seccionFechaOnFechaElegida(onUpdateDraft, campo, draft, eligiendo, fecha)
            },
        )
    }
}

// Supplier selector dialog: keeps the search text, filters the supplier list by it, tracks the
// selected row and scrolls to it, and builds the dialog content.
@Composable
private fun ProveedorSelectorDialog(
    proveedores: List<ProveedorSelectorResponse>,
    seleccionadoId: Long?,
    isCargando: Boolean,
    error: String?,
    onReintentar: () -> Unit,
    onDismiss: () -> Unit,
    onSelect: (ProveedorSelectorResponse) -> Unit
) {
    // Captured here and passed positionally to the content builder as `cs`.
    val cs = AppTheme.colorScheme
    var query by remember { mutableStateOf("") }
    // Recomputed only when the list or the query changes. The search trims the query, lowercases
    // it and matches substrings in five fields, and null fields never match. Example: the query "
    // AC " becomes "ac" and matches a provider named "Acme" or one whose NIT contains "ac".
    val filtrados = remember(proveedores, query) {
        val q = query.trim().lowercase()
        if (q.isEmpty()) proveedores
        else proveedores.filter {
            it.nombre.lowercase().contains(q) ||
            (it.nombreComercial?.lowercase()?.contains(q) == true) ||
            (it.razonSocial?.lowercase()?.contains(q) == true) ||
            (it.nit?.lowercase()?.contains(q) == true) ||
            (it.tagsBusqueda?.lowercase()?.contains(q) == true)
        }
    }
    // Keyed on the filtered list, so every new search result resets the focus. It starts on the
    // selected provider's row, or on row 0 when that provider is absent, because indexOfFirst
    // returns -1 and is coerced to 0.
    var focoIndex by remember(filtrados) {
        mutableStateOf(filtrados.indexOfFirst { it.id == seleccionadoId }.coerceAtLeast(0))
    }
    // A single requester, shared between the search field and the first-composition effect that
    // focuses it.
    val focoBusqueda = remember { FocusRequester() }
    // Runs once per picker opening. runCatching keeps a failed focus request, such as one made
    // before the field is attached, from propagating out of the effect.
    LaunchedEffect(Unit) { runCatching { focoBusqueda.requestFocus() } }
    // Kept here, not inside the content builder, so the scroll effect below and the LazyColumn
    // share the same state.
    val listState = rememberLazyListState()
    // Relaunches whenever the keyboard focus moves or the results change. The `indices` check
    // skips an empty list, where focus index 0 has no row.
    LaunchedEffect(focoIndex, filtrados) {
        if (focoIndex in filtrados.indices) listState.mostrarItem(focoIndex)
    }

    // Uses the narrower dialogWidth, while the filter dialog beneath it uses largeDialogWidth.
    AppDialog(onDismissRequest = onDismiss, maxWidth = Dimens.dialogWidth) {
        // The arguments are positional, so their order must match proveedorSelectorDialogContent's
        // parameter list exactly. The `{ focoIndex = it }` and `{ query = it }` lambdas are how
        // the content writes back into this composable's state.
        proveedorSelectorDialogContent(
            filtrados, focoIndex, { focoIndex = it }, onSelect, focoBusqueda, cs, onReintentar,
            isCargando, onDismiss, query, { query = it }, error, proveedores, listState, seleccionadoId
        )
    }
}

// Contenido del selector de proveedores: encabezado, búsqueda (↑/↓ mueven el foco, Enter elige) y la
// lista filtrada.
@Composable
private fun proveedorSelectorDialogContent(
    filtrados: List<ProveedorSelectorResponse>,
    focoIndex: Int,
    onFoco: (Int) -> Unit,
    onSelect: (ProveedorSelectorResponse) -> Unit,
    focoBusqueda: FocusRequester,
    cs: ColorScheme,
    onReintentar: () -> Unit,
    isCargando: Boolean,
    onDismiss: () -> Unit,
    query: String,
    onQuery: (String) -> Unit,
    error: String?,
    proveedores: List<ProveedorSelectorResponse>,
    listState: LazyListState,
    seleccionadoId: Long?,
) {
    // Stateless: everything it shows or changes arrives as parameters from
    // ProveedorSelectorDialog.
    Column(Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText("Seleccionar proveedor", Modifier.weight(1f), color = cs.onSurface, style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            AppIconButton(onClick = onDismiss) { proveedorSelectorCerrarIcon(cs) }
        }
        AppTextField(
            value = query,
            onValueChange = onQuery,
            placeholder = "Buscar por nombre o NIT…",
            leadingIcon = { proveedorSelectorSearchIcon(cs) },
            modifier = Modifier.fillMaxWidth().focusRequester(focoBusqueda).onPreviewKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) false else when (e.key) {
                    // Returning true consumes the key so the text field does not also act on it.
                    // The clamp stops at the last row, and on an empty list lastIndex is -1, so
                    // coerceAtLeast(0) keeps the focus at 0.
                    Key.DirectionDown -> { onFoco((focoIndex + 1).coerceAtMost(filtrados.lastIndex.coerceAtLeast(0))); true }
                    // Stops at the first row. Example: with the focus at 0, Up leaves it at 0.
                    Key.DirectionUp -> { onFoco((focoIndex - 1).coerceAtLeast(0)); true }
                    // Enter picks the focused row. With no row at that index, as on an empty
                    // result, it returns false so the key reaches the field unhandled.
                    Key.Enter -> filtrados.getOrNull(focoIndex)?.let { onSelect(it); true } ?: false
                    else -> false
                }
            },
        )
        // The height is bounded so the dialog does not jump as the result count changes; the
        // LazyColumn scrolls inside the 360 dp cap.
        Box(Modifier.fillMaxWidth().heightIn(min = 200.dp, max = 360.dp)) {
            when {
                // The error view appears only when nothing has loaded yet. With a list already
                // present, an error leaves the list visible.
                error != null && proveedores.isEmpty() -> ErrorSeccionView(message = error, onRetry = onReintentar, loading = isCargando)
                // Same rule as the error view: the spinner replaces only an empty list, and a
                // reload over existing data keeps showing the rows.
                isCargando && proveedores.isEmpty() -> AppCircularProgressIndicator(Modifier.align(Alignment.Center))
                // Two messages: an empty catalogue versus a search with no match, told apart by
                // whether the query is blank.
                filtrados.isEmpty() -> AppText(
                    if (query.isBlank()) "No hay proveedores registrados." else "Sin resultados para \"$query\".",
                    color = cs.onSurfaceVariant,
                )
                else -> LazyColumn(state = listState) {
                    // Rows are keyed by provider id, so ids must be unique within `filtrados`,
                    // because LazyColumn rejects duplicate keys. The keyboard focus index and the
                    // click both refer to positions in this same filtered list.
                    itemsIndexed(filtrados, key = { i, p -> proveedorSelectorKey(i, p) }) { i, p ->
                        ProveedorFila(p, elegido = p.id == seleccionadoId, enfocado = i == focoIndex, onClick = { onSelect(p) })
                    }
                }
            }
        }
    }
}

// Row of the provider selector: name plus optional tags (NIT, invoice, credit).
@Composable
private fun ProveedorFila(p: ProveedorSelectorResponse, elegido: Boolean, enfocado: Boolean, onClick: () -> Unit) {
    // Read locally rather than passed in, unlike the content builder.
    val cs = AppTheme.colorScheme
    // One interaction source is shared by appHover and clickable, so hover and press come from the
    // same source. The indication is null, so clickable draws no ripple of its own.
    val interaccion = remember { MutableInteractionSource() }
    Column(
        Modifier.fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .background(
                when {
                    // Checked first, so the selected provider keeps its container colour even when
                    // the keyboard focus is on it.
                    elegido -> cs.primaryContainer
                    // Only a faint tint, to tell the focused row apart from the transparent rows.
                    enfocado -> cs.onSurface.copy(alpha = .06f)
                    else -> Color.Transparent
                }
            )
            .appHover(interactionSource = interaccion)
            .clickable(interactionSource = interaccion, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Provider names are cut to one line with an ellipsis, so every row keeps the same height
        // for the name.
        AppText(
            p.nombre,
            style = AppTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            color = if (elegido) cs.onPrimaryContainer else cs.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // NIT appears only when it is non-blank, and each flag appears only when it is exactly
        // true, so null behaves like false. Example: NIT "" with emiteFactura true yields just
        // ["Factura"].
        val extras = buildList {
            p.nit?.takeIf { it.isNotBlank() }?.let { add("NIT: $it") }
            if (p.emiteFactura == true) add("Factura")
            if (p.permiteCredito == true) add("Permite crédito")
        }
        // Skipping the FlowRow when there are no extras keeps rows without tags compact; the
        // Column's 2 dp spacing applies only between present children.
        if (extras.isNotEmpty()) {
            // Wraps the tags onto extra lines when the row is narrow.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                extras.forEach { txt ->
                    AppText(txt, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
                }
            }
        }
    }
}

/**
 * Icon plus "Limpiar" label, declared on RowScope so it is placed inside a row content slot.
 */
@Composable
private fun RowScope.ClearContent(cs: ColorScheme) {
    AppIcon(
        icon = AppIcons.close,
        modifier = Modifier.size(Dimens.smallIconSize),
        tint = cs.onSurfaceVariant
    )
    // Same muted colour as the icon above it.
    AppText("Limpiar", color = cs.onSurfaceVariant)
}

/**
 * Clicking the row only sets `choosingProvider` to true. CompraFiltroDialogContent's
 * LaunchedEffect picks that up and opens the picker, so this section never shows a dialog itself.
 */
@Composable
private fun ColumnScope.ProviderSelectorSection(
    cs: ColorScheme,
    choosingProvider: MutableState<Boolean>,
    draft: CompraFiltroDraft,
    onProviderSelected: (String?) -> Unit
) {
    // Shared by hover and click, as in ProveedorFila.
    val selectInteraction = remember { MutableInteractionSource() }
    // Styled as a field with a fixed control height, so it lines up with the other inputs.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(Dimens.controlHeight)
            .clip(AppTheme.shapes.small)
            .background(cs.surfaceContainerLow)
            .appHover(interactionSource = selectInteraction)
            .clickable(
                interactionSource = selectInteraction,
                indication = null,
                onClick = { choosingProvider.value = true }
            )
            .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Leading icon, always shown whether or not a provider is set.
        AppIcon(
            icon = AppIcons.business,
            modifier = Modifier.size(Dimens.smallIconSize),
            tint = cs.onSurfaceVariant
        )
        // A blank name falls back to the placeholder, but the text colour follows `proveedorId`,
        // not the name. A set id with a blank name therefore shows the placeholder in full colour.
        AppText(
            text = draft.nombreProveedor.ifBlank { "Filtrar por proveedor" },
            modifier = Modifier.weight(1f),
            color = if (draft.proveedorId != null) cs.onSurface else cs.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // With a provider set, the trailing slot is a clear button instead of the expand arrow.
        // Its callback receives null, and the caller clears both id and name.
        if (draft.proveedorId != null) {
            // This is a separate button from the row, so its click does not open the picker.
            AppIconButton(
                onClick = { onProviderSelected(null) }
            ) {
                // Carries the only content description in this section, since the other icons are
                // decorative.
                AppIcon(
                    icon = AppIcons.close,
                    contentDescription = "Quitar proveedor",
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = cs.onSurfaceVariant
                )
            }
        } else {
            // Shown only when no provider is set, hinting that the row opens a list.
            AppIcon(
                icon = AppIcons.expandMore,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.onSurfaceVariant
            )
        }
    }
}

/**
 * One chip per CompraOrden entry. Tapping the chip already selected sets `orden` to null, so the
 * sort is toggled off; tapping another replaces it, and `ascendente` is left as it was.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.OrdenChips(draft: CompraFiltroDraft, onUpdateDraft: (CompraFiltroDraft) -> Unit) {
    // The chips follow the order of the enum's entries.
    CompraOrden.entries.forEach { op ->
        Chip(
            label      = op.label,
            selected   = draft.orden == op,
            onClick    = {
                onUpdateDraft(draft.copy(
                    orden        = if (draft.orden == op) null else op
                ))
            }
        )
    }
}

/**
 * Labels come from the chosen order's `dir`, so the wording fits that field. Exactly one of the
 * two chips is always selected, because `ascendente` is a Boolean.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.DireccionChips(
    draft: CompraFiltroDraft,
    orden: CompraOrden,
    onUpdateDraft: (CompraFiltroDraft) -> Unit
) {
    // Tapping it when it is already selected still sends an unchanged copy.
    Chip(
        label    = orden.dir.asc,
        selected = draft.ascendente,
        onClick  = { onUpdateDraft(draft.copy(ascendente = true)) }
    )
    // The selected state is the inverse of the ascending chip.
    Chip(
        label    = orden.dir.desc,
        selected = !draft.ascendente,
        onClick  = { onUpdateDraft(draft.copy(ascendente = false)) }
    )
}

/**
 * Direction is not counted among the active filters; only `orden` is.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ColumnScope.OrdenSeccion(draft: CompraFiltroDraft, onUpdateDraft: (CompraFiltroDraft) -> Unit) {
    // Chips wrap onto extra lines when the dialog is narrow.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement   = Arrangement.spacedBy(Dimens.SpaceSmall)
    ) { OrdenChips(draft, onUpdateDraft) }

    // The direction chips only appear once an order is chosen
    draft.orden?.let { op ->
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement   = Arrangement.spacedBy(Dimens.SpaceSmall)
        ) { DireccionChips(draft, op, onUpdateDraft) }
    }
}

/**
 * Example: 2 gives "Aplicar filtros (2)", and 0 gives "Aplicar filtros".
 */
@Composable
private fun RowScope.AplicarLabel(filtrosCount: Int) {
    // The count is shown only when above zero.
    AppText(
        if (filtrosCount > 0) "Aplicar filtros ($filtrosCount)" else "Aplicar filtros"
    )
}

/**
 * Parameters are named at the call site, so their order here differs freely from the caller's.
 */
@Composable
private fun CompraFiltroDialogContent(
    draft: CompraFiltroDraft,
    habiaFiltros: Boolean,
    hoy: LocalDate,
    onUpdateDraft: (CompraFiltroDraft) -> Unit,
    onSeleccionarProveedor: (ProveedorSelectorResponse) -> Unit,
    onLimpiar: () -> Unit,
    onAplicar: () -> Unit,
    onDismiss: () -> Unit,
    colors: ColorScheme,
    filtrosActivos: Int,
    hayFiltros: Boolean,
    onElegirProveedor: () -> Unit,
) {
    // Alias of the colour scheme passed in.
    val cs = colors

    // Alias of the active-filter count computed by CompraFiltroDialog.
    val filtrosCount = filtrosActivos

    // ── Estado: picker de proveedor expandido ─────────────────────────────────
    val eligiendoProveedor = remember { mutableStateOf(false) }
    // The row opens the supplier picker, which is a dialog of its own over this one.
    LaunchedEffect(eligiendoProveedor.value) {
        // The flag is reset before the callback so the next click flips false to true again, which
        // changes the effect key and relaunches the effect. Left at true, a second click would not
        // change the key and the picker could not be reopened.
        if (eligiendoProveedor.value) { eligiendoProveedor.value = false; onElegirProveedor() }
    }

    // Single child; the Box adds no layering here.
    Box {
        // Holds the header, the sections and the buttons, with large spacing between groups.
        Column(
            modifier            = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start
        ) {
            // Header
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment     = Alignment.CenterVertically
            ) {
                // Decorative header icon in the primary colour.
                AppIcon(
                    icon               = AppIcons.FilterList,
                    contentDescription = null,
                    tint               = cs.primary
                )
                // Takes the space left over, pushing the Clear button to the end of the header.
                Column(modifier = Modifier.weight(1f)) {
                    // Dialog title.
                    AppText(
                        texto      = "Filtros avanzados",
                        color      = cs.onSurface,
                        fontWeight = FontWeight.Bold,
                        style      = AppTheme.typography.titleLarge
                    )
                    // Pluralises both words. Example: 1 gives "1 filtro activo", and 3 gives "3
                    // filtros activos".
                    if (filtrosCount > 0) {
                        // Uses the primary colour to tie the count visually to the header icon.
                        AppText(
                            texto  = "$filtrosCount filtro${if (filtrosCount == 1) "" else "s"} activo${if (filtrosCount == 1) "" else "s"}",
                            color  = cs.primary,
                            style  = AppTheme.typography.labelSmall
                        )
                    }
                }
                // Clearing is offered only while the current draft has filters, and it is
                // delegated entirely to onLimpiar.
                if (hayFiltros) {
                    // The error colour marks this as a destructive action.
                    AppTextButton(
                        onClick  = onLimpiar,
                        content  = {
                            AppIcon(icon = AppIcons.Close, tint = cs.error, modifier = Modifier.size(14.dp))
                            Spacer(modifier = Modifier.width(4.dp))
                            AppText("Limpiar", color = cs.error, style = AppTheme.typography.labelMedium)
                        }
                    )
                }
            }

            // Separates the header from the filter sections.
            AppDivider()

            // Extra-large spacing between the three sections.
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
                // ── Sección PROVEEDOR ─────────────────────────────────────
                Seccion(titulo = "Proveedor") {
                    // The trailing lambda is the clear action. It ignores its argument and blanks
                    // both `proveedorId` and `nombreProveedor`, so the row falls back to its
                    // placeholder.
                    ProviderSelectorSection(cs, eligiendoProveedor, draft) { onUpdateDraft(draft.copy(proveedorId = null, nombreProveedor = "")) }
                }

                // ── Sección FECHA ─────────────────────────────────────────
                SeccionFecha(
                    draft         = draft,
                    hoy           = hoy,
                    onUpdateDraft = onUpdateDraft
                )

                // ── Sección ORDENAR ───────────────────────────────────────
                Seccion(titulo = "Ordenar por") {
                    // OrdenSeccion is a ColumnScope extension, called inside Seccion's column.
                    OrdenSeccion(draft = draft, onUpdateDraft = onUpdateDraft)
                }
            }

            // Separates the sections from the action buttons.
            AppDivider()

            // ── Botones acción ────────────────────────────────────────
            Row(
                modifier              = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
            ) {
                // Cancel only calls onDismiss and does not reset the draft.
                AppTextButton(onClick = onDismiss, content = { AppText("Cancelar", color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.labelLarge) })
                // Disabled only when no filter was active on open and none is active now. Applying
                // an empty draft is allowed so that clearing previously active filters can take
                // effect.
                AppButton(
                    onClick    = onAplicar,
                    enabled    = hayFiltros || habiaFiltros,
                    content    = {
                        if (filtrosCount > 0) {
                            // Icon sized to the label text.
                            AppIcon(icon = AppIcons.FilterList, tint = AppTheme.colorScheme.onPrimary, modifier = Modifier.size(13.dp))
                            Spacer(modifier = Modifier.width(5.dp))
                            // Example: 1 gives "Aplicar 1 filtro", and 2 gives "Aplicar 2
                            // filtros".
                            AppText("Aplicar $filtrosCount filtro${if (filtrosCount == 1) "" else "s"}",
                                color = AppTheme.colorScheme.onPrimary, style = AppTheme.typography.labelLarge)
                        } else {
                            // Reached when everything was cleared but filters were active on open,
                            // since that is the only case where the button is enabled with a count
                            // of zero.
                            AppText("Aplicar (sin filtros)", color = AppTheme.colorScheme.onPrimary, style = AppTheme.typography.labelLarge)
                        }
                    }
                )
            }
        }
    }
}

// Contenido del chip: solo el texto de la etiqueta
@Composable
private fun ChipText(label: String) {
    // Plain label text with no styling of its own.
    AppText(label)
}

// Al elegir un proveedor se notifica y se cierra el selector
private fun seleccionarProveedor(
    onSeleccionarProveedor: (ProveedorSelectorResponse) -> Unit,
    eligiendoProveedor: MutableState<Boolean>,
    prov: ProveedorSelectorResponse,
) {
    // Notifies first and then closes, the same order as the picker's onSelect in
    // CompraFiltroDialog.
    onSeleccionarProveedor(prov)
    // Closing is only a state write; the dialog disappears on the next recomposition.
    eligiendoProveedor.value = false
}

// personalizado: true cuando el admin eligió manualmente que desea un rango personalizado
@Composable
private fun FlowRowScope.SeccionFechaRangos(
    onUpdateDraft: (CompraFiltroDraft) -> Unit,
    draft: CompraFiltroDraft,
    rangoActivo: RangoFecha?,
    hoy: LocalDate,
    personalizado: MutableState<Boolean>,
) {
    // ── Presets ──────────────────────────────────────────────────────────
    RangoFecha.entries.forEach { rango ->
        val selected = !personalizado.value && rangoActivo == rango
        // Selected only outside custom mode and only for the preset whose dates equal the draft's,
        // so at most one preset is lit.
        Chip(
            selected = selected,
            label = rango.label,
            onClick = {
                if (rangoActivo == rango && !personalizado.value) {
                    // Toggle-off: deseleccionar
                    onUpdateDraft(draft.copy(desde = null, hasta = null))
                } else {
                    // Cleared first, so the chosen preset lights up on the next recomposition
                    // instead of custom mode.
                    personalizado.value = false
                    // Both dates come from the same `hoy`, so the pair matches rangoActivo's
                    // comparison on the next pass.
                    val (d, h) = rango.fechas(hoy)
                    // Replaces both bounds together; a partial custom range is overwritten.
                    onUpdateDraft(draft.copy(desde = d, hasta = h))
                }
            },
        )
    }

    // ── Chip Personalizado ───────────────────────────────────────────────
    Chip(
        selected = personalizado.value,
        label = "Personalizado",
        onClick = {
            personalizado.value = !personalizado.value
            if (!personalizado.value) {
                // Turning custom mode off clears both dates. Turning it on keeps the current
                // dates, so a preset's range can be adjusted with the Desde and Hasta buttons.
                onUpdateDraft(draft.copy(desde = null, hasta = null))
            }
        },
    )
}

/**
 * Lays out the preset and custom chips, then the two bound buttons. It only writes `eligiendo`;
 * SeccionFecha shows the picker.
 */
@Composable
private fun ColumnScope.seccionFechaContent(
 onUpdateDraft: (CompraFiltroDraft) -> Unit,
 draft: CompraFiltroDraft,
 rangoActivo: RangoFecha?,
 hoy: LocalDate,
 personalizado: MutableState<Boolean>,
 eligiendo: MutableState<String?>
) {
 // The chips wrap onto extra rows as needed.
 FlowRow(
  horizontalArrangement = Arrangement.spacedBy(6.dp),
  verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall)
 ) {
  // Receives the same `personalizado` holder as SeccionFecha, so a chip tap updates it there too.
  SeccionFechaRangos(onUpdateDraft, draft, rangoActivo, hoy, personalizado)
 }
 // The bound buttons exist only in custom mode.
 if (personalizado.value) {
  // The two buttons sit side by side.
  Row(horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)) {
   // The lambda is remembered without keys, which is sound because `eligiendo` is itself a
   // remembered holder that stays the same object.
   AppToolbarButton(
    onClick = remember { { eligiendo.value = "desde" } },
    label = "Desde",
    description = "Desde " + (draft.desde?.let { fechaSoloDia(it) } ?: "Sin límite"),
    showLabel = true
   )
   // Sets the field to "hasta"; any value other than "desde" later writes `hasta`.
   AppToolbarButton(
    onClick = remember { { eligiendo.value = "hasta" } },
    label = "Hasta",
    description = "Hasta " + (draft.hasta?.let { fechaSoloDia(it) } ?: "Sin límite"),
    showLabel = true
   )
  }
 }
}

// Writes the picked date into the field being edited and closes the picker.
private fun seccionFechaOnFechaElegida(
 onUpdateDraft: (CompraFiltroDraft) -> Unit,
 campo: String?,
 draft: CompraFiltroDraft,
 eligiendo: MutableState<String?>,
 fecha: LocalDate
) {
 // Closes the picker and writes the date in the same event. A `campo` of "desde" updates `desde`,
 // and every other value, including null, updates `hasta`.
 eligiendo.value = null
 // LocalDate.toString gives ISO yyyy-MM-dd, the same form LocalDate.parse reads back when the
 // picker reopens.
 onUpdateDraft(
  if (campo == "desde") draft.copy(desde = fecha.toString())
  else draft.copy(hasta = fecha.toString())
 )
}

@Composable
private fun proveedorSelectorCerrarIcon(cs: ColorScheme) {
 // Close icon for the picker header, with "Cerrar" as its description.
 AppIcon(AppIcons.Close, "Cerrar", tint = cs.onSurfaceVariant)
}

/**
 * Writes the new text into the given holder.
 */
private fun proveedorSelectorOnQueryChange(query: MutableState<String>, it: String) {
 // Stores the text as typed; trimming and lowercasing happen only when filtering.
 query.value = it
}

/**
 * Decorative search icon, so its content description is null.
 */
@Composable
private fun proveedorSelectorSearchIcon(cs: ColorScheme) {
 // Muted colour, matching the field's other adornments.
 AppIcon(AppIcons.Search, null, tint = cs.onSurfaceVariant)
}

/**
 * The index is ignored, so the key is the provider id alone. Keys stay stable as the filter
 * reorders rows, but ids must be unique.
 */
private fun proveedorSelectorKey(i: Int, p: ProveedorSelectorResponse): Any {
 // The Long id is returned as Any.
 return p.id;
}

/**
 * Each row sets `foco` to false before calling onSelect, so the flag is cleared first.
 */
private fun LazyListScope.proveedorSelectorItems(
 filtrados: List<ProveedorSelectorResponse>,
 seleccionadoId: Long?,
 onSelect: (ProveedorSelectorResponse) -> Unit,
 foco: MutableState<Boolean>
) {
 // Rows are keyed by id through proveedorSelectorKey.
 itemsIndexed(filtrados, key = { i, p -> proveedorSelectorKey(i, p) }) { _, p ->
  AppToolbarButton(
   onClick = {
    foco.value = false
    onSelect(p)
   },
   label = p.nombre,
   selected = p.id == seleccionadoId
  )
 }
}

/**
 * Selector de proveedor reutilizable (diálogo).
 * Muestra una lista buscable; "(Todos los proveedores)" = sin filtro.
 * @param proveedores   Lista de proveedores disponibles para filtro.
 * @param proveedorIdActual  ID del proveedor actualmente seleccionado.
 * @param cargando      Si los proveedores están siendo cargados (muestra spinner).
 * @param error         Mensaje de error opcional.
 * @param onSeleccionar Callback con el proveedor seleccionado (null = ninguno).
 * @param onRecargar    Callback para reintentar.
 * @param onDismiss     Cerrar sin cambiar.
 */
@Composable
private fun ProveedorSelectorDialog(
    proveedores    : List<ProveedorSelectorResponse>,
    proveedorIdActual : Long?,
    cargando       : Boolean,
    error          : String?,
    onSeleccionar  : (Long?) -> Unit,
    onRecargar     : () -> Unit,
    onDismiss      : () -> Unit
) {
    // Holds the search text, read directly through `.value`.
    val queryState  = remember { mutableStateOf("") }
    // Scrolled by the effect below.
    val listState   = rememberLazyListState()
    // Focused by the effect below after the first frame.
    val focoBusqueda = remember { FocusRequester() }
    val focoState   = remember { mutableStateOf(0) }

    LaunchedEffect(proveedorIdActual, proveedores) {
        // Reset here, so a change of selection or list always returns the keyboard focus to the
        // top option.
        focoState.value = 0
        // Searched in the full list, not the filtered one.
        val idx = proveedores.indexOfFirst { it.id == proveedorIdActual }
        // The scroll waits until the list is laid out.
        if (idx > 0) listState.scrollToItem(idx)
        // Waits one frame before requesting focus, so the search field has been composed;
        // runCatching absorbs any failure.
        runCatching { withFrameNanos { }; focoBusqueda.requestFocus() }
    }

    // Local colour scheme for the header and the list.
    val cs = AppTheme.colorScheme
    // Searches only name and NIT, fewer fields than the other overload. Recomputed when the list
    // or the query text changes.
    val filtrados = remember(proveedores, queryState.value) {
        // Normalised the same way as in the other overload.
        val q = queryState.value.trim().lowercase()
        if (q.isEmpty()) proveedores
        else proveedores.filter { p ->
            p.nombre.lowercase().contains(q) ||
                    p.nit?.lowercase()?.contains(q) == true
        }
    }


    // A wide dialog, matching the filter dialog's width.
    AppDialog(
        onDismissRequest    = onDismiss,
        maxWidth = Dimens.largeDialogWidth,
    ) {
        // The key handler sits on the whole column, so arrows and Enter work wherever focus is
        // inside the dialog. The handler is remembered per list and callback, and it reads
        // `focoState.value` on each key, so it always sees the current focus.
        Column(
            modifier = Modifier
            .padding(Dimens.dialogContentPadding)
            .onPreviewKeyEvent(
                remember(filtrados, focoState, onSeleccionar) {
                    { event: KeyEvent ->
                        // Navegación con teclado: 0 = "(Todos los proveedores)", 1..n = filtrados
                        if (event.type != KeyEventType.KeyDown) false
                        else when (event.key) {
                            // The clamp is size, not lastIndex, because of the extra row at 0.
                            // Example: 3 results give a range of 0..3.
                            Key.DirectionDown -> {
                                // Stops at the last provider row.
                                focoState.value = (focoState.value + 1).coerceAtMost(filtrados.size)
                                true
                            }
                            Key.DirectionUp -> {
                                // Never goes below 0.
                                focoState.value = (focoState.value - 1).coerceAtLeast(0)
                                true
                            }
                            // Enter is always consumed. At 0 it selects "all" (null); at n it
                            // selects filtrados[n-1]. Example: focus 2 picks the second result.
                            Key.Enter -> {
                                // Null means no provider filter.
                                if (focoState.value == 0) onSeleccionar(null)
                                else filtrados.getOrNull(focoState.value - 1)?.let { onSeleccionar(it.id) }
                                // Consumed even when no row matched.
                                true
                            }
                            else -> false
                        }
                    }
                }
            ),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {

            // Header with title, reload and close.
            Row(
                verticalAlignment    = Alignment.CenterVertically
            ) {
                // Title takes the leftover width.
                AppText(
                    text     = "Seleccionar proveedor",
                    modifier = Modifier.weight(1f),
                    color    = cs.onSurface,
                    style    = AppTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                // Reload is disabled while a load is running, so it cannot be triggered twice.
                AppToolbarButton(
                    label    = "Recargar",
                    icon    = AppIcons.refresh,
                    onClick = onRecargar,
                    enabled = !cargando,
                )
                // Closes without a change.
                AppIconButton(onClick = onDismiss) {
                    // Decorative close icon.
                    AppIcon(AppIcons.close, null, tint = cs.onSurface)
                }
            }

            // Búsqueda
            AppTextField(
                value         = queryState.value,
                onValueChange = { queryState.value = it },
                placeholder   = "Buscar por nombre o NIT…",
                leadingIcon   = { AppIcon(AppIcons.search, null, tint = cs.onSurfaceVariant) },
                modifier      = Modifier.fillMaxWidth()
                    .focusRequester(focoBusqueda)
            )

            // Lista de proveedores
            Box(
                modifier = Modifier.fillMaxWidth().heightIn(min = 200.dp, max = 360.dp)
            ) {
                // Same precedence as the other overload: error, then spinner, then the empty
                // message, then the list.
                when {
                    // Shown only while nothing has loaded yet.
                    error != null && proveedores.isEmpty() -> ErrorSeccionView(
                        message   = error,
                        onRetry   = onRecargar,
                        isLoading = cargando
                    )
                    // Centred spinner for the first load.
                    cargando && proveedores.isEmpty() -> Box(
                        Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
                        contentAlignment = Alignment.Center
                    ) { AppCircularProgressIndicator() }

                    // The message depends on whether a query is present.
                    filtrados.isEmpty() -> AppText(
                        text  = if (queryState.value.isBlank()) "No hay proveedores registrados."
                        else "Sin resultados para \"${queryState.value}\".",
                        style    = AppTheme.typography.bodyMedium,
                        color    = cs.onSurfaceVariant,
                        modifier = Modifier.padding(vertical = Dimens.spaceLarge)
                    )

                    else -> LazyColumn(
                        state = listState
                    ) {
                        // opción "Ninguno / todos"
                        item {
                            // Always first, and selected when no provider is set; tapping it
                            // reports null.
                            AppToolbarButton(
                                label    = "(Todos los proveedores)",
                                selected = proveedorIdActual == null,
                                enabled  = true,
                                onClick  = { onSeleccionar(null) }
                            )
                        }

                        // Keyed by id, so ids must be unique.
                        items(filtrados, key = { it.id }) { proveedor ->
                            AppToolbarButton(
                                label    = proveedor.nombre,
                                selected = proveedor.id == proveedorIdActual,
                                enabled  = true,
                                onClick  = { onSeleccionar(proveedor.id) }
                            )
                        }
                    }
                }
            }
        }
    }
}

// Small label texts shown for a supplier row inside its flow layout.
@Composable
private fun FlowRowScope.EtiquetasProveedor(extras: List<String>, cs: ColorScheme) {
    // Each tag is drawn as small muted text; FlowRowScope lets the caller's row wrap them.
    extras.forEach {
        // Uses labelSmall, smaller than ProveedorFila's bodySmall.
        AppText(it, color = cs.onSurfaceVariant, style = AppTheme.typography.labelSmall)
    }
}
