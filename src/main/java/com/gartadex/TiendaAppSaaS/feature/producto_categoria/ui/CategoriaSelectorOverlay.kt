/*
 * Shows a searchable, keyboard-navigable list of the categories of one department and reports the
 * chosen one through onSelect. The loaded items, the selected category, the loading, refreshing
 * and submitting flags and the permission check come from the view model. The search text, the
 * highlighted row, the category awaiting deletion and the permission-denied flag are kept locally
 * with remember. With showConfirmButtons a click only marks a row and the footer's accept button
 * confirms and closes; without it a click chooses at once. Create, edit, property assignment and
 * delete requests all pass through the puedeCrear check, and deletion also needs a confirmation
 * dialog.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.graphics.Color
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
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse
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
 * Entry point of the selector: departamentoId drives the load, selectedInicial seeds the view
 * model's selection, showConfirmButtons picks between click-to-choose and select-then-accept, and
 * editable adds the create button and the per-row options menu.
 */
@Composable
fun CategoriaSelectorOverlay(
    viewModel: CategoriaViewModel,
    departamentoId: Long,
    nombreDepartamento: String,
    selectedInicial: CategoriaProductoResponse?,
    showConfirmButtons: Boolean,
    onSelect: (CategoriaProductoResponse?) -> Unit,
    onDismissRequest: () -> Unit,
    onRequestCrear: () -> Unit,
    onRequestEditar: (CategoriaProductoResponse) -> Unit,
    onRequestAsignarPropiedades: (CategoriaProductoResponse) -> Unit,
    title: String = "Categoría",
    editable: Boolean = false,
    onRequestProductos: (CategoriaProductoResponse) -> Unit = {}
) {
    val cs = AppTheme.colorScheme
    // collectAsState recomposes on every uiState emission, so the items, the selection and the
    // flags read below always match the latest view model state.
    val state by viewModel.uiState.collectAsState()
    // Aquí guardamos el texto que el usuario escribe en el buscador para filtrar las tarjetas.
    var query by remember { mutableStateOf("") }
    // Set only by conPermiso when an action is blocked; it drives PermisoDenegadoDialog at the
    // end, and only that dialog's dismiss clears it.
    var permisoDenegado by remember { mutableStateOf(false) }
    // Categoría pendiente de confirmar su eliminación.
    var aEliminar by remember { mutableStateOf<CategoriaProductoResponse?>(null) }

    // Keyed on selectedInicial, so the view model selection is reset when the caller passes a
    // different initial category, not on every recomposition.
    LaunchedEffect(selectedInicial) { viewModel.select(selectedInicial) }
    // Keyed on departamentoId, so opening the selector for another department starts a new load;
    // state.departamentoId then tells which department the loaded items belong to, and items from
    // another one are hidden.
    LaunchedEffect(departamentoId) { viewModel.loadCategorias(departamentoId) }

    // Solo se muestran las categorías cargadas para este departamento.
    val items = if (state.departamentoId == departamentoId) state.items else emptyList()

    // Qué categorías mostrar según lo que escribió el usuario en el buscador.
    val filtered = remember(items, query) {
        // Trimming and lowercasing make the match ignore case and outer spaces, e.g. a query of "
        // LÁC" becomes "lác" and matches "Lácteos".
        val q = query.trim().lowercase()
        // A blank query keeps the list as is; otherwise a name matches when it contains the text
        // anywhere, not only at its start.
        if (q.isEmpty()) items else items.filter { it.nombre.lowercase().contains(q) }
    }

    // Acción central para elegir una categoría.
    val elegir: (CategoriaProductoResponse) -> Unit = { cat ->
        viewModel.select(cat)
        onSelect(cat)
        if (showConfirmButtons) onDismissRequest()
    }

    // Este estado sirve para saber qué tarjeta de la lista tiene "el resaltado";
    // arranca en la categoría seleccionada (o en la primera) cada vez que cambia el filtro.
    var focusedIndex by remember(filtered) {
        // Recomputed each time filtered changes. indexOfFirst gives -1 when the selection is not
        // among the rows, and coerceAtLeast(0) turns that into the first row, e.g. selected id 7
        // at position 2 gives 2 and no selection gives 0. An empty list also gives 0, which is why
        // readers use getOrNull.
        mutableStateOf(
            filtered.indexOfFirst {
                // Reading state.selected into a local lets the null check and the id read below
                // use the same value.
                val selected = state.selected
                selected != null && it.id == selected.id
            }.coerceAtLeast(0)
        )
    }

    // Cada vez que cambia el resaltado, la lista se desplaza para que esa tarjeta quede siempre a la vista.
    val listState = rememberLazyListState()
    // Keyed on both values, so a new filter also scrolls even when the index stays the same; the
    // empty check skips scrolling when there are no rows.
    LaunchedEffect(focusedIndex, filtered) {
        if (filtered.isNotEmpty()) listState.mostrarItem(focusedIndex)
    }

    // Foco del buscador, que maneja las flechas y el Enter.
    val focusRequester = remember { FocusRequester() }

    // Al abrir el diálogo ya tenemos el cursor listo en el buscador, así el usuario puede
    // navegar con las flechas sin tener que hacer clic primero.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }

    // Ejecuta la acción solo si hay permiso; si no, muestra el aviso de permiso denegado.
    val conPermiso: (Boolean, () -> Unit) -> Unit = { puedeEntrar, onAccion ->
        if (puedeEntrar) {
            onAccion()
        } else {
            // Only raises the flag; the dialog at the end of the composable reads it, and the
            // blocked action is not run.
            permisoDenegado = true
        }
    }

    // Aquí se pinta todo: el título, el buscador, la lista de categorías y los botones de acción.
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // The subtitle is passed only when the department name is not blank, so an empty name
        // shows no subtitle.
        CategoriaDialogHeader(
            title = title,
            subtitulo = nombreDepartamento.takeIf { it.isNotBlank() },
            onCerrar = onDismissRequest
        )
        // In confirm mode, typing clears the view model selection, so accept stays disabled until
        // a row of the new results is picked.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.dialogContentPadding, vertical = Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // Buscador que ocupa el ancho restante de la fila.
            AppTextField(
                value = query,
                onValueChange = {
                    query = it
                    if (showConfirmButtons) viewModel.select(null)
                },
                placeholder = "Buscar por nombre de categoría…",
                leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusRequester)
                    // Captura las flechas ↑/↓ y Enter directamente en el buscador.
                    .onPreviewKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                        // Returning true consumes the key so the text field does not move its
                        // cursor; any other key returns false and reaches the field as normal
                        // typing.
                        when (event.key) {
                            Key.DirectionDown -> {
                                if (filtered.isNotEmpty()) {
                                    // Clamped to the last row, e.g. with 3 rows index 2 stays 2;
                                    // the emptiness guard avoids clamping to lastIndex -1.
                                    focusedIndex = (focusedIndex + 1).coerceAtMost(filtered.lastIndex)
                                }
                                true
                            }
                            Key.DirectionUp -> {
                                // Clamped at 0, so Up on the first row or on an empty list keeps
                                // index 0.
                                focusedIndex = (focusedIndex - 1).coerceAtLeast(0)
                                true
                            }
                            Key.Enter, Key.NumPadEnter -> {
                                // getOrNull makes Enter do nothing when there are no rows;
                                // otherwise the highlighted row goes through elegir, which selects
                                // it, reports it and, in confirm mode, also closes the dialog
                                // without the accept button.
                                filtered.getOrNull(focusedIndex)?.let(elegir)
                                true
                            }
                            else -> false
                        }
                    }
            )

            // Shown only when editable; the click still goes through the puedeCrear check before
            // onRequestCrear runs.
            if (editable) {
                AppSelectorBotonNuevo(
                    descripcion = "Crear categoría",
                    onClick = { conPermiso(viewModel.puedeCrear, onRequestCrear) }
                )
            }

            // El botón de productos sigue a la categoría resaltada en la lista (no a la confirmada).
            val resaltada = filtered.getOrNull(focusedIndex)
            // e.g. a highlighted "Lácteos" gives "Productos asociados a «Lácteos»"; with no rows
            // the prompt text is used instead.
            val textoBoton = resaltada?.let { "Productos asociados a «${it.nombre}»" }
                ?: "Marca una categoría para ver sus productos"
            // Disabled while loading or with nothing highlighted; the null check in onClick
            // matches that enabled rule.
            AppSelectorBotonProductos(
                descripcion = textoBoton,
                onClick = {
                    resaltada?.let { onRequestProductos(it) }
                },
                enabled = resaltada != null && !state.isLoading
            )
        }

        AppSelectorIndicacion(texto = "seleccione una categoria")

        // Barra de progreso fina mientras se actualiza.
        if (state.isRefreshing) {
            // A thin bar shows a refresh over rows already shown; when not refreshing, a spacer
            // reserves the top gap instead.
            AppLinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Dimens.spaceSmall)
            )
        } else {
            Spacer(Modifier.height(Dimens.spaceSmall))
        }

        // weight(1f) gives the list area all the height left between the search row and the
        // footer.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Branch order matters: loading hides everything else; the error view appears only
            // when there are no items, so a failed reload keeps old rows visible; then the empty
            // text, and only otherwise the list.
            when {
                state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    AppCircularProgressIndicator(modifier = Modifier.size(28.dp))
                }
                // The !! is covered by the null check in the same condition; retry reloads the
                // same department.
                state.errorCarga != null && items.isEmpty() -> ErrorSeccionView(
                    message = state.errorCarga!!,
                    onRetry = { viewModel.loadCategorias(departamentoId) },
                    false,
                    modifier = Modifier.padding(Dimens.dialogContentPadding)
                )
                // A blank query means the department has no categories; otherwise the message
                // repeats the query as typed.
                filtered.isEmpty() -> AppText(
                    text = if (query.isBlank()) {
                        "No hay categorías registradas, registra uno pulsando el boton de +."
                    } else {
                        "No se encontraron resultados para \"$query\"."
                    },
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(Dimens.dialogContentPadding),
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // Rows are keyed by cat.id so each keeps its identity and local state, such as
                    // an open menu, while the filter changes; LazyColumn throws on duplicate keys,
                    // so ids must be unique within the list.
                    itemsIndexed(filtered, key = { _, cat -> cat.id }) { index, cat ->
                        val resaltado = index == focusedIndex
                        // Acciones de edición solo cuando el selector es editable.
                        val accionesEdicion = editable
                        // A click moves the highlight to this row and gives focus back to the
                        // search field so arrows and Enter keep working; row actions are disabled
                        // while state.isSubmitting is true.
                        CategoriaListItem(
                            item = cat,
                            focused = resaltado,
                            selected = state.selected?.id == cat.id,
                            editable = accionesEdicion,
                            enabled = !state.isSubmitting,
                            onClick = {
                                focusedIndex = index
                                runCatching { focusRequester.requestFocus() }
                                if (showConfirmButtons) {
                                    // Confirm mode only marks the selection; the footer's accept
                                    // button then calls elegir.
                                    viewModel.select(cat)
                                } else {
                                    // Without confirm buttons the click chooses at once and the
                                    // dialog stays open.
                                    elegir(cat)
                                }
                            },
                            onEdit = { conPermiso(viewModel.puedeCrear) { onRequestEditar(cat) } },
                            onAsignarPropiedades = { conPermiso(viewModel.puedeCrear) { onRequestAsignarPropiedades(cat) } },
                            onDeleteFisico = { conPermiso(viewModel.puedeCrear) { aEliminar = cat } }
                        )
                    }
                }
            }
        }

        // Cancel clears the selection before dismissing; accept runs elegir on the current
        // selection and is enabled only when one exists.
        AppSelectorPie(
            showConfirmButtons,
            onCancelar = {
                viewModel.select(null)
                onDismissRequest()
            },
            onAceptar = { state.selected?.let(elegir) },
            aceptarHabilitado = state.selected != null
        )
    }

    // Diálogo de confirmación antes de borrar de verdad una categoría.
    aEliminar?.let { cat ->
        AppDialog(onDismissRequest = { aEliminar = null }, maxWidth = 400.dp) {
            // Shown while aEliminar holds a category; dismissing or Cancel just clears it and
            // nothing is deleted.
            Column(
                modifier = Modifier.padding(Dimens.spaceLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
            ) {
                // The category's name goes into the question so the user sees which record will be
                // removed.
                AppText("¿Eliminar «${cat.nombre}»?", style = AppTheme.typography.titleMedium)
                AppText(
                    "Esta accion borra el registro de forma permanente y no se puede deshacer.",
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant
                )
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppButton(
                        onClick = { aEliminar = null },
                        modifier = Modifier.weight(1f),
                        tertiary = true
                    ) { AppText("Cancelar") }
                    // The id is read, aEliminar is cleared to close the dialog, and only then
                    // eliminarFisico runs with that id.
                    AppButton(
                        onClick = {
                            val id = cat.id
                            aEliminar = null
                            viewModel.eliminarFisico(id)
                        },
                        modifier = Modifier.weight(1f),
                        destructive = true
                    ) { AppText("Eliminar permanentemente") }
                }
            }
        }
    }

    // Aviso "Permiso denegado" cuando se intenta crear/editar sin permiso.
    PermisoDenegadoDialog(
        visible = permisoDenegado,
        onDismiss = { permisoDenegado = false }
    )
}

