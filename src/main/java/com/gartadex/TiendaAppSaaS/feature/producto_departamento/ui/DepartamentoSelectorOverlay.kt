/*
 * Shows a searchable picker for departments that loads them through DepartamentoViewModel. The
 * user can search by name, move a keyboard mark with the arrow keys, and pick a row with Enter or
 * a click. Local remembered state drives the screen: the query, the marked index, a pending
 * confirmation and a permission-denied flag. The chosen department lives in the view model, and
 * the overlay reads it back from uiState. Every pick goes through one lambda, which updates the
 * view model, reports to the caller and, in direct-pick mode, closes the overlay. Row menu actions
 * pass a permission check first, and deactivate or delete run only after a confirmation dialog.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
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
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppHorizontalDivider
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

// ─────────────────────────────────────────────────────────────────────────────
// Encabezado compartido del dialog de Departamento
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun DepartamentoDialogHeader(
    title: String,
    onCerrar: (() -> Unit)? = null,
) {
    // Only the title and the close callback vary; the icon is always the folder icon, so every
    // department dialog header looks the same.
    AppSelectorEncabezado(
        icono    = AppIcons.folder,
        titulo   = title,
        onCerrar = onCerrar,
    )

}

// ─────────────────────────────────────────────────────────────────────────────
// DepartamentoSelectorOverlay — versión con buscador interno y flechas teclado
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun DepartamentoSelectorOverlay(
    viewModel               : DepartamentoViewModel,
    selectedInicial         : DepartamentoSimpleResponse?,
    showConfirmButtons      : Boolean,
    onSelect                : (DepartamentoSimpleResponse) -> Unit,
    onDismissRequest        : () -> Unit,
    onRequestCrear          : () -> Unit,
    onRequestEditar         : (DepartamentoSimpleResponse) -> Unit,
    onRequestAsignarPropiedades: (DepartamentoSimpleResponse) -> Unit,
    title                   : String = "Departamento",
    editable                : Boolean = false,
    onRequestProductos      : (DepartamentoSimpleResponse) -> Unit = {},
) {
    val cs      = AppTheme.colorScheme
    // The overlay collects uiState as Compose state, so each emission from the view model
    // recomposes it. Items, loading flags, the error and the current selection all come from here.
    val uiState by viewModel.uiState.collectAsState()
    // The query stays local and is never sent to the view model; filtering happens in memory on
    // the loaded items.
    var query by remember { mutableStateOf("") }
    var permisoDenegado  by remember { mutableStateOf(false) }
    // A non-null pair holds the pending action and its target, and shows the confirmation dialog
    // at the end of this function. Setting it back to null hides the dialog.
    var confirmar by remember { mutableStateOf<Pair<ConfirmacionDepartamento, DepartamentoSimpleResponse>?>(null) }

    // This effect is keyed on selectedInicial, so it runs again whenever the caller passes a
    // different initial department. It pushes that value into the view model, and a null clears
    // the selection.
    LaunchedEffect(selectedInicial) { viewModel.select(selectedInicial) }
    // Keyed on Unit, the load runs once when the overlay enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load() }

    // The filter is recomputed only when the items or the query change. Both sides are lowercased
    // and the query is trimmed. For example, " Tec " becomes "tec" and matches "Tecnología". A
    // blank query returns the loaded list as it is.
    val filtered = remember(uiState.items, query) {
        val q = query.trim().lowercase()
        if (q.isEmpty()) uiState.items
        else uiState.items.filter { it.nombre.lowercase().contains(q) }
    }

    // Every pick, from Enter or a row click, goes through this lambda. It stores the pick in the
    // view model and reports it to the caller. It closes the overlay at once only without confirm
    // buttons; otherwise the overlay stays open for the footer. It is remembered with its inputs
    // as keys, so the key handler always calls the current callbacks.
    val elegir: (DepartamentoSimpleResponse) -> Unit = remember(onSelect, showConfirmButtons, viewModel, onDismissRequest) {
        { dep ->
            viewModel.select(dep)
            onSelect(dep)
            if (!showConfirmButtons) onDismissRequest()
        }
    }

    // El índice marcado arranca en el departamento seleccionado dentro de la lista filtrada
    var focusedIndex by remember(filtered) {
        // The mark resets whenever the filtered list changes. indexOfFirst returns -1 when the
        // selection is null or was filtered out, and coerceAtLeast(0) turns that into the first
        // row. For example, if the selected id is absent, the mark goes to index 0. On an empty
        // list, index 0 has no row, which is why readers of focusedIndex use getOrNull.
        mutableStateOf(filtered.indexOfFirst { it.id == uiState.selected?.id }.coerceAtLeast(0))
    }
    // The LazyColumn and the scroll effect below share this list state.
    val lista = rememberLazyListState()

    LaunchedEffect(focusedIndex, filtered) {
        // The list scrolls to the marked row whenever the index or the list changes. The emptiness
        // check avoids scrolling to a row that does not exist.
        if (filtered.isNotEmpty()) lista.mostrarItem(focusedIndex)
    }

    // The search field is bound to this requester, so the effect below and each row click can
    // return focus to the field.
    val foco = remember { FocusRequester() }
    // Focus is requested once on entry, so typing and arrow keys go straight to the search field.
    // runCatching keeps a failed focus request from propagating out of the effect.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    // Runs the action when the flag allows it; otherwise it raises permisoDenegado, which shows
    // the permission-denied dialog. No keys are needed because the lambda only writes that
    // remembered state.
    val conPermiso: (Boolean, () -> Unit) -> Unit = remember {
        { permitido, accion ->
            if (permitido) accion() else permisoDenegado = true
        }
    }

    // The list box below takes weight(1f), so the header, search row and footer keep their sizes
    // and only the list area grows or scrolls.
    Column(modifier = Modifier.fillMaxSize()) {
        DepartamentoDialogHeader(title, onCerrar = onDismissRequest)

        // ── Buscador + crear + productos ─────────────────────────────
        Row(
            modifier              = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = Dimens.dialogContentPadding,
                    vertical   = Dimens.spaceSmall,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            // Typing updates the query, which refilters the list and resets the mark. With confirm
            // buttons, typing also clears the view-model selection, so Confirm turns off until a
            // row is picked again.
            AppTextField(
                value         = query,
                onValueChange = {
                    query = it
                    if (showConfirmButtons) viewModel.select(null)
                },
                modifier      = Modifier
                    .weight(1f)
                    .focusRequester(foco)
                    .onPreviewKeyEvent { ev ->
                        if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        // onPreviewKeyEvent sees keys before the text field does. Returning true
                        // consumes the key, so arrows don't move the caret and Enter doesn't reach
                        // the field. Only KeyDown is handled, so each press acts once.
                        when (ev.key) {
                            Key.DirectionDown -> {
                                if (filtered.isNotEmpty())
                                    // Down stops at the last row. For example, with 3 rows,
                                    // pressing Down at index 2 keeps the mark at 2. On an empty
                                    // list the index is left alone, but the key is still consumed.
                                    focusedIndex = (focusedIndex + 1).coerceAtMost(filtered.lastIndex)
                                true
                            }
                            // Up stops at 0 and is consumed even when the list is empty.
                            Key.DirectionUp -> { focusedIndex = (focusedIndex - 1).coerceAtLeast(0); true }
                            Key.Enter, Key.NumPadEnter -> {
                                // Enter picks the marked row through elegir. When the index has no
                                // row, nothing is picked, but the key is still consumed.
                                filtered.getOrNull(focusedIndex)?.let { elegir(it) }; true
                            }
                            else -> false
                        }
                    },
                placeholder = "Buscar por nombre de departamento…",
                leadingIcon = { Icon(AppIcons.search, contentDescription = null) },
            )

            // ← Botón nuevo
            if (editable) {
                // The create button appears only when editable is true, and each click is still
                // checked against puedeCrear.
                AppSelectorBotonNuevo(
                    descripcion = "Crear departamento",
                    onClick = { conPermiso(viewModel.puedeCrear, onRequestCrear) },
                )
            }

            // marcada is the keyboard-marked row, which may differ from the selected one. The
            // Products button acts on it and is disabled while no row is marked or the list is
            // loading.
            val marcada = filtered.getOrNull(focusedIndex)

            // Botón Productos
            AppSelectorBotonProductos(
                descripcion = marcada?.let { "Productos asociados a «${it.nombre}»" }
                    ?: "Marca un departamento para ver sus productos",
                onClick  = { marcada?.let { onRequestProductos(it) } },
                enabled  = marcada != null && !uiState.isLoading,
            )
        }

        // Indicacion
        AppSelectorIndicacion(
            texto = "seleccione un departamento",
        )

        // ── Barra de carga ───────────────────────────────────────────
        if (uiState.isRefreshing)
            // During a refresh, a thin bar appears above the list and the items stay visible.
            // Otherwise a spacer keeps a small gap in its place.
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(top = Dimens.spaceSmall))
        else
            Spacer(Modifier.height(Dimens.spaceSmall))

        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // The order of these branches decides what shows. Loading wins over everything. The
            // error view appears only when no items are loaded, so an error with items already
            // loaded still shows the list. Next comes the empty message, and last the list.
            when {
                uiState.isLoading ->
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        AppCircularProgressIndicator(modifier = Modifier.size(28.dp))
                    }
                // The condition has already checked errorCarga for null, which makes the non-null
                // assertion hold. The retry button calls load again.
                uiState.errorCarga != null && uiState.items.isEmpty() ->
                    ErrorSeccionView(
                        uiState.errorCarga!!,
                        viewModel::load,
                        false,
                        Modifier.padding(Dimens.dialogContentPadding),
                    )
                // A blank query means nothing is registered, and a non-blank query means nothing
                // matched. The message tells these two cases apart.
                filtered.isEmpty() ->
                    AppText(
                        text      = if (query.isBlank()) "No hay departamentos registrados."
                        else "No se encontraron resultados para \"$query\".",
                        modifier  = Modifier
                            .align(Alignment.Center)
                            .padding(Dimens.dialogContentPadding),
                        color     = cs.onSurfaceVariant,
                        style     = AppTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                else ->
                    LazyColumn(
                        modifier            = Modifier.fillMaxSize(),
                        state               = lista,
                        contentPadding      = PaddingValues(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        // Rows are keyed by id, so each row keeps its remembered state, such as an
                        // open menu, when filtering moves it. A click marks the row, returns focus
                        // to the search field so the arrows keep working, and then picks the row.
                        // Edit and assign check puedeEditar. Deactivate and delete check their own
                        // flags and only set confirmar, which opens the dialog instead of acting
                        // at once.
                        items(filtered, key = { it.id }) { dep ->
                            DepartamentoListItem(
                                item                      = dep,
                                focused                   = focusedIndex == filtered.indexOf(dep),
                                selected                  = uiState.selected?.id == dep.id,
                                editable                  = editable,
                                enabled                   = !uiState.isSubmitting,
                                onClick                   = { focusedIndex = filtered.indexOf(dep); foco.requestFocus(); elegir(dep) },
                                onEdit                    = { conPermiso(viewModel.puedeEditar)  { onRequestEditar(dep) }           },
                                onAsignarPropiedades      = { conPermiso(viewModel.puedeEditar) { onRequestAsignarPropiedades(dep) } },
                                onDesactivate             = { conPermiso(viewModel.puedeEliminar) { confirmar = ConfirmacionDepartamento.DESACTIVAR to dep } },
                                onDeleteFisico            = { conPermiso(viewModel.puedeEliminarFisico) { confirmar = ConfirmacionDepartamento.ELIMINAR to dep } },
                            )
                        }
                    }
            }
        }

        // Cancel clears the selection before dismissing, so a cancelled pick is not kept. Confirm
        // reports the current selection and closes, and is enabled only when one exists.
        AppSelectorPie(
            showConfirmButtons,
            {
                viewModel.select(null)
                onDismissRequest()
            },
            { uiState.selected?.let { onSelect(it); onDismissRequest() } },
            uiState.selected != null,
        )
    }

    // ── Confirmaciones ────────────────────────────────────────────────
    confirmar?.let { (accion, dep) ->
        val eliminar = accion == ConfirmacionDepartamento.ELIMINAR
        // Dismissing the dialog from outside clears confirmar, just like Conservar and the X, so
        // nothing is deactivated or deleted.
        AppDialog(onDismissRequest = { confirmar = null }, maxWidth = 400.dp) {
            Column {
            // The title, icon and message follow the action; only deletion warns that it cannot be
            // undone.
            DialogConfirmarEncabezado(
                if (eliminar) "Eliminar departamento" else "Desactivar departamento",
                if (eliminar) AppIcons.delete else AppIcons.warning,
                cs.error,
                if (eliminar) "¿Eliminar «${dep.nombre}»? Esta acción no se puede deshacer."
                else "¿Desactivar «${dep.nombre}»?",
            ) { confirmar = null }
            AppHorizontalDivider(Modifier.padding(horizontal = Dimens.dialogContentPadding), color = cs.outlineVariant, thickness = Dimens.borderWidth)
            Row(modifier = Modifier.padding(horizontal = Dimens.dialogContentPadding).padding(bottom = Dimens.dialogContentPadding), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End)) {
                // Conservar only closes the dialog and leaves the department unchanged.
                DeptBtn("Conservar",        { confirmar = null },                    cs.surfaceVariant, cs.onSurface)
                DeptBtn(
                    if (eliminar) "Sí, eliminar departamento" else "Sí, desactivar departamento",
                    {
                        // confirmar is cleared first, so the dialog closes right away, and the
                        // result reaches the screen later through uiState. ELIMINAR maps to
                        // eliminarFisico and DESACTIVAR maps to eliminar.
                        confirmar = null
                        if (eliminar) viewModel.eliminarFisico(dep.id) else viewModel.eliminar(dep.id)
                    },
                    cs.error,
                    cs.onError,
                )
            }
            }
        }
    }

    // The dialog is always composed, and the flag decides whether it shows. Dismissing it resets
    // the flag, so the next denied action shows it again.
    PermisoDenegadoDialog(visible = permisoDenegado, onDismiss = { permisoDenegado = false })
}

/**
 * Draws one department row: a leading icon, the name on one line, a SISTEMA tag, a check mark when
 * selected, and an options menu when editable and not a system department. filaSelector draws the
 * focused and selected look, and the whole row is clickable.
 */
