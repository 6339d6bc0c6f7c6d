/*
 * Shows a category picker over the current screen and hands the chosen category back through
 * callbacks. The incoming list is filtered twice. The first pass drops excludeId and anything
 * isDescendantOf matches. The second pass goes through the search state, and the result is
 * rendered in a LazyColumn. Selection can happen directly from a row, from the search field's
 * submit, or from the confirm button reading uiState.selected. Deleting a category is a two-step
 * flow: a row sets pendingDeleteCategoria, which opens a confirmation dialog, and confirming
 * clears that state and asks the view model to delete. Refresh events from the view model reload
 * the categories while the overlay is shown.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.window.Dialog
import org.koin.compose.viewmodel.koinViewModel

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Most behaviour is driven by the caller through callbacks and flags. The confirm button only
 * appears when showConfirmButtons is true, and the search field only when searchable is true.
 * excludeId hides one category, plus every category isDescendantOf links to it.
 */
@Composable
fun CategoriaSelectorOverlay(
    categorias: List<CategoriaProductoResponse>,
    onDismissRequest: () -> Unit,
    onSelected: (CategoriaProductoResponse) -> Unit,
    onRequestCrear: () -> Unit,
    onRequestAsignarPropiedades: (CategoriaProductoResponse) -> Unit,
    onRequestNuevaPropiedad: () -> Unit,
    excludeId: Int? = null,
    parentInfoFor: (CategoriaProductoResponse) -> String? = { null },
    isDisabled: (CategoriaProductoResponse) -> Boolean = { false },
    showDefaultCreateAction: Boolean = true,
    searchable: Boolean = false,
    viewModel: CategoriaViewModel = koinViewModel(),
    onRequestEditar: ((CategoriaProductoResponse) -> Unit)? = null,
    showConfirmButtons: Boolean = false,
    initialSelectedId: Int? = null,
) {
    // Keyed on Unit, so the collector starts once on entering composition and runs until the
    // overlay leaves it. Each refresh emission triggers a CargarCategorias reload.
    LaunchedEffect(Unit) {
        viewModel.dataRefreshEvent.collect {
            viewModel.onEvent(CategoriaUiEvent.CargarCategorias)
        }
    }

    // Scroll the list to the pre-selected item on first composition.
    val lazyListState = rememberLazyListState()
    // The index is computed against the same exclusion filter as selectableCategories, but not
    // against the search filter. For example, with ids [1, 2, 3], excludeId 2 (no descendants) and
    // initialSelectedId 3, the filtered list is [1, 3], so the list scrolls to position 1. Because
    // the effect is keyed on Unit, later changes to categorias do not rescroll. Whenever excludeId
    // is set, every category needs a non-null id because of the !! call.
    LaunchedEffect(Unit) {
        if (initialSelectedId != null) {
            val index = categorias.filter { cat ->
                excludeId == null || (cat.id != excludeId && !isDescendantOf(cat.id!!, excludeId, categorias))
            }.indexOfFirst { it.id == initialSelectedId }
            if (index >= 0) lazyListState.scrollToItem(index)
        }
    }

    // This is recomputed only when one of the keys changes identity. When excludeId is null, every
    // category passes the filter.
    val selectableCategories = remember(categorias, excludeId, isDisabled) {
        categorias.filter { cat ->
            excludeId == null || (cat.id != excludeId && !isDescendantOf(cat.id!!, excludeId, categorias))
        }
    }
    val uiState by viewModel.uiState.collectAsState()
    // Rows and keyboard navigation both index into filteredItems. Positions therefore refer to the
    // search results, not to categorias.
    val searchState = rememberSearchState(selectableCategories, uiState.selected)
    val filteredCategories = searchState.filteredItems
    val onSearchQueryChange: (String) -> Unit = searchState.onQueryChanged
    val canEditCategoria = rememberHasPermission(Permission.CRUD_CATEGORIA)
    // This is the keyboard-highlighted row within filteredCategories and starts at 0. It is not
    // reset when the query changes, but submit reads it with getOrNull, so an out-of-range index
    // selects nothing.
    var focusedIndex by remember { mutableStateOf(0) }
    val focusRequester = remember { FocusRequester() }
    // While this is non-null, the delete confirmation dialog is shown for that category. Rows set
    // it through onPendingDeleteChange.
    var pendingDeleteCategoria by remember { mutableStateOf<CategoriaProductoResponse?>(null) }
    val cs = MaterialTheme.colorScheme

    // This backs the confirm button and does nothing when nothing is selected. confirmEnabled
    // mirrors the same null check.
    fun selectCurrent() {
        uiState.selected?.let { onSelected(it) }
    }
    AppEditableListOverlay(
        title = "Categorías",
        hasElements = selectableCategories.isNotEmpty(),
        emptyMessage = "No hay categorías disponibles.",
        onDismissRequest = onDismissRequest,
        regressPainter = painterResource(R.drawable.abrir_selector_modelos),
        onAction = null,
        showConfirmButtons = showConfirmButtons,
        confirmEnabled = uiState.selected != null,
        onConfirm = ::selectCurrent,
        searchView = if (searchable) {
            {
                AppSearchField(
                    query = searchState.query,
                    onQueryChange = onSearchQueryChange,
                    placeholder = "Buscar categoria",
                    focusRequester = focusRequester,
                    onBackPress = {
                        onDismissRequest()
                    },
                    onNavigateDown = {
                        if (focusedIndex < filteredCategories.size - 1) focusedIndex++
                    },
                    onNavigateUp = {
                        if (focusedIndex > 0) {
                            focusedIndex--
                        } else {
                            // At the top row, pressing up moves focus back to the search field
                            // instead of letting the index go below zero.
                            focusRequester.requestFocus()
                        }
                    },
                    onSubmit = {
                        filteredCategories.getOrNull(focusedIndex)?.let { cat ->
                            if (!isDisabled(cat)) onSelected(cat)
                        }
                    }
                )
            }
        } else null,
        showFavorite = false,
        extraActions = {
            Box {
                var showMenu by remember { mutableStateOf(false) }
                AppIconButton(
                    onClick = { showMenu = true },
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = "Más acciones",
                )
                UnifiedDropdown(
                    expanded = showMenu,
                    onDismissRequest = { showMenu = false },
                    items = DropdownFactory.optionsFor(DropdownContext.CATEGORIA) {
                        // Creating a category only fires when showDefaultCreateAction is true.
                        // Assigning properties needs a selected category in uiState and is
                        // otherwise ignored. Unlisted actions do nothing.
                        when (it) {
                            DropdownAction.CREAR_CATEGORIA          -> if (showDefaultCreateAction) onRequestCrear()
                            DropdownAction.ASIGNAR_PROPIEDADES_A_CATEGORIA -> uiState.selected?.let { cat -> onRequestAsignarPropiedades(cat) }
                            DropdownAction.CREAR_PROPIEDAD          -> onRequestNuevaPropiedad()
                            else -> Unit
                        }
                    },
                )
            }
        },
        content = {
            LazyColumn(state = lazyListState) {
                // Categories without an id fall back to a positional string key. LazyColumn keys
                // must be unique, so non-null ids must not repeat.
                itemsIndexed(
                    items = filteredCategories,
                    key = { index, cat -> cat.id ?: "idx_$index" }
                ) { index, cat ->
                    CategoriaItem(
                        index = index,
                        cat = cat,
                        showDefaultCreateAction = showDefaultCreateAction,
                        isFocused = focusedIndex == index,
                        onFocused = { focusedIndex = index },
                        showConfirmButtons = showConfirmButtons,
                        viewModel = viewModel,
                        onSelected = onSelected,
                        onRequestEditar = onRequestEditar,
                        onRequestAsignarPropiedades = onRequestAsignarPropiedades,
                        uiState = uiState,
                        focusRequester = focusRequester,
                        canEditCategoria = canEditCategoria,
                        onPendingDeleteChange = { pendingDeleteCategoria = it }
                    )
                }
            }
        }
    )

    // Dismissing the dialog from outside clears the pending category, which removes the dialog on
    // the next recomposition.
    pendingDeleteCategoria?.let { cat ->
        Dialog(onDismissRequest = { pendingDeleteCategoria = null }) {
            categoriaDeleteDialogContent(cs, viewModel, cat) { pendingDeleteCategoria = it }
        }
    }
}