// Header of the category selector: category icon, title, optional subtitle and close action.
@Composable
fun CategoriaDialogHeader(
    title: String,
    subtitulo: String? = null,
    onCerrar: (() -> Unit)? = null
) {
    // Forwards the category icon, title, optional subtitle and close callback to the shared
    // selector header in that order.
    AppSelectorEncabezado(
        AppIcons.category,
        title,
        subtitulo,
        onCerrar
    )
}

// Draws a single category row with its selection mark and, when editable, its options menu.
@Composable
internal fun CategoriaListItem(
    item: CategoriaProductoResponse,
    selected: Boolean,
    focused: Boolean,
    editable: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onAsignarPropiedades: () -> Unit,
    onDeleteFisico: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // Blank names display as "(Sin nombre)", and this fallback is also passed to the leading icon.
    val nombre = item.nombre.ifBlank { "(Sin nombre)" }

    // Open state of this row's options menu; each row has its own, and the id key keeps it with
    // its category.
    var menu by remember { mutableStateOf(false) }

    // The clickable comes before the padding, so the padded area also reacts to clicks;
    // filaSelector gets both the focused and the selected flags.
    Row(
        Modifier
            .fillMaxWidth()
            .filaSelector(focused, selected)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Receives the fallback name, so a row without a name and without an icon shows "(" as its
        // initial.
        CategoriaLeadingIcon(
            icono = item.icono,
            nombre = nombre
        )

        AppText(
            text = nombre,
            modifier = Modifier.weight(1f),
            color = cs.onSurface,
            style = AppTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // The check mark follows the view model selection, not the keyboard highlight, so both
        // marks can sit on different rows.
        if (selected) {
            AppIcon(
                imageVector = AppIcons.checkCircle,
                contentDescription = "Elegida",
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.primary
            )
        }

        // The options button is disabled while enabled is false, so the menu cannot be opened
        // during a submission; each option closes the menu before calling its callback.
        if (editable) {
            Box {
                AppTooltip("Opciones") {
                    IconButton(onClick = { menu = true }, enabled = enabled) {
                        AppIcon(
                            imageVector = AppIcons.moreVert,
                            contentDescription = "Opciones",
                            modifier = Modifier.size(Dimens.smallIconSize)
                        )
                    }
                }
                AppDropdownMenu(
                    expanded = menu,
                    onDismiss = { menu = false },
                    options = listOf(
                        AppMenuOption("Editar", { menu = false; onEdit() }, icon = AppIcons.edit),
                        AppMenuOption(
                            "Asignar propiedades",
                            { menu = false; onAsignarPropiedades() },
                            icon = AppIcons.tune
                        ),
                        AppMenuOption(
                            label = "Eliminar",
                            onClick = { menu = false; onDeleteFisico() },
                            icon = AppIcons.deleteForever
                        )
                    )
                )
            }
        }
    }
}

/**
 * Draws a 36dp rounded tile on the secondary container color with the catalogue icon found for
 * icono, or with the name's first character in upper case when the lookup returns null.
 */
@Composable
fun CategoriaLeadingIcon(
  icono: String?,
  nombre: String,
  modifier: Modifier = Modifier,
) {
  val cs = AppTheme.colorScheme
  Box(
    modifier = modifier
      .size(36.dp)
      .clip(AppTheme.shapes.large)
      .background(cs.secondaryContainer),
    contentAlignment = Alignment.Center,
  ) {
    // Shadows the icono parameter with the looked-up vector, which is null when the catalogue has
    // no match.
    val icono = IconosCatalogo.obtener(icono)
    if (icono != null) {
      AppIcon(
        imageVector = icono,
        contentDescription = null,
        tint = cs.onSecondaryContainer,
        modifier = Modifier.size(20.dp),
      )
    } else {
      // No catalogue icon: show the name's initial instead
      AppText(
        text = nombre.take(1).uppercase(),
        color = cs.onSecondaryContainer,
        style = AppTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
      )
    }
  }
}

/**
 * Previews the same category twice: once plain and once both selected and focused, with the
 * options menu shown in both.
 */
@Preview(name = "Fila de categoría", widthDp = 460)
@Composable
private fun CategoriaListItemPreview() {
  TiendaAppSaaSTheme {
    Column {
      CategoriaListItem(
        item = CategoriaProductoResponse(id = 1, nombre = "Lácteos"),
        selected = false,
        focused = false,
        editable = true,
        enabled = true,
        onClick = {}, onEdit = {}, onAsignarPropiedades = {}, onDeleteFisico = {},
      )
      CategoriaListItem(
        item = CategoriaProductoResponse(id = 1, nombre = "Lácteos"),
        selected = true,
        focused = true,
        editable = true,
        enabled = true,
        onClick = {}, onEdit = {}, onAsignarPropiedades = {}, onDeleteFisico = {},
      )
    }
  }
}

// Overflow menu of a category row: every entry closes the menu before running its action.
@Composable
private fun CategoriaMenu(
    cs: ColorScheme,
    enabled: Boolean,
    onEdit: () -> Unit,
    onAsignarPropiedades: () -> Unit,
    onDeleteFisico: () -> Unit,
) {
    // The MutableState is held directly; reading value on the next line subscribes this
    // composable, so opening or closing recomposes the menu.
    val menuState = remember { mutableStateOf(false) }
    val menuExpanded = menuState.value

    Box {
        // The button only opens the menu and is disabled when enabled is false.
        AppIconButton(
            onClick = remember { { menuState.value = true } },
            enabled = enabled,
        ) {
            AppIcon(AppIcons.moreVert, "Opciones", tint = cs.onSurfaceVariant)
        }

        // Tapping outside the menu only closes it, without running any action.
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuState.value = false },
        ) {
            AppDropdownMenuItem(
                label = "Editar",
                onClick = remember {
                    {
                        menuState.value = false
                        onEdit()
                    }
                },
            )

            AppDropdownMenuItem(
                label = "Asignar propiedades",
                onClick = remember {
                    {
                        menuState.value = false
                        onAsignarPropiedades()
                    }
                },
            )

            AppDropdownMenuItem(
                label = "Borrar",
                onClick = remember {
                    {
                        menuState.value = false
                        onDeleteFisico()
                    }
                },
            )
        }
    }
}

// Entrada de texto del menú de opciones de una categoría.
@Composable
private fun AppDropdownMenuItem(label: String, onClick: () -> Unit) {
    // Shows only the label text; unlike the options in CategoriaListItem, these entries carry no
    // icon.
    DropdownMenuItem(text = { AppText(label) }, onClick = onClick)
}
