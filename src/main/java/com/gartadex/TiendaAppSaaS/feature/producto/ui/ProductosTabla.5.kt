package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse

/** Galería de productos navegable con las flechas; Enter abre el producto enfocado. */
@Composable
fun ProductosGaleria(
    items: List<ProductoListadoUiResponse>,
    selectedId: Long?,
    mostrarCostos: Boolean,
    onItemClick: (ProductoListadoUiResponse) -> Unit,
    modifier: Modifier = Modifier,
) {
    val gridState = rememberLazyGridState()
    val scope = rememberCoroutineScope()
    // Keyed on items, so a new list resets the focus to -1, meaning no product is focused.
    val foco = remember(items) { mutableStateOf(-1) }

    LaunchedEffect(items) {
        // Skipped for an empty list, where there is no item 0 to scroll to.
        if (items.isNotEmpty()) gridState.scrollToItem(0)
    }

    val focoGrilla = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // Runs once. runCatching keeps a failed focus request from escaping the effect.
        runCatching { focoGrilla.requestFocus() }
    }

    Box(
        modifier = modifier
            .background(AppTheme.colorScheme.background)
            .onPreviewKeyEvent { evento ->
                if (evento.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Only KeyDown reaches here. Returning true consumes the key, so the arrows drive
                // the gallery's own index instead of the default focus traversal.
                when (evento.key) {
                    Key.DirectionRight -> {
                        // From -1 this targets 0, so the first Right press lands on the first
                        // item.
                        galeriaMover(items, scope, foco, gridState, galeriaFoco(foco) + 1)
                        true
                    }
                    Key.DirectionLeft -> {
                        // With no focus yet, Left, Up and Down all start at item 0 instead of
                        // stepping from -1.
                        galeriaMover(items, scope, foco, gridState, if (galeriaFoco(foco) < 0) 0 else galeriaFoco(foco) - 1)
                        true
                    }
                    Key.DirectionDown -> {
                        // A row step is the current column count. With 4 columns, focus 5 targets
                        // 9.
                        galeriaMover(items, scope, foco, gridState, if (galeriaFoco(foco) < 0) 0 else galeriaFoco(foco) + galeriaColumnas(gridState))
                        true
                    }
                    Key.DirectionUp -> {
                        galeriaMover(items, scope, foco, gridState, if (galeriaFoco(foco) < 0) 0 else galeriaFoco(foco) - galeriaColumnas(gridState))
                        true
                    }
                    Key.Enter, Key.NumPadEnter -> {
                        // Returns false when nothing valid is focused, so Enter passes on to other
                        // handlers.
                        val i = galeriaFoco(foco)
                        val id = items.getOrNull(i)
                        if (id != null) {
                            onItemClick(id)
                            true
                        } else false
                    }
                    else -> false
                }
            }
            .focusRequester(focoGrilla)
            .focusable(),
        contentAlignment = Alignment.TopStart,
    ) {
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = Dimens.productoGridMinCellWidth),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            productosGaleriaContent(items, selectedId, mostrarCostos, foco, onItemClick, focoGrilla)
        }
    }
}
