package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import kotlinx.coroutines.launch

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

// Search panel of products for the transfer form: it keeps the focus and the list position,
// handles the keyboard and shows the states of the product list.
@Composable
private fun BuscadorProductosPanel(
    state: TransferenciasUiState,
    callbacks: TransferenciaFormCallbacks
) {
    val cs = AppTheme.colorScheme
    val form = state.form
    val filtrados = form.productosFiltrados
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // The highlight is keyed on the filtered list, so every new search result resets it to -1 (no
    // row highlighted) and an old index never points into a different list.
    var foco by remember(filtrados) { mutableStateOf(-1) }
    val focoBusqueda = remember { FocusRequester() }
    // This runs once, when the panel enters composition. requestFocus throws if the requester is
    // not yet attached to a node; the failure is swallowed so the panel still opens.
    LaunchedEffect(Unit) { runCatching { focoBusqueda.requestFocus() } }

    // Moves the highlighted row and scrolls it into view
    fun mover(destino: Int) {
        if (filtrados.isEmpty()) return
        // The target is clamped to the list; with 5 items, Down on row 4 stays on 4 and Up on row
        // 0 stays on 0.
        val idx = destino.coerceIn(0, filtrados.lastIndex)
        foco = idx
        scope.launch {
            val vis = listState.layoutInfo.visibleItemsInfo
            when {
                // A target at or above the first visible row jumps straight there, and one at or
                // below the last visible row scrolls smoothly. A target between them does not
                // scroll. With nothing laid out, both bounds fall back to 0.
                idx <= (vis.firstOrNull()?.index ?: 0) -> listState.scrollToItem(idx)
                idx >= (vis.lastOrNull()?.index ?: 0) -> listState.animateScrollToItem(idx)
            }
        }
    }

    val onKey: (KeyEvent) -> Boolean = { ev: KeyEvent ->
        if (ev.type != KeyEventType.KeyDown) false else when (ev.key) {
            Key.DirectionDown -> { mover(foco + 1); true }
            // The first Up with no highlight selects row 0.
            Key.DirectionUp -> { mover(if (foco < 0) 0 else foco - 1); true }
            Key.Enter, Key.NumPadEnter -> {
                // With no row highlighted this returns false, so Enter passes on to the other
                // handlers.
                val item = filtrados.getOrNull(foco)
                if (item != null) { callbacks.onElegirProducto(item); true } else false
            }
            else -> false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent(onKey)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceSmall, top = Dimens.spaceLarge, bottom = Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    "Buscar producto",
                    style = AppTheme.typography.titleSmall,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
                AppText(
                    "Productos con existencia en la bodega origen",
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            AppTooltip("Cerrar buscador (Esc)") {
                IconButton(
                    onClick = { callbacks.onToggleBuscador(false) },
                    modifier = Modifier
                        .size(Dimens.specTouchTarget)
                        .clip(CircleShape)
                        .background(cs.surfaceContainerHigh)
                ) {
                    AppIconHint(icon = AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurface, modifier = Modifier.size(Dimens.specIconHint))
                }
            }
        }

        AppTextField(
            value = form.busquedaProducto,
            onValueChange = callbacks.onBuscar,
            placeholder = "Buscar por nombre o código",
            enabled = form.origenId != null,
            leadingIcon = { AppIconHint(icon = AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant, modifier = Modifier.size(18.dp)) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge)
                .focusRequester(focoBusqueda)
        )

        Spacer(Modifier.height(Dimens.spaceMedium))

        // The order matters: a missing origin comes before loading, loading before the error, and
        // the error before the empty checks.
        when {
            form.origenId == null -> PanelHint(AppIcons.warehouse, "Selecciona la bodega origen para ver sus productos")
            form.cargandoProductos -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { AppCircularProgressIndicator() }
            form.productosError != null -> Column(Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge)) {
                ErrorSeccionView(form.productosError, onRetry = callbacks.onReintentarProductos)
            }
            filtrados.isEmpty() -> PanelHint(
                AppIcons.searchOff,
                if (form.productosOrigen.isEmpty()) "La bodega origen no tiene productos con existencia"
                else "Sin resultados para \"${form.busquedaProducto}\""
            )
            else -> LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall)
            ) {
                buscadorListaContenido(filtrados, state, callbacks, foco, this)
            }
        }
    }
}
