package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tune
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChipsFiltros
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView

/**
 * Panel de productos registrados / registros del conteo: búsqueda, filtros, orden y paginación.
 */
@Composable
fun ConteoProductosRegistradosPanel(
    state: ConteosUiState,
    callbacks: ConteoProductosCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val st = state.productosRegistrados
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Índice enfocado de la lista; -1 = ninguno. Se reinicia al cambiar la lista.
    val foco = remember(st.items, st.registros) { mutableStateOf(-1) }
    val focoBusqueda = remember { FocusRequester() }
    // Foco al buscador al entrar.
    LaunchedEffect(Unit) { runCatching { focoBusqueda.requestFocus() } }
    // Jump back to the top whenever the page, view, sort order or warehouse changes, so a new
    // result set never opens scrolled partway down. Typing a query is not a key here, so searching
    // keeps the scroll position.
    LaunchedEffect(st.paginaActual, st.vista, st.orden, st.ordenRegistros, st.bodegaId) {
        listState.scrollToItem(0)
    }

    // Navegación por teclado interceptada a nivel del panel (preview).
    val keyModifier = modifier.onPreviewKeyEvent { ev ->
        if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
        when (ev.key) {
            // From the unfocused state (-1), Down asks for index 0.
            Key.DirectionDown -> { mover(st, scope, foco, listState, foco.value + 1); true }
            Key.DirectionUp -> {
                // With nothing focused (-1), Up starts at 0 instead of passing -2.
                mover(st, scope, foco, listState, if (foco.value < 0) 0 else foco.value - 1); true
            }
            Key.Enter, Key.NumPadEnter -> {
                // Intro: abre la tarjeta enfocada; si no hay foco y el texto son 8–14 dígitos
                // (código de barras) o no hay resultados, lo envía al escaneo.
                val texto = st.query.trim()
                // The scan fallback runs only when abrirEnfocada reports that nothing was opened
                // and the trimmed query is not empty.
                if (!abrirEnfocada(st, foco, callbacks) && texto.isNotEmpty()) {
                    // A query like "7501234567890" (13 digits) goes to scanning even when the list
                    // has matches. "1234567" (7 digits) does not. Char.isDigit also accepts
                    // non-ASCII Unicode digits.
                    if (texto.all { it.isDigit() } && texto.length in 8..14) {
                        callbacks.onEscanear(texto)
                    } else if (st.cargado && !st.cargando && st.listaVacia) {
                        // Sin coincidencias para lo que se tecleó.
                        callbacks.onEscanear(texto)
                    }
                }
                // Enter is always consumed, even when nothing happens, so the search field never
                // receives it.
                true
            }
            else -> false
        }
    }
    // The caller's modifier carries the key handler, so arrow keys and Enter are intercepted
    // before the text field sees them.
    Column(modifier = keyModifier) {
        EncabezadoDestino(
            titulo = if (st.esVistaRegistros) "Registros del conteo" else "Productos registrados",
            subtitulo = subtituloProductos(st),
            cargando = st.cargando,
            onVolver = callbacks.onVolver,
            onRecargar = callbacks.onRecargar,
        )

        // Búsqueda + orden/filtros
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.SpaceExtraLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextField(
                value = st.query,
                onValueChange = callbacks.onQuery,
                modifier = Modifier.weight(1f).focusRequester(focoBusqueda),
                placeholder = "Buscar o escanear producto",
                leadingIcon = { AppIcon(imageVector = Icons.Default.Search, contentDescription = null, tint = cs.onSurfaceVariant) },
            )
            AppTooltip(text = "Orden y filtros") {
                AppIconButton(
                    onClick = callbacks.onAbrirFiltros,
                    contentDescription = "Orden y filtros",
                    containerColor = if (st.hayFiltrosActivos) AppTheme.colorScheme.primaryContainer else AppTheme.colorScheme.surface,
                    borderColor = if (st.hayFiltrosActivos) AppTheme.colorScheme.outlineVariant else AppTheme.colorScheme.outline,
                    shape = RoundedCornerShape(Dimens.CornerRadiusMedium),
                ) {
                    AppIcon(imageVector = Icons.Default.Tune, contentDescription = "Orden y filtros", tint = AppTheme.colorScheme.onSurface)
                }
            }
        }

        // Guía de búsqueda mínima.
        if (st.busquedaIncompleta) {
            AppText(
                text = "Escribe al menos 3 caracteres para buscar",
                modifier = Modifier.padding(start = Dimens.SpaceExtraLarge, top = Dimens.SpaceSmall),
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelSmall,
            )
        }

        // Nota de métricas estimadas (solo en registros con costo visible).
        if (st.esVistaRegistros && st.puedeVerCostoTotal) {
            AppText(
                text = "Los valores son estimados con el costo actual del producto",
                modifier = Modifier.padding(start = Dimens.SpaceExtraLarge, top = Dimens.SpaceSmall),
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelSmall,
            )
        }

        // When there are no chips, a spacer of the same medium gap keeps the list from moving up.
        val chips = chipsFiltrosProductos(st, state.bodegas)
        if (chips.isNotEmpty()) {
            AppChipsFiltros(
                chips = chips,
                onRemove = callbacks.onQuitarFiltro,
                onClearAll = callbacks.onLimpiarFiltros,
                modifier = Modifier.padding(horizontal = Dimens.SpaceExtraLarge, vertical = Dimens.SpaceMedium),
            )
        } else {
            Spacer(Modifier.height(Dimens.SpaceMedium))
        }

        // The thin bar appears only on reloads after data has been shown. The first load uses the
        // full LoadingStateView below.
        if (st.cargado && st.cargando) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        // After a successful load, an error appears inline above the last list instead of
        // replacing it.
        if (st.cargado && st.error != null) {
            ErrorSeccionView(
                mensaje = st.error,
                onReintentar = callbacks.onRecargar,
                cargando = st.cargando,
                modifier = Modifier.padding(horizontal = Dimens.SpaceExtraLarge),
            )
        }

        when {
            // This check must stay ahead of the plain !st.cargado branch. Otherwise a failed first
            // load would show the loading spinner forever instead of the retry view.
            !st.cargado && st.error != null -> ErrorStateView(
                mensaje = st.error,
                onReintentar = callbacks.onRecargar,
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )
            !st.cargado -> LoadingStateView(modifier = Modifier.weight(1f).fillMaxWidth())
            st.listaVacia -> VacioProductos(st, Modifier.weight(1f).fillMaxWidth())
            st.esVistaRegistros -> LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(horizontal = Dimens.SpaceLarge),
            ) {
                // Falls back to the position when both ids are null, so every row still has a key.
                // LazyColumn keys must be unique within the list, or Compose throws.
                itemsIndexed(items = st.registros, key = { idx, r -> r.idRegistro ?: r.idConteo ?: idx }) { idx, r ->
                    RegistroCard(
                        registro = r,
                        puedeVerValor = st.puedeVerCostoTotal,
                        onClick = { callbacks.onRegistroClick(r) },
                        // El renglón enfocado se atenúa.
                        modifier = Modifier
                            .padding(vertical = Dimens.SpaceExtraSmall / 2)
                            .alpha(if (idx == foco.value) 0.5f else 1f),
                    )
                }
            }
            else -> LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(horizontal = Dimens.SpaceLarge),
            ) {
                // Blank EANs are skipped so that several rows with an empty code do not share one
                // key.
                itemsIndexed(items = st.items, key = { idx, it -> it.idConteoProducto ?: it.producto.ean?.takeIf { e -> e.isNotBlank() } ?: idx }) { idx, item ->
                    ProductoRegistradoCard(
                        item = item,
                        puedeVerStock = st.puedeVerStock,
                        puedeVerCostos = st.puedeVerCostoTotal,
                        onClick = { callbacks.onProductoClick(item) },
                        // El renglón enfocado se atenúa.
                        modifier = Modifier
                            .padding(vertical = Dimens.SpaceExtraSmall / 2)
                            .alpha(if (idx == foco.value) 0.5f else 1f),
                    )
                }
            }
        }

        // Pagination is hidden until the first load finishes and while the current page has no
        // rows.
        if (st.cargado && !st.listaVacia) {
            PiePaginacion(st, callbacks)
        }
    }

    // The dialog is placed outside the Column, so opening it does not change the panel's layout.
    if (st.mostrarFiltros) {
        ConteoProductosFiltrosDialog(
            state = st,
            bodegas = state.bodegas,
            onAplicar = callbacks.onAplicarFiltros,
            onLimpiar = callbacks.onLimpiarFiltros,
            onDismiss = callbacks.onCerrarFiltros,
        )
    }
}
