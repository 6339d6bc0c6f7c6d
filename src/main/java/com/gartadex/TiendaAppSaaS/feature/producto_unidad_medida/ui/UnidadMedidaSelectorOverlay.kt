/*
 * Renders a searchable picker of units of measure on top of UnidadMedidaViewModel, whose uiState
 * supplies the items, the selected unit and the loading, refreshing and submitting flags. On first
 * composition it loads the list, marks the incoming id once the first non-empty list arrives, and
 * filters that list locally by the search text. A keyboard cursor (focusedIndex) is kept apart
 * from the ViewModel's selection: arrow keys and Enter are read on the search field, which holds
 * keyboard focus. With showConfirmButtons a click only marks a unit and the footer commits it;
 * otherwise a click hands the unit back and closes. Edit, deactivate and delete pass a permission
 * check, and deactivate and delete then need a confirmation dialog before the ViewModel is called.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.graphics.Color
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.contentColorFor
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorBotonNuevo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorBotonProductos
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorEncabezado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorIndicacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorPie
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.PermisoDenegadoDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconosCatalogo
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

/**
 * The caller owns the ViewModel and passes it in, so its selection outlives this overlay; that is
 * why every exit path below clears it in confirm mode.
 */
@Composable
fun UnidadMedidaSelectorOverlay(
    viewModel: UnidadMedidaViewModel,
    seleccionadaId: Long?,
    showConfirmButtons: Boolean,
    onSelect: (UnidadMedidaComboResponse) -> Unit,
    onDismissRequest: () -> Unit,
    onRequestCrear: () -> Unit,
    onRequestEditar: (UnidadMedidaComboResponse) -> Unit,
    title: String = "Unidad de medida",
    editable: Boolean = false,
    onRequestProductos: (UnidadMedidaComboResponse) -> Unit = { },
) {
    val cs = AppTheme.colorScheme
    // Each new state from the ViewModel recomposes the whole selector, and the filtered list is
    // rebuilt only when the items change.
    val state by viewModel.uiState.collectAsState()
    var query by remember { mutableStateOf("") }
    var permisoDenegado by remember { mutableStateOf(false) }
    // Acción pendiente de confirmar en un diálogo (p. ej. eliminar).
    var confirmar by remember {
        // Null means no dialog is open; otherwise the pair holds which action is waiting and the
        // unit it targets.
        mutableStateOf<Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>?>(null)
    }

    // The Unit key runs load once each time the overlay enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load() }
    // Marca la selección según el id recibido una sola vez, para que un refresco de la lista no la resetee.
    var marcadaInicial by remember { mutableStateOf(false) }
    // Keyed on the items, so this runs again on each new list, but the flag makes selectPorId run
    // only for the first non-empty one. If the list stays empty, for example after a failed load,
    // the incoming id is never marked.
    LaunchedEffect(state.items) {
        if (!marcadaInicial && state.items.isNotEmpty()) {
            viewModel.selectPorId(seleccionadaId)
            marcadaInicial = true
        }
    }

    // Rebuilt only when the items or the query change. Matching ignores case and surrounding
    // spaces; a query of " KG " becomes "kg" and matches a name of "Kilogramo" or an abbreviation
    // of "Kg". Null fields count as empty text, so they match no non-empty query.
    val filtered = remember(state.items, query) {
        val q = query.trim().lowercase()
        // A blank query returns the ViewModel's list as it is, with no copy.
        if (q.isEmpty()) {
            state.items
        } else {
            state.items.filter {
                (it.nombre ?: "").lowercase().contains(q) ||
                    (it.abreviatura ?: "").lowercase().contains(q) ||
                    (it.codigoSistema ?: "").lowercase().contains(q)
            }
        }
    }

    // Entrega la unidad elegida y cierra el selector.
    val elegir: (UnidadMedidaComboResponse) -> Unit = { u ->
        onSelect(u)
        if (showConfirmButtons) viewModel.select(null)
        onDismissRequest()
    }

    // Foco de teclado: abre con el item marcado; las flechas mueven el foco y ENTER elige el marcado. El foco del
    // teclado está solo en el buscador.
    var focusedIndex by remember(filtered) {
        // The cursor is rebuilt whenever the filtered list changes, including on each keystroke.
        // It starts on the ViewModel's selection, or on the incoming id if none is set. With ids
        // [5, 9, 12] and target 9 it starts at 1; with target 7, indexOfFirst gives -1 and the
        // clamp puts it on row 0.
        val target = state.selected?.id ?: seleccionadaId
        mutableStateOf(filtered.indexOfFirst { it.id == target }.coerceAtLeast(0))
    }
    val listaState = rememberLazyListState()
    // Runs mostrarItem with the cursor index whenever the cursor or the list changes. It is
    // skipped on an empty list, where even index 0 names no row.
    LaunchedEffect(focusedIndex, filtered) {
        if (filtered.isNotEmpty()) listaState.mostrarItem(focusedIndex)
    }

    val searchFocus = remember { FocusRequester() }
    // requestFocus throws if the requester is not yet attached to a node, so a failure is
    // swallowed and the field simply opens without focus.
    LaunchedEffect(Unit) { runCatching { searchFocus.requestFocus() } }

    // Ejecuta la acción solo si hay permiso; si no, muestra el aviso de permiso denegado.
    val conPermiso: (Boolean, () -> Unit) -> Unit = { permitido, accion ->
        if (permitido) accion() else permisoDenegado = true
    }

    // Top to bottom: header, search row, hint, progress strip, a weighted list area that takes the
    // remaining height, and the footer.
    Column(modifier = Modifier.fillMaxSize()) {
        AppSelectorEncabezado(AppIcons.Straighten, title, onCerrar = onDismissRequest)
        // Fila de búsqueda + botones a la derecha: crear solo si es editable; productos siempre.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // In confirm mode, typing clears the ViewModel's selection, so the footer's confirm
            // button stays disabled until a row is clicked again.
            AppTextField(
                value = query,
                onValueChange = { texto ->
                    query = texto
                    if (showConfirmButtons) viewModel.select(null)
                },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(searchFocus)
                    .onPreviewKeyEvent { ev ->
                        if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        // The preview handler sees keys before the text field does, so returning
                        // true keeps arrows and Enter from moving the text caret. Only KeyDown is
                        // handled, so one press moves the cursor once and the key release passes
                        // through.
                        when (ev.key) {
                            Key.DirectionDown -> {
                                if (filtered.isNotEmpty()) {
                                    // Clamped at the last row. With three rows, pressing down at
                                    // index 2 leaves it at 2.
                                    focusedIndex = (focusedIndex + 1).coerceAtMost(filtered.lastIndex)
                                }; true
                            }
                            Key.DirectionUp -> {
                                // Clamped at 0, so Up on the first row or on an empty list does
                                // nothing. It still returns true and consumes the key.
                                focusedIndex = (focusedIndex - 1).coerceAtLeast(0); true
                            }
                            Key.Enter, Key.NumPadEnter -> {
                                // Enter hands back the cursor row through elegir in both modes, so
                                // it closes even where a click would only mark the row. On an
                                // empty list getOrNull yields null and nothing happens.
                                filtered.getOrNull(focusedIndex)?.let(elegir); true
                            }
                            else -> false
                        }
                    },
                placeholder = "Buscar por nombre, abreviatura o código…",
                leadingIcon = { Icon(AppIcons.Search, contentDescription = null) }
            )
            // The create button appears only in editable mode, and pressing it still needs
            // puedeCrear.
            if (editable) {
                AppSelectorBotonNuevo(
                    "Agregar unidad de medida",
                    { conPermiso(viewModel.puedeCrear, onRequestCrear) }
                )
            }
            // The products button follows the keyboard cursor, not the ViewModel's selection. It
            // is disabled while loading or when the filtered list has no row at the cursor.
            val marcada = filtered.getOrNull(focusedIndex)
            AppSelectorBotonProductos(
                marcada?.let { "Productos asociados a «${it.nombre ?: ""}»" }
                    ?: "Marca una unidad para ver sus productos",
                { if (marcada != null) onRequestProductos(marcada) },
                marcada != null && !state.isLoading
            )
        }
        AppSelectorIndicacion("seleccione una unidad de medida")
        // A refresh shows a thin bar above the list without hiding it; otherwise a spacer keeps a
        // gap there.
        if (state.isRefreshing) {
            AppLinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Dimens.spaceSmall)
            )
        } else {
            Spacer(Modifier.height(Dimens.spaceSmall))
        }

        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Branch order decides what shows. Loading hides everything else. A load error is
            // shown only when there are no items, so a failed refresh keeps the last list visible.
            // The empty message then tells apart "nothing registered" from "no match for the
            // query".
            when {
                state.isLoading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                    AppCircularProgressIndicator(modifier = Modifier.size(28.dp))
                }
                // The condition checks errorCarga for null before the !! reads it.
                state.errorCarga != null && state.items.isEmpty() -> ErrorSeccionView(
                    message = state.errorCarga!!,
                    onRetry = viewModel::load,
                    false,
                    modifier = Modifier.padding(Dimens.dialogContentPadding)
                )
                filtered.isEmpty() -> AppText(
                    text = if (query.isBlank()) "No hay unidades de medida registradas."
                    else "No se encontraron resultados para \"${query}\".",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(Dimens.dialogContentPadding),
                    color = cs.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.bodyMedium
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listaState,
                    contentPadding = PaddingValues(Dimens.spaceLarge, Dimens.spaceSmall),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Rows are keyed by id, so each row keeps its own menu state when filtering
                    // removes or moves rows. LazyColumn throws if two items share a key, so ids
                    // must be unique within the list.
                    itemsIndexed(filtered, key = { _, u -> u.id }) { idx, u ->
                        UnidadMedidaListItem(
                            item = u,
                            editable = editable,
                            enabled = !state.isSubmitting,
                            selected = state.selected?.id == u.id,
                            focused = idx == focusedIndex,
                            // Un solo clic no cierra: enfoca y marca la unidad.
                            onClick = {
                                focusedIndex = idx
                                if (showConfirmButtons) viewModel.select(u) else elegir(u)
                                searchFocus.requestFocus()
                            },
                            onEdit = { conPermiso(viewModel.puedeEditar) { onRequestEditar(u) } },
                            onDesactivate = { conPermiso(viewModel.puedeDesactivar) { confirmar = ConfirmacionUnidad.DESACTIVAR to u } },
                            onDeleteFisico = { conPermiso(viewModel.puedeEliminar) { confirmar = ConfirmacionUnidad.ELIMINAR to u } },
                        )
                    }
                }
            }
        }

        // Footer: cancel clears the ViewModel's selection and closes; confirm hands back
        // state.selected through elegir and is enabled only when a unit is selected.
        AppSelectorPie(
            showConfirmButtons,
            {
                // Clearing before closing keeps the caller's ViewModel from holding a mark after
                // the overlay is gone.
                viewModel.select(null)
                onDismissRequest()
            },
            { state.selected?.let(elegir) },
            state.selected != null
        )
    }

    // Confirmación con botones antes de ejecutar la acción en el ViewModel.
    confirmar?.let { (accion, u) ->
        val eliminar = accion == ConfirmacionUnidad.ELIMINAR
        // Tapping outside or pressing back only drops the pending action; nothing is sent to the
        // ViewModel.
        AppDialog(onDismissRequest = { confirmar = null }, maxWidth = 400.dp) {
            // Delete shows a warning body with the unit's name; deactivate shows only its title.
            // Confirm closes the dialog before calling the ViewModel with the unit's id, so a slow
            // call does not leave the dialog open.
            AppDialogContent(
                title = if (eliminar) "¿Eliminar esta unidad de medida?" else "¿Desactivar esta unidad?",
                body = {
                    if (eliminar) AppText(
                        text = "Se eliminará la unidad de medida «${u.nombre ?: ""}». No se podrá recuperar.",
                        style = AppTheme.typography.bodyLarge,
                        color = cs.onSurfaceVariant
                    ) else Unit
                },
                buttons = {
                    DialogButton(
                        text = if (eliminar) "Cancelar" else "No",
                        onClick = { confirmar = null },
                        modifier = Modifier.weight(1f),
                    )
                    DialogButton(
                        text = if (eliminar) "Eliminar" else "Sí",
                        onClick = {
                            confirmar = null
                            if (eliminar) viewModel.eliminarFisico(u.id) else viewModel.desactivarUnidadMedida(u.id)
                        },
                        modifier = Modifier.weight(1f),
                        primary = true,
                        tonal = !eliminar,
                        containerColor = if (eliminar) cs.error else null,
                    )
                }
            )
        }
    }

    // The notice stays up while the flag is true, and its dismiss callback resets the flag, so the
    // next refused action shows it again.
    PermisoDenegadoDialog(permisoDenegado, { permisoDenegado = false })

}