/**
 * The pending state is cleared before the delete call, so the dialog closes regardless of how
 * eliminarFisico proceeds. The id is passed exactly as stored on the category.
 */
private fun eliminarCategoria(
    viewModel: CategoriaViewModel,
    cat: CategoriaProductoResponse,
    onPendingDeleteChange: (CategoriaProductoResponse?) -> Unit,
) {
    onPendingDeleteChange(null)
    viewModel.eliminarFisico(cat.id)
}

/**
 * Renders the confirmation body: a title, a warning that the deletion is permanent, and a
 * right-aligned Cancel/Eliminar row. The dialog's lifetime is controlled only through
 * onPendingDeleteChange.
 */
@Composable
private fun categoriaDeleteDialogContent(
    cs: ColorScheme,
    viewModel: CategoriaViewModel,
    cat: CategoriaProductoResponse,
    onPendingDeleteChange: (CategoriaProductoResponse?) -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText("Eliminar categoría", style = AppTheme.typography.titleLarge, color = cs.onSurface)
        AppText(
            "¿Estás seguro de eliminar definitivamente esta categoría? Esta acción no se puede deshacer.",
            style = AppTheme.typography.bodyMedium, color = cs.onSurfaceVariant
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
        ) {
            // Cancel only clears the pending category; the view model is not touched.
            AppTextButton(onClick = { onPendingDeleteChange(null) }) { AppText("Cancelar") }
            // The destructive button closes the dialog and starts the deletion through
            // eliminarCategoria.
            AppButton(
                onClick = { eliminarCategoria(viewModel, cat, onPendingDeleteChange) },
                isDestructive = true
            ) { AppText("Eliminar") }
        }
    }
}
