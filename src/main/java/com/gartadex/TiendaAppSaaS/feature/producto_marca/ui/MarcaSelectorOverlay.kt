/*
 * Shows a searchable list of brands from MarcaViewModel that can be driven by keyboard or pointer,
 * where the user picks one brand and, when editable, can also create, edit, deactivate or delete
 * brands. MarcaSelectorOverlay loads the list when it enters composition and filters it locally by
 * the search text. It keeps its own keyboard focus index apart from the view model's selection.
 * Every successful pick goes through one closure that calls onSelect and then onDismissRequest.
 * With showConfirmButtons, a clicked row only becomes the pending selection until the footer's
 * accept button confirms it. Row actions are gated by the view model's permission flags, and
 * destructive ones wait for a confirmation dialog.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorEncabezado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorBotonNuevo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorBotonProductos
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorPie
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.PermisoDenegadoDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

/**
 * Panel selector de marcas.
 *
 * Cuando [editable] = true aparecen el botón para agregar (fila superior) y
 * Editar/Desactivar/Eliminar (menú por fila).
 *
 * [title] es el texto del encabezado del panel.
 */
@Composable
fun MarcaSelectorOverlay(
    viewModel: MarcaViewModel,
    selectedInicial: MarcaComboResponse?,
    showConfirmButtons: Boolean,
    onSelect: (MarcaComboResponse) -> Unit,
    onDismissRequest: () -> Unit,
    onRequestCrear: () -> Unit,
    onRequestEditar: (MarcaComboResponse) -> Unit,
    title: String? = "Marca",
    editable: Boolean = false,
    /**
     * Acción del botón "Productos": recibe la marca enfocada con el teclado.
     * El botón sólo se habilita si hay una marca enfocada y no se está cargando.
     */
    onRequestProductos: ((MarcaComboResponse) -> Unit)? = {},
) {
    val colors = AppTheme.colorScheme
    // The body reads items, selected, isLoading, isRefreshing and errorCarga from this state, so
    // any change to them recomposes the panel.
    val uiState by viewModel.uiState.collectAsState()
    // The search text lives only in this composable, not in the view model, so it starts empty
    // each time the panel enters composition.
    var query by remember { mutableStateOf("") }
    var permisoDenegado by remember { mutableStateOf(false) }
    // Pairs the pending destructive action with its target brand; null means no confirmation
    // dialog is shown.
    var confirmar by remember { mutableStateOf<Pair<ConfirmacionMarca, MarcaComboResponse>?>(null) }

    // Keyed on selectedInicial, so the view model's selection is reset whenever the caller passes
    // a different initial brand, not just on first show.
    LaunchedEffect(selectedInicial) { viewModel.select(selectedInicial) }
    // Runs once per entry into composition, so each opening of the panel asks the view model to
    // load again.
    LaunchedEffect(Unit) { viewModel.load() }

    // Recomputed only when the item list or the query changes, so recompositions caused by focus
    // or dialog state don't re-filter.
    val filtered = remember(uiState.items, query) {
        // The match is case-insensitive and ignores surrounding spaces: query "  Sol " becomes
        // "sol" and matches a brand named "Girasol".
        val q = query.trim().lowercase()
        if (q.isEmpty()) uiState.items else uiState.items.filter { it.nombre.lowercase().contains(q) }
    }

    // Because the state is remembered with filtered as its key, it resets every time the filtered
    // list changes. It starts on the selected brand's position, or 0 when that brand isn't in the
    // list (indexOfFirst gives -1). The selection is read only at that moment, so selecting
    // another brand alone does not move the focus.
    var focusedIndex by remember(filtered) { mutableStateOf(filtered.indexOfFirst { it.id == uiState.selected?.id }.coerceAtLeast(0)) }
    val lista = rememberLazyListState()
    // Aplica el ítem elegido y cierra el panel. Único punto de cierre por éxito.
    val elegir: (MarcaComboResponse) -> Unit = { m ->
        onSelect(m)
        // Con botones de confirmación se limpia la selección intermedia antes de cerrar.
        if (showConfirmButtons) viewModel.select(null)
        onDismissRequest()
    }
    // Mantiene visible el ítem enfocado al moverse con el teclado.
    LaunchedEffect(focusedIndex, filtered) { if (filtered.isNotEmpty()) lista.mostrarItem(focusedIndex) }
    // This is the one focus target, the search field. Row clicks call requestFocus on it again so
    // that arrow keys and Enter keep working after a mouse click.
    val focusRequester = remember { FocusRequester() }
    // Toma el foco al abrir el panel para que las flechas y Enter funcionen.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }

    // Runs the action only when the given permission flag is true; otherwise it raises the
    // permission-denied dialog and the action is dropped.
    fun requestConPermiso(permitido: Boolean, accion: () -> Unit) {
        if (permitido) accion() else permisoDenegado = true
    }

    Column(Modifier.fillMaxSize()) {
        // The header's close button calls onDismissRequest directly. Unlike the footer's cancel,
        // it does not clear the view model's selection.
        AppSelectorEncabezado(icono = AppIcons.label, titulo = title ?: "Marca", onCerrar = onDismissRequest)

        // Búsqueda + botones en línea. El campo crece (weight 1) y los botones quedan a la derecha.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With confirm buttons, every keystroke clears the pending selection, because the
            // selected brand may no longer be in the new filtered list.
            AppTextField(
                value = query,
                onValueChange = { query = it; if (showConfirmButtons) viewModel.select(null) },
                placeholder = "Buscar por nombre de marca…",
                leadingIcon = { AppIcon(AppIcons.search, null) },
                modifier = Modifier.weight(1f).focusRequester(focusRequester).onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // Returning true consumes the arrow and Enter keys so the text field doesn't
                    // also move its cursor. Any other key returns false and reaches the field as
                    // typing.
                    when (event.key) {
                        Key.DirectionDown -> {
                            // The nonempty check matters because lastIndex is -1 on an empty list.
                            // Without it, the clamp would set focusedIndex to -1. With 3 items,
                            // pressing Down at index 2 stays at 2.
                            if (filtered.isNotEmpty()) focusedIndex = (focusedIndex + 1).coerceAtMost(filtered.lastIndex)
                            true
                        }
                        Key.DirectionUp -> {
                            // Clamped at 0, so pressing Up on the first row, or on an empty list,
                            // leaves the index at 0.
                            focusedIndex = (focusedIndex - 1).coerceAtLeast(0)
                            true
                        }
                        // Enter commits the focused brand through elegir, which closes the panel
                        // even in confirm-button mode. On an empty list getOrNull returns null and
                        // nothing happens, but the key is still consumed.
                        Key.Enter, Key.NumPadEnter -> { filtered.getOrNull(focusedIndex)?.let(elegir); true }
                        else -> false
                    }
                },
            )
            // The add button exists only in editable mode, and clicking it still needs
            // viewModel.puedeCrear.
            if (editable) {
                AppSelectorBotonNuevo(
                    descripcion = "Agregar marca",
                    onClick = { requestConPermiso(viewModel.puedeCrear, onRequestCrear) },
                )
            }
            // Botón "Productos" para la marca enfocada.
            val marcaFoco = filtered.getOrNull(focusedIndex)
            // The button is enabled only while a brand is focused and no load is running. Because
            // onRequestProductos is nullable, a null callback makes the click do nothing.
            AppSelectorBotonProductos(
                descripcion = marcaFoco?.let { m -> "Productos asociados a «${m.nombre}»" }
                    ?: "Marca una marca para ver sus productos",
                onClick = { marcaFoco?.let { m -> onRequestProductos?.invoke(m) } },
                enabled = marcaFoco != null && !uiState.isLoading,
            )
        }

        // A refresh keeps the current list on screen and only adds the thin bar. The full-body
        // spinner is reserved for isLoading.
        if (uiState.isRefreshing) {
            AppLinearProgressIndicator(
                modifier = Modifier.fillMaxWidth().padding(top = Dimens.spaceSmall),
            )
        } else {
            Spacer(Modifier.height(Dimens.spaceSmall))
        }

        // Cuerpo.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // Branch order decides what shows: loading beats everything, so even a filtered list
            // is hidden while isLoading is true.
            when {
                uiState.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    AppCircularProgressIndicator(modifier = Modifier.size(28.dp))
                }
                // The error view appears only when there are no items. A failed refresh over an
                // existing list leaves the list visible. Its retry calls viewModel.load again.
                uiState.errorCarga != null && uiState.items.isEmpty() -> ErrorSeccionView(
                    uiState.errorCarga!!,
                    viewModel::load,
                    false,
                    Modifier.padding(Dimens.dialogContentPadding),
                )
                // Two empty states: a blank query means the catalogue itself is empty, otherwise
                // the search matched nothing.
                filtered.isEmpty() -> AppText(
                    text = if (query.isBlank()) "No hay marcas registradas." else "No se encontraron resultados para “$query”.",
                    modifier = Modifier.align(Alignment.Center).padding(Dimens.dialogContentPadding),
                    color = colors.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.bodyMedium,
                )
                else -> LazyColumn(
                    state = lista,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Rows are keyed by brand id, which Compose requires to be unique within the
                    // list. Clicking a row moves the keyboard focus to it. With confirm buttons
                    // the click only sets the pending selection; otherwise it commits and closes.
                    // Edit and deactivate both check puedeEditar, while delete checks
                    // puedeEliminar.
                    itemsIndexed(filtered, key = { _, m -> m.id }) { index, m ->
                        MarcaListItem(
                            item = m,
                            selected = m.id == uiState.selected?.id,
                            focused = index == focusedIndex,
                            editable = editable,
                            enabled = !uiState.isRefreshing,
                            onClick = {
                                focusedIndex = index
                                if (showConfirmButtons) viewModel.select(m) else elegir(m)
                                focusRequester.requestFocus()
                            },
                            onEdit = { requestConPermiso(viewModel.puedeEditar) { onRequestEditar(m) } },
                            onDesactivate = { requestConPermiso(viewModel.puedeEditar) { confirmar = ConfirmacionMarca.DESACTIVAR to m } },
                            onDeleteFisico = { requestConPermiso(viewModel.puedeEliminar) { confirmar = ConfirmacionMarca.ELIMINAR to m } },
                        )
                    }
                }
            }
        }

        // Pie de acción.
        AppSelectorPie(
            conConfirmar = showConfirmButtons,
            onCancelar = {
                viewModel.select(null)
                onDismissRequest()
            },
            onAceptar = { uiState.selected?.let(elegir) },
            aceptarHabilitado = uiState.selected != null,
        )
    }

    // Destructures the pending pair, so the dialog's text and its action both follow the stored
    // ConfirmacionMarca value.
    confirmar?.let { (accion, marca) ->
        val eliminar = accion == ConfirmacionMarca.ELIMINAR
        // Dismissing outside the dialog only clears the pending pair, with no call to the view
        // model.
        AppDialog(onDismissRequest = { confirmar = null }, maxWidth = 400.dp) {
            Column(Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                AppText(if (eliminar) "Eliminar marca" else "Desactivar marca", color = colors.onSurface, style = AppTheme.typography.titleLarge)
                AppText(
                    text = if (eliminar) "¿Estás seguro de eliminar definitivamente esta marca? Esta acción no se puede deshacer."
                    else "¿Estás seguro de desactivar esta marca?, despues lo podras volver a reactivar",
                    color = colors.onSurfaceVariant,
                    style = AppTheme.typography.bodyMedium,
                )
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End), verticalAlignment = Alignment.Top) {
                    // The pending pair is cleared before the view model call, so the dialog closes
                    // whatever that call does. ELIMINAR calls eliminarFisico; any other value
                    // calls eliminar.
                    AppTextButton(onClick = { confirmar = null }) { AppText("Cancelar") }
                    AppButton(
                        onClick = {
                            confirmar = null
                            if (eliminar) viewModel.eliminarFisico(marca.id) else viewModel.eliminar(marca.id)
                        },
                        destructive = true,
                    ) { AppText(if (eliminar) "Eliminar" else "Desactivar") }
                }
            }
        }
    }

    // Stays composed at all times; requestConPermiso toggles its visibility through
    // permisoDenegado.
    PermisoDenegadoDialog(visible = permisoDenegado, onDismiss = { permisoDenegado = false })
}

