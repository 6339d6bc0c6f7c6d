package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.launch

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Product catalogue panel: a search field that takes focus, arrow-key and enter handling for the
// list, and the lazy list of available products.
@Composable
private fun CatalogoPanel(
    state: ConteosUiState,
    callbacks: ConteoCrearCallbacks
) {
    val cs = AppTheme.colorScheme
    val form = state.form
    val bloqueado = form.isSubmitting
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Fila con foco de teclado; `-1` = ninguna.
    var foco by remember(form.disponibles) { mutableStateOf(-1) }
    val focoBusqueda = remember { FocusRequester() }
    // A failed focus request is ignored so the panel still shows.
    LaunchedEffect(Unit) { runCatching { focoBusqueda.requestFocus() } }

    // Moves the keyboard focus to a row, clamped to the list, and scrolls it into view.
    fun mover(destino: Int) {
        val maximo = form.disponibles.size - 1
        // An empty list has no row to focus, and coerceIn(0, -1) would throw.
        if (maximo < 0) return
        val objetivo = destino.coerceIn(0, maximo)
        foco = objetivo
        scope.launch { listState.scrollToItem(objetivo) }
    }

    // A preview handler on the column sees keys before the focused search field, so arrows and
    // Enter drive the list even while typing.
    Column(
        modifier = Modifier.fillMaxSize().onPreviewKeyEvent { ev ->
            if (ev.type != KeyEventType.KeyDown) {
                // Only key-down moves or selects; key-up passes through so one press acts once.
                false
            } else {
                when (ev.key) {
                    Key.DirectionDown -> { mover(foco + 1); true }
                    // With no row focused, Up lands on the first row, as Down does from -1.
                    Key.DirectionUp -> { mover(if (foco < 0) 0 else foco - 1); true }
                    Key.Enter, Key.NumPadEnter -> {
                        // With no focused row (-1), getOrNull gives null instead of throwing.
                        val elegido = form.disponibles.getOrNull(foco)
                        if (!bloqueado) {
                            when {
                                elegido != null -> callbacks.onAlternar(elegido)
                                // With no matches and non-blank text, Enter sends the trimmed text
                                // as a scanned code.
                                form.disponibles.isEmpty() && form.busqueda.isNotBlank() ->
                                    callbacks.onEscanear(form.busqueda.trim())
                            }
                        }
                        // Enter is consumed even while submitting, so it never reaches the text
                        // field.
                        true
                    }
                    else -> false
                }
            }
        }
    ) {
        AppText(
            text = "Buscar producto",
            modifier = Modifier.padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceSmall,
                top = Dimens.spaceLarge,
                bottom = Dimens.spaceSmall
            ),
            style = AppTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            color = cs.onSurface
        )
        AppTextField(
            value = form.busqueda,
            onValueChange = callbacks.onBuscar,
            modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge)
                .focusRequester(focoBusqueda),
            label = "Buscar o escanear producto",
            leadingIcon = { Icon(AppIconSet.Search, contentDescription = null, tint = cs.onSurfaceVariant) }
        )
        Spacer(modifier = Modifier.height(Dimens.spaceMedium))
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall)
        ) {
            itemsIndexed(
                items = form.disponibles,
                key = { _, producto -> producto.productoId ?: producto.sku }
            ) { index, producto ->
                val enConteo = form.lineas.any { it.productoId == producto.productoId }
                CatalogoItemCard(
                    nombre = producto.nombre,
                    sku = producto.sku,
                    precioTexto = state.formatoPrecio(producto.precio),
                    enConteo = enConteo,
                    resaltado = index == foco,
                    colorResaltado = cs.primary,
                    enabled = !bloqueado || enConteo,
                    onAlternar = { callbacks.onAlternar(producto) }
                )
            }
        }
    }
}
