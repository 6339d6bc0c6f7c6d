package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EmpresaCambio
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

// ── Paso 1: lista de empresas ──────────────────────────────────────────────────

@Composable
private fun PasoLista(
    state: CambioEmpresaUiState,
    onSeleccionar: (EmpresaCambio) -> Unit,
    onCerrar: () -> Unit,
    onReintentar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val ocupado = state.empresaElegidaId != null
    // Set once an empresa has been chosen; it then blocks arrows, Enter and card clicks, but not
    // Escape.
    val seleccionables = remember(state.empresas) { state.empresas.filter { it.seleccionable } }
    // Marcada por identidad del registro (empresaId), no por índice.
    // null = ninguna marcada (Enter no hace nada).
    var marcadaId by remember { mutableStateOf<Long?>(null) }
    val focus = remember { FocusRequester() }
    val listState = rememberLazyListState()

    // Foco para las teclas (flechas/Enter/Esc), inmediato al abrir.
    LaunchedEffect(Unit) { focus.requestFocus() }

    // Scroll reactivo: si la marcada cambia, la fila queda a la vista.
    LaunchedEffect(marcadaId) {
        // Searches the full list, not seleccionables, because the LazyColumn shows every empresa
        // and the scroll index must match its rows.
        val idx = state.empresas.indexOfFirst { it.empresaId == marcadaId }
        if (idx >= 0) listState.mostrarItem(idx)
    }

    // marcadaId is not a key because the lambda reads the current state each time it runs.
    val onKey: (KeyEvent) -> Boolean = remember(ocupado, seleccionables, onSeleccionar, onCerrar) {
        { e ->
            when (e.key) {
                // Flechas mueven la marcada en KeyDown; con ocupado se consumen
                // pero no se mueve la marcada.
                Key.DirectionDown, Key.DirectionUp -> {
                    if (!ocupado && e.type == KeyEventType.KeyDown && seleccionables.isNotEmpty()) {
                        val i = seleccionables.indexOfFirst { it.empresaId == marcadaId }
                        val df = if (e.key == Key.DirectionDown) 1 else -1
                        // With nothing marked, or the marked empresa gone from the list, either
                        // arrow marks the first selectable one. Otherwise it clamps at the ends
                        // with no wraparound: with 3 selectable and i = 2, Down gives 3, coerced
                        // back to 2.
                        val ni = if (i < 0) 0 else (i + df).coerceIn(seleccionables.indices)
                        marcadaId = seleccionables[ni].empresaId
                    }
                    // Both KeyDown and KeyUp are consumed, so no half of the press reaches a
                    // parent.
                    true
                }
                // Enter en KeyUp selecciona la marcada, salvo con ocupado.
                Key.Enter, Key.NumPadEnter -> {
                    // Acting on KeyUp fires once per press, even when a held key repeats KeyDown.
                    if (!ocupado && e.type == KeyEventType.KeyUp) {
                        seleccionables.firstOrNull { it.empresaId == marcadaId }?.let(onSeleccionar)
                    }
                    true
                }
                // Escape cierra al soltar la tecla.
                Key.Escape -> {
                    if (e.type == KeyEventType.KeyUp) onCerrar()
                    true
                }
                else -> false
            }
        }
    }

    // focusRequester and onKeyEvent sit before focusable so they attach to the focus target it
    // creates.
    Column(
        modifier = Modifier
            .padding(Dimens.dialogContentPadding)
            .focusRequester(focus)
            .onKeyEvent(onKey)
            .focusable(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        horizontalAlignment = Alignment.Start,
    ) {
        // Cabecera: icono + título, con un indicador mientras la lista refresca
        // (solo si ya hay empresas a la vista).
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppSurface(
                modifier = Modifier.size(Dimens.stateIconSize),
                shape = AppTheme.shapes.medium,
                color = cs.primaryContainer,
                contentColor = cs.onPrimaryContainer,
            ) {
                Icon(Icons.Default.Home, contentDescription = null)
            }
            AppText("Cambiar de empresa", fontWeight = FontWeight.Bold, style = ty.titleLarge)
            // When the list is empty, the centered spinner below covers loading instead.
            if (state.actualizando && state.empresas.isNotEmpty()) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(Dimens.smallIconSize),
                    strokeWidth = Dimens.progressStroke,
                )
            }
        }

        when {
            // A load or error replaces the list only while it is empty. With empresas already
            // shown, the list stays and only the header spinner marks the refresh.
            state.cargando && state.empresas.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
                    contentAlignment = Alignment.Center,
                ) { AppCircularProgressIndicator() }
            }

            state.errorCarga != null && state.empresas.isEmpty() -> {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    horizontalAlignment = Alignment.Start,
                ) {
                    AppText(text = state.errorCarga, style = ty.bodyMedium, color = cs.error)
                    AppTextButton(onClick = onReintentar) { AppText("Reintentar") }
                }
            }

            else -> {
                if (state.sinConexion) {
                    AppText(
                        text = "Sin conexión. Solo aparecen las empresas guardadas en este equipo.",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                // weight(1f) lets the list take the remaining height, so the Cancelar row stays
                // visible with long lists.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    // Keying by empresaId keeps each row's state across refreshes. Duplicate keys
                    // make LazyColumn throw.
                    items(state.empresas, key = { it.empresaId }) { empresa ->
                        val esElegida = empresa.empresaId == state.empresaElegidaId
                        // The chosen row shows a spinner while every row is disabled.
                        AppSelectCard(
                            selected = empresa.empresaId == marcadaId,
                            enabled = empresa.seleccionable && !ocupado,
                            onClick = { onSeleccionar(empresa) },
                            title = empresa.nombre,
                            trailing = if (esElegida) {
                                { AppCircularProgressIndicator(modifier = Modifier.size(Dimens.smallIconSize)) }
                            } else {
                                null
                            },
                        )
                    }
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End,
        ) {
            // Cancelar is gated by activando only, and Escape by neither flag.
            AppTextButton(onClick = onCerrar, enabled = !state.activando) { AppText("Cancelar") }
        }
    }
}