// ── ListItem ──────────────────────────────────────────────────────────────────

@Composable
private fun UnidadMedidaListItem(
    item: UnidadMedidaComboResponse,
    selected: Boolean,
    focused: Boolean,
    editable: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onDesactivate: () -> Unit,
    onDeleteFisico: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // A null or blank name shows "(Sin nombre)"; a null or blank abbreviation hides the badge
    // entirely.
    val nombre = item.nombre?.ifBlank { null } ?: "(Sin nombre)"
    val abrev = item.abreviatura?.ifBlank { null }
    // Each row owns its menu flag, which stays with its unit because the list keys rows by id.
    var menuExpandido by remember { mutableStateOf(false) }

    // filaSelector and clickable come before padding, so the focused or selected styling and the
    // click area both cover the padded edges of the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .filaSelector(focused, selected)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The leading icon gets the display name, so a row with no name falls back to the first
        // character of "(Sin nombre)".
        UnidadMedidaLeadingIcon(item.icono, nombre)

        AppText(
            text = nombre,
            style = AppTheme.typography.bodyLarge,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.weight(1f)
        )

        if (abrev != null) {
            AppText(
                text = abrev,
                style = AppTheme.typography.labelSmall,
                fontWeight = FontWeight.Medium,
                color = cs.onSecondaryContainer,
                modifier = Modifier
                    .clip(AppTheme.shapes.medium)
                    .background(cs.secondaryContainer)
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            )
        }

        // The check mark follows the ViewModel's selection, while the cursor only changes the row
        // styling through filaSelector, so the two can sit on different rows.
        if (selected) {
            AppIcon(
                icon = AppIcons.checkCircle,
                contentDescription = "Elegida",
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.primary
            )
        }

        // Row actions exist only in editable mode. The menu button is disabled while a submit is
        // running.
        if (editable) {
            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip("Opciones") {
                    IconButton(onClick = { menuExpandido = true }, enabled = enabled, modifier = Modifier.appHover().desktopPointer()) {
                        AppIcon(icon = AppIcons.moreVert, contentDescription = "Opciones", modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
                    }
                }
                // Each option closes the menu before calling its callback, so the menu is gone by
                // the time a confirmation or permission dialog opens.
                AppDropdownMenu(
                    expanded = menuExpandido,
                    onDismiss = { menuExpandido = false },
                    options = listOf(
                        AppMenuOption(label = "Editar", onClick = { menuExpandido = false; onEdit() }, icon = AppIcons.edit),
                        AppMenuOption(label = "Desactivar", onClick = { menuExpandido = false; onDesactivate() }, icon = AppIcons.block),
                        AppMenuOption(label = "Eliminar", onClick = { menuExpandido = false; onDeleteFisico() }, icon = AppIcons.deleteForever)
                    )
                )
            }
        }
    }
}

