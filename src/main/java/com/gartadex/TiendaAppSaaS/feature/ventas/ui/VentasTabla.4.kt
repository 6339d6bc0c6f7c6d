package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun VentaDateSeparator(label: String, primero: Boolean) {
    // Use an opaque background so rows scrolling under a pinned separator don't show through.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colorScheme.surface),
    ) {
        // Draw the divider only between groups, never above the first.
        if (!primero) AppDivider()
        AppText(
            text = label,
            color = AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(
                start = Dimens.spaceExtraLarge,
                top = Dimens.spaceLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceMedium,
            ),
        )
    }
}

// ── Focus ────────────────────────────────────────────────────────────

private fun mover(
    planos: List<EntradaTabla.Fila>,
    scope: CoroutineScope,
    foco: MutableState<Int>,
    listState: LazyListState,
    posicion: List<Int>,
    destino: Int,
) {
    // Stop on an empty list: coerceIn(0, -1) would throw, since its range would be empty.
    if (planos.isEmpty()) return
    // Clamp to a valid row, so with 5 rows a destino of -1 gives 0 and 10 gives 4.
    foco.value = destino.coerceIn(0, planos.lastIndex)
    scope.launch {
        val info = listState.layoutInfo
        // Leave room for a date header ("d-" key) pinned at the top of the viewport.
        val reserva = info.visibleItemsInfo.firstOrNull {
            (it.key as? String)?.startsWith("d-") == true && it.offset <= info.viewportStartOffset
        }?.size ?: 0
        // posicion maps row index to list item index, because separators sit between rows. It is
        // read when the coroutine runs.
        listState.mostrarItem(posicion[foco.value], reserva)
    }
}