@Composable
private fun DepartamentoListItem(
    item: DepartamentoSimpleResponse,
    selected: Boolean,
    focused: Boolean,
    editable: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onAsignarPropiedades: () -> Unit,
    onDesactivate: () -> Unit,
    onDeleteFisico: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // A blank name is shown as a placeholder, and the same text goes to the leading icon for its
    // initial.
    val nombre = item.nombre.ifBlank { "(Sin nombre)" }
    // A null esSistema counts as not a system department.
    val esSistema = item.esSistema == true     // departamento de sistema: sin menú de opciones
    // Each row remembers its own menu state; under the id key of the lazy list, that state stays
    // with its department.
    var menu by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .filaSelector(focused, selected)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        DepartamentoLeadingIcon(item.icono, nombre)
        AppText(
            text = nombre,
            modifier = Modifier.weight(1f),
            color = cs.onSurface,
            style = AppTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Etiqueta "SISTEMA" para departamentos de sistema.
        if (esSistema) {
            AppText(
                text = "SISTEMA",
                color = cs.onTertiaryContainer,
                style = AppTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.tertiaryContainer)
                    .padding(horizontal = 8.dp, vertical = 2.dp),
            )
        }
        // The check mark follows the view-model selection, not the keyboard mark.
        if (selected) {
            AppIcon(AppIcons.checkCircle, "Elegido", Modifier.size(Dimens.smallIconSize), cs.primary)
        }
        // Menú de opciones: no se muestra en departamentos de sistema (esSistema).
        if (editable && !esSistema) {
            // The Box anchors the dropdown to the options button. While submitting, enabled is
            // false, which disables the button but does not close a menu that is already open.
            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip("Opciones") {
                    DepartamentoRowIcon(AppIcons.moreVert, "Opciones", { menu = true }, null, enabled)
                }
                // Each option closes the menu before calling its callback, so the menu is gone by
                // the time a confirmation dialog opens.
                AppDropdownMenu(
                    expanded = menu,
                    onDismiss = { menu = false },
                    options = listOf(
                        AppMenuOption("Editar", { menu = false; onEdit() }, icon = AppIcons.edit),
                        AppMenuOption("Asignar propiedades", { menu = false; onAsignarPropiedades() }, icon = AppIcons.tune),
                        AppMenuOption("Desactivar", { menu = false; onDesactivate() }, icon = AppIcons.block),
                        AppMenuOption("Eliminar", { menu = false; onDeleteFisico() }, icon = AppIcons.deleteForever),
                    ),
                )
            }
        }
    }
}