/** Fila de marca. */
@Composable
private fun MarcaListItem(
    item: MarcaComboResponse,
    selected: Boolean,
    focused: Boolean,
    editable: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onDesactivate: () -> Unit,
    onDeleteFisico: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    // The fallback name is used for the row text, the avatar's description and its initial alike.
    val nombre = item.nombre.ifBlank { "(Sin nombre)" }
    // Each row owns its menu-open flag. It is remembered inside the keyed item, so it stays with
    // the brand rather than with a list position.
    var menu by remember { mutableStateOf(false) }
    // clickable comes before padding, so the whole row, padding included, reacts to clicks.
    // filaSelector receives the focus and selection flags that drive the row's highlight.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .filaSelector(enfocada = focused, elegida = selected)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar is fixed at 40dp so rows keep a steady height whether or not an image loads.
        MarcaImagenCirculo(url = item.urlImagen, nombre = nombre, modifier = Modifier.size(40.dp))
        AppText(
            text = nombre,
            modifier = Modifier.weight(1f),
            color = colors.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = AppTheme.typography.bodyLarge,
        )
        // The check icon marks the view model's selected brand. Keyboard focus is shown only
        // through filaSelector.
        if (selected) AppIcon(AppIcons.checkCircle, "Elegida", Modifier.size(Dimens.smallIconSize), colors.primary)
        // The options button follows the enabled flag, which the panel turns off during a refresh,
        // so no menu can be opened while the list is reloading.
        if (editable) {
            Box {
                AppTooltip(text = "Opciones") {
                    AppIconButton(onClick = { menu = true }, enabled = enabled) {
                        AppIcon(AppIcons.moreVert, "Opciones", tint = colors.onSurfaceVariant)
                    }
                }
                // Each option closes the menu before calling its callback. The callback may then
                // open another dialog without the menu staying open behind it.
                AppDropdownMenu(
                    expanded = menu,
                    onDismiss = { menu = false },
                    options = listOf(
                        AppMenuOption("Editar", { menu = false; onEdit() }, icon = AppIcons.edit),
                        AppMenuOption("Desactivar", { menu = false; onDesactivate() }, icon = AppIcons.block),
                        AppMenuOption("Eliminar", { menu = false; onDeleteFisico() }, icon = AppIcons.deleteForever),
                    ),
                )
            }
        }
    }
}

/** Imagen circular con la inicial del nombre como respaldo. */
@Composable
fun MarcaImagenCirculo(url: String?, nombre: String, modifier: Modifier = Modifier) {
    val colors = AppTheme.colorScheme
    // Clipping before background makes the fill itself circular, so the fallback initial sits on a
    // round chip of the same size.
    AppImagenRemota(
        url = url,
        contentDescription = nombre,
        modifier = modifier.clip(CircleShape).background(colors.secondaryContainer),
        variante = VarianteImagen.THUMB,
    ) {
        // This content is the fallback for when no image is shown; a name such as "acme" shows
        // "A".
        AppText(
            text = nombre.take(1).uppercase(),
            color = colors.onSecondaryContainer,
            fontWeight = FontWeight.Bold,
            style = AppTheme.typography.titleMedium,
        )
    }
}

// ────────────────────────────── Previews ───────────────────────────────

@Preview(name = "Fila de marca", widthDp = 460)
@Composable
private fun MarcaListItemPreview() = TiendaAppSaaSTheme {
}