// Leading icon of a unit row, its preview, and the small state accessors and
// callbacks used by the selector overlay.
@Composable
fun UnidadMedidaLeadingIcon(icono: String?, nombre: String, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme
    Box(
        modifier = modifier
            .size(36.dp)
            .clip(AppTheme.shapes.large)
            .background(cs.secondaryContainer),
        contentAlignment = Alignment.Center
    ) {
        // The icon name is looked up in IconosCatalogo; when that gives null, the first letter of
        // the name is shown upper-cased instead, so "kilogramo" shows "K".
        val vector = IconosCatalogo.obtener(icono)
        if (vector != null) {
            AppIcon(vector, contentDescription = null, modifier = Modifier.size(20.dp), tint = cs.onSecondaryContainer)
        } else {
            // No catalogue icon: fall back to the first letter of the name
            AppText(nombre.take(1).uppercase(), style = AppTheme.typography.titleMedium, color = cs.onSecondaryContainer, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Preview of a static sample row built from fixed texts next to the real leading icon; it does not
 * go through UnidadMedidaListItem.
 */
@Suppress("unused")
@Preview(name = "Fila de unidad", widthDp = 460)
@Composable
private fun UnidadMedidaListItemPreview() {
    TiendaAppSaaSTheme {
        val cs = AppTheme.colorScheme
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cs.surfaceContainerHigh)
                .padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            UnidadMedidaLeadingIcon(icono = "scale", nombre = "Kilogramo")
            Column(Modifier.weight(1f)) {
                AppText("Kilogramo", style = AppTheme.typography.bodyMedium, color = cs.onSurface)
                AppText("Peso · 1 kg",
                    style = AppTheme.typography.labelLarge,
                    color = cs.onSurfaceVariant
                )
            }
        }
    }
}

/**
 * These accessors read and write the MutableState objects directly, which matches what the
 * delegated vars in the selector do through getValue and setValue.
 */
private fun readUiState(uiState: State<UnidadMedidaUiState>): UnidadMedidaUiState = uiState.value

private fun readQuery(query: MutableState<String>): String = query.value

private fun writeQuery(query: MutableState<String>, value: String) { query.value = value }

private fun readPermisoDenegado(permisoDenegado: MutableState<Boolean>): Boolean =
    permisoDenegado.value

private fun writePermisoDenegado(permisoDenegado: MutableState<Boolean>, value: Boolean) {
    permisoDenegado.value = value
}

private fun readConfirmar(confirmar: MutableState<Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>?>): Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>? =
    confirmar.value

private fun writeConfirmar(
    confirmar: MutableState<Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>?>,
    value: Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>?
) {
    confirmar.value = value
}

private fun readMarcadaInicial(marcadaInicial: MutableState<Boolean>): Boolean =
    marcadaInicial.value

private fun writeMarcadaInicial(marcadaInicial: MutableState<Boolean>, value: Boolean) {
    marcadaInicial.value = value
}

/**
 * Internal rather than private, so the cursor accessors are reachable from elsewhere in the
 * module.
 */
internal fun readFocusedIndex(focusedIndex: MutableState<Int>): Int = focusedIndex.value

internal fun writeFocusedIndex(focusedIndex: MutableState<Int>, value: Int) { focusedIndex.value = value }

private fun readMenu(menu: MutableState<Boolean>): Boolean = menu.value

private fun writeMenu(menu: MutableState<Boolean>, value: Boolean) { menu.value = value }

/**
 * Ignores the unit it receives; it can fill an onSelect slot that must not react.
 */
private fun noOpSelect(it: UnidadMedidaComboResponse) {}

/**
 * Same order as elegir in the selector: hand the unit back first, clear the ViewModel's selection
 * only in confirm mode, then close.
 */
private fun selectAndDismiss(
    onSelect: (UnidadMedidaComboResponse) -> Unit,
    showConfirmButtons: Boolean,
    viewModel: UnidadMedidaViewModel,
    onDismissRequest: () -> Unit,
    u: UnidadMedidaComboResponse
) { onSelect(u); if (showConfirmButtons) viewModel.select(null); onDismissRequest() }

// Runs the action when allowed; otherwise raises the permission-denied notice
private fun runIfPermitted(
    permisoDenegado: MutableState<Boolean>,
    permitido: Boolean,
    accion: () -> Unit
) { if (permitido) accion() else writePermisoDenegado(permisoDenegado, true) }

/**
 * Same steps as the search field's onValueChange: store the text, then clear the selection in
 * confirm mode.
 */
private fun onQueryChange(showConfirmButtons: Boolean, viewModel: UnidadMedidaViewModel, query: MutableState<String>, it: String) { writeQuery(query, it); if (showConfirmButtons) viewModel.select(null) }

/**
 * The index is ignored; only the unit's id forms the key, so the same unit keeps its key at any
 * position.
 */
private fun unidadKey(i: Int, u: UnidadMedidaComboResponse): Any = u.id

/**
 * Builds the unit rows into a given LazyListScope from explicit state holders instead of delegated
 * vars. Here a click in confirm mode only moves the cursor, edit has no permission check, and
 * deactivate and delete pass the editable flag to conPermiso as the permission.
 */
private fun unidadItems(
    filtered: List<UnidadMedidaComboResponse>,
    editable: Boolean,
    focusedIndex: MutableState<Int>,
    showConfirmButtons: Boolean,
    viewModel: UnidadMedidaViewModel,
    elegir: (UnidadMedidaComboResponse) -> Unit,
    onRequestEditar: (UnidadMedidaComboResponse) -> Unit,
    uiState: State<UnidadMedidaUiState>,
    foco: FocusRequester,
    conPermiso: (Boolean, () -> Unit) -> Unit,
    confirmar: MutableState<Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>?>,
    lazyColumn: LazyListScope
) {
    // Rows are keyed through unidadKey, so identity follows the unit's id as in the selector's own
    // list.
    lazyColumn.itemsIndexed(items = filtered, key = { i, u -> unidadKey(i, u) }) { index, um ->
        UnidadMedidaListItem(
            item = um, editable = editable, focused = index == readFocusedIndex(focusedIndex),
            selected = readUiState(uiState).selected?.id == um.id, enabled = !readUiState(uiState).isSubmitting,
            onClick = {
                if (showConfirmButtons) {
                    writeFocusedIndex(focusedIndex, index)
                } else {
                    elegir(um)
                }
            },
            onEdit = { onRequestEditar(um) },
            onDesactivate = {
                conPermiso(editable) {
                    writeConfirmar(confirmar, ConfirmacionUnidad.DESACTIVAR to um)
                }
            },
            onDeleteFisico = { conPermiso(editable) { writeConfirmar(confirmar, ConfirmacionUnidad.ELIMINAR to um) } }
        )
        // The confirm buttons sit under the cursor row and are hidden while a submit is running.
        // Their dismiss sets the cursor to -1, which matches no index, so the buttons vanish, and
        // it also clears the ViewModel's selection.
        if (index == readFocusedIndex(focusedIndex) && !readUiState(uiState).isSubmitting) {
            UnidadMedidaConfirmButtons(onConfirm = { elegir(um) }, onDismiss = { writeFocusedIndex(focusedIndex, -1); viewModel.select(null) })
        }
    }
}

// Selection callback and confirmation dialog content (title, message,
// cancel and confirm buttons) of the unidad de medida selector overlay.
internal fun confirmSelection(elegir: (UnidadMedidaComboResponse) -> Unit, uiStateDelegate: State<UnidadMedidaUiState>) {
    // Does nothing when no unit is selected; otherwise the selected unit goes through elegir.
    uiStateDelegate.value.selected?.let { elegir(it) }
}

/**
 * Alternative dialog body with a title, a message and a button row. Both buttons set the delegate
 * to null first. The confirm button is marked destructive for delete and for deactivate alike, and
 * it calls the ViewModel with the unit's id.
 */
@Composable
internal fun confirmationContent(
    eliminar: Boolean,
    cs: ColorScheme,
    viewModel: UnidadMedidaViewModel,
    u: UnidadMedidaComboResponse,
    confirmarDelegate: MutableState<UnidadMedidaComboResponse?>
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        horizontalAlignment = Alignment.Start
    ) {
        AppText(
            text = if (eliminar) "Eliminar unidad de medida" else "Desactivar unidad temporalmente",
            style = AppTheme.typography.titleLarge,
            color = cs.onSurface
        )
        AppText(
            text = if (eliminar) {
                "¿Estás seguro de eliminar definitivamente esta unidad? Esta acción no se puede deshacer."
            } else {
                "¿Estás seguro de desactivar esta unidad temporalmente? luego puedes volver a activarla."
            },
            style = AppTheme.typography.bodyMedium,
            color = cs.onSurfaceVariant
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
        ) {
            AppTextButton(
                onClick = { confirmarDelegate.value = null }
            ) {
                AppText(text = "Cancelar")
            }
            AppButton(
                onClick = {
                    confirmarDelegate.value = null
                    if (eliminar) viewModel.eliminarFisico(u.id)
                    else viewModel.desactivarUnidadMedida(u.id)
                },
                destructive = true
            ) {
                AppText(text = if (eliminar) "Eliminar" else "Desactivar")
            }
        }
    }
}

@Composable
private fun unidadMoreOptionsIcon(colorScheme: ColorScheme) {
    AppIcon(imageVector = AppIcons.moreVert, contentDescription = "Opciones", tint = colorScheme.onSurfaceVariant)
}

@Composable
private fun unidadMoreOptionsButton(
    enabled: Boolean,
    menuOpen: MutableState<Boolean>,
    colorScheme: ColorScheme
) {
    // The lambda is remembered once without a key, so recompositions reuse it, and it keeps
    // writing to the menuOpen passed at first composition.
    AppIconButton(onClick = remember { { menuOpen.value = true } }, enabled = enabled) {
        unidadMoreOptionsIcon(colorScheme = colorScheme)
    }
}

/**
 * Closes the menu first, then runs the action, in the same order as the menu options inside the
 * row.
 */
private fun editFromMenu(onEdit: () -> Unit, menuOpen: MutableState<Boolean>) {
    menuOpen.value = false
    onEdit()
}

private fun desactivateFromMenu(
    onDesactivate: () -> Unit,
    menuOpen: MutableState<Boolean>,
) {
    // Same close-then-run order as editFromMenu.
    menuOpen.value = false
    onDesactivate()
}

private fun deleteFromMenu(onDeleteFisico: () -> Unit, menuOpen: MutableState<Boolean>) {
    // Same close-then-run order as editFromMenu.
    menuOpen.value = false
    onDeleteFisico()
}

// Contenido del diálogo de confirmación: título, cuerpo y fila de botones.
@Composable
private fun AppDialogContent(title: String, body: @Composable () -> Unit, buttons: @Composable RowScope.() -> Unit) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(text = title, style = AppTheme.typography.titleLarge, color = AppTheme.colorScheme.onSurface)
        body()
        // The buttons lambda runs in RowScope, which lets callers give each button weight(1f) so
        // they share the width equally, as the selector's dialog does.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), content = buttons)
    }
}