//#region previews parte 1

@Preview(name = "Fila de departamento", widthDp = 460)
@Composable
private fun DepartamentoListItemPreview() {
    // The preview needs the app theme because the row reads AppTheme colors, shapes and
    // typography.
    TiendaAppSaaSTheme {
        DepartamentoListItem(item = DepartamentoSimpleResponse(1, "Tecnología"), selected = true, focused = true, editable = true, enabled = true, onClick = {}, onEdit = {}, onAsignarPropiedades = {}, onDesactivate = {}, onDeleteFisico = {})
    }
}

//#endregion

//#region fragmentos reutilizables

@Composable
fun DepartamentoLeadingIcon(icono: String?, nombre: String, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme
    Box(modifier = modifier
        .size(36.dp)
        .clip(AppTheme.shapes.large)
        .background(cs.secondaryContainer), contentAlignment = Alignment.Center) {
        // The icon key is looked up in IconosCatalogo. When the lookup returns null, the tile
        // shows the first character of the name, uppercased. For example, "tecnología" shows "T",
        // and an empty name shows empty text.
        val vector = IconosCatalogo.obtener(icono)

        if (vector != null) {
            AppIcon(vector, null, modifier = Modifier.size(20.dp), tint = cs.onSecondaryContainer)
        } else {
            // Sin icono de catálogo: se muestra la inicial del nombre
            AppText(nombre.take(1).uppercase(), color = cs.onSecondaryContainer, fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
        }
    }
}

//#endregion

//#region acciones del panel

private fun elegirDepartamento(onSelect: (DepartamentoSimpleResponse) -> Unit, showConfirmButtons: Boolean, viewModel: DepartamentoViewModel, onDismissRequest: () -> Unit, dep: DepartamentoSimpleResponse) { onSelect(dep); if (showConfirmButtons) viewModel.select(null); onDismissRequest() }

private fun alCambiarQuery(query: MutableState<String>, showConfirmButtons: Boolean, viewModel: DepartamentoViewModel, it: String) { query.value = it; if (showConfirmButtons) viewModel.select(null) }

private fun permisoGate(permisoDenegado: MutableState<Boolean>, permitido: Boolean, accion: () -> Unit) { if (permitido) accion() else permisoDenegado.value = true }

//#endregion

//#region fragmentos de listado
private fun departamentoKey(i: Int, d: DepartamentoSimpleResponse): Any = d.id

private fun LazyListScope.departamentoItems(
    filtered: List<DepartamentoSimpleResponse>,
    editable: Boolean,
    focusedIndex: MutableState<Int>,
    showConfirmButtons: Boolean,
    viewModel: DepartamentoViewModel,
    elegir: (DepartamentoSimpleResponse) -> Unit,
    onRequestEditar: (DepartamentoSimpleResponse) -> Unit,
    onRequestAsignarPropiedades: (DepartamentoSimpleResponse) -> Unit,
    uiState: State<DepartamentoUiState>,
    foco: FocusRequester,
    conPermiso: (Boolean, () -> Unit) -> Unit,
    confirmar: MutableState<Pair<ConfirmacionDepartamento, DepartamentoSimpleResponse>?>,
) {
    itemsIndexed(filtered, key = ::departamentoKey) { index, departamento ->
        DepartamentoListItem(
            item = departamento,
            selected = uiState.value.selected?.id == departamento.id,
            focused = focusedIndex.value == index,
            editable = editable,
            enabled = !uiState.value.isSubmitting,
            onClick = {
                focusedIndex.value = index
                if (showConfirmButtons) viewModel.select(departamento) else elegir(departamento)
                foco.requestFocus()
            },
            onEdit = { conPermiso(editable) { onRequestEditar(departamento) } },
            onAsignarPropiedades = { conPermiso(editable) { onRequestAsignarPropiedades(departamento) } },
            onDesactivate = { confirmar.value = ConfirmacionDepartamento.DESACTIVAR to departamento },
            onDeleteFisico = { confirmar.value = ConfirmacionDepartamento.ELIMINAR to departamento },
        )
    }
}
//#endregion

private fun selectCurrent(
    elegir: (DepartamentoSimpleResponse) -> Unit,
    uiState: State<DepartamentoUiState>
) = uiState.value.selected?.let(elegir)

// Closes the confirmation and then deletes (eliminar) or deactivates the department.
private fun confirmAction(
    eliminar: Boolean,
    viewModel: DepartamentoViewModel,
    dep: DepartamentoSimpleResponse,
    confirmar: MutableState<Boolean?>
) {
    confirmar.value = null
    if (eliminar) viewModel.eliminarFisico(dep.id) else viewModel.eliminar(dep.id)
}

@Composable
private fun RowScope.confirmButtonLabel(eliminar: Boolean) {
    AppText(if (eliminar) "Eliminar" else "Desactivar")
}

@Composable
private fun ColumnScope.confirmContent(
    eliminar: Boolean,
    cs: ColorScheme,
    dep: DepartamentoSimpleResponse,
    viewModel: DepartamentoViewModel,
    confirmar: MutableState<Boolean?>
) {
    AppText(
        if (eliminar) "Eliminar departamento" else "Desactivar departamento",
        color = cs.onSurface,
        style = AppTheme.typography.titleLarge
    )
    AppText(
        if (eliminar) "¿Estás seguro de eliminar definitivamente este departamento? Esta acción no se puede deshacer." else "«${dep.nombre}» dejará de aparecer para elegirlo en los productos. ¿Deseas continuar?",
        color = cs.onSurfaceVariant,
        style = AppTheme.typography.bodyMedium
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
    ) {
        AppTextButton(onClick = { confirmar.value = null }) {
            AppText("Cancelar")
        }
        AppButton(
            onClick = { confirmAction(eliminar, viewModel, dep, confirmar) },
            destructive = true
        ) { confirmButtonLabel(eliminar) }
    }
}

@Composable
private fun DialogBody(
    eliminar: Boolean,
    cs: ColorScheme,
    dep: DepartamentoSimpleResponse,
    viewModel: DepartamentoViewModel,
    confirmar: MutableState<Boolean?>
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        horizontalAlignment = Alignment.Start
    ) {
        confirmContent(eliminar, cs, dep, viewModel, confirmar)
    }
}