// Botón del pie del diálogo; primary lo rellena con containerColor (o el primario).
@Composable
private fun DialogButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    primary: Boolean = false,
    tonal: Boolean = false,
    containerColor: Color? = null,
) {
    val cs = AppTheme.colorScheme
    if (primary) {
        // An explicit containerColor wins, then tonal picks secondaryContainer, else primary.
        // Delete passes cs.error and gets an error fill; deactivate passes null with tonal true
        // and gets secondaryContainer. contentColorFor picks the text color that pairs with that
        // fill.
        val fondo = containerColor ?: if (tonal) cs.secondaryContainer else cs.primary
        Button(
            onClick = onClick,
            modifier = modifier.desktopPointer(),
            colors = ButtonDefaults.buttonColors(containerColor = fondo, contentColor = contentColorFor(fondo)),
        ) { AppText(text) }
    } else {
        // Non-primary buttons are outlined and ignore tonal and containerColor.
        OutlinedButton(onClick = onClick, modifier = modifier.desktopPointer()) { AppText(text) }
    }
}

// Botones de confirmar y descartar bajo la fila enfocada.
@Composable
private fun UnidadMedidaConfirmButtons(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Cancel sits left of Elegir, and both are pushed to the end of the row.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End)) {
        AppTextButton(onClick = onDismiss) { AppText("Cancelar") }
        AppButton(onClick = onConfirm) { AppText("Elegir") }
    }
}