// Menu button of a department list item, with the actions its menu runs.
// Every menu action closes the menu before calling its callback.
@Composable
private fun DepartamentoListItemMenuButton(
    enabled: Boolean,
    onEdit: () -> Unit,
    onAsignarPropiedades: () -> Unit,
    onDeactivate: () -> Unit,
    onDeleteFisico: () -> Unit
) {
    var menuState = remember {
        mutableStateOf(false)
    }

    var cs = MaterialTheme.colorScheme

    AppIconButton(
        onClick = {
            menuState.value = true
        },
        enabled = enabled,
        content = {
            AppIcon(
                imageVector = AppIcons.moreVert,
                contentDescription = "Opciones",
                tint = cs.onSurfaceVariant
            )
        }
    )

    DropdownMenu(
        expanded = menuState.value,
        onDismissRequest = {
            menuState.value = false
        },
        content = {
            DropdownMenuItem(
                text = {
                    Text("Editar")
                },
                onClick = {
                    menuState.value = false
                    onEdit()
                }
            )

            DropdownMenuItem(
                text = {
                    Text("Asignar Propiedades")
                },
                onClick = {
                    menuState.value = false
                    onAsignarPropiedades()
                }
            )

            HorizontalDivider()

            DropdownMenuItem(
                text = {
                    Text(
                        text = "Desactivar",
                        color = cs.error
                    )
                },
                onClick = {
                    menuState.value = false
                    onDeactivate()
                }
            )

            DropdownMenuItem(
                text = {
                    Text(
                        text = "Eliminar Físicamente",
                        color = cs.error
                    )
                },
                onClick = {
                    menuState.value = false
                    onDeleteFisico()
                }
            )
        }
    )
}

// Encabezado del diálogo de confirmación: icono, título, mensaje y la X que cierra.
@Composable
private fun DialogConfirmarEncabezado(titulo: String, icono: ImageVector, color: Color, mensaje: String, onCerrar: () -> Unit) {
    // Top alignment keeps the close X at the top when the message wraps. The weight(1f) column
    // pushes the X to the right edge.
    Row(
        modifier = Modifier.fillMaxWidth().padding(Dimens.dialogContentPadding),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon has no content description because the title next to it already names the
        // action.
        AppIcon(icono, null, Modifier.size(24.dp), color)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText(titulo, color = AppTheme.colorScheme.onSurface, style = AppTheme.typography.titleLarge)
            AppText(mensaje, color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
        }
        // The close button is always enabled and has no tint, so it uses the secondary text color.
        DepartamentoRowIcon(AppIcons.close, "Cerrar", onCerrar, null, true)
    }
}

// Botón de texto del pie de confirmación, con sus colores de fondo y de texto.
@Composable
private fun DeptBtn(texto: String, onClick: () -> Unit, fondo: Color, contenido: Color) {
    // The content color is set on the button and also passed to the text, so the label takes that
    // color regardless of the color AppText would otherwise use.
    Button(
        onClick = onClick,
        modifier = Modifier.desktopPointer(),
        shape = AppTheme.shapes.small,
        colors = ButtonDefaults.buttonColors(containerColor = fondo, contentColor = contenido),
    ) { AppText(texto, color = contenido, style = AppTheme.typography.labelLarge) }
}

// Icono pulsable de una fila; sin tinte usa el color secundario del texto.
@Composable
private fun DepartamentoRowIcon(icono: ImageVector, descripcion: String?, onClick: () -> Unit, tinte: Color?, enabled: Boolean) {
    // When tinte is null, the icon uses onSurfaceVariant; the button's enabled flag decides
    // whether clicks run.
    AppIconButton(onClick = onClick, enabled = enabled) {
        AppIcon(icono, descripcion, Modifier.size(Dimens.smallIconSize), tinte ?: AppTheme.colorScheme.onSurfaceVariant)
    }
}
