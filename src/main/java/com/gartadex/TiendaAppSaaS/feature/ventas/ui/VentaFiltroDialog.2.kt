package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.GhostButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.filaSelector

/**
 * Product filter section: with a product chosen it shows only that product, otherwise a search
 * field with keyboard-navigable suggestions; the choice or its removal goes out through onElegido.
 */
@Composable
private fun SeccionProductoFiltro(
    productoNombre: String?,
    query: String,
    sugerencias: List<ProductoFiltroOpcion>,
    onQueryChange: (String) -> Unit,
    onElegido: (ProductoFiltroOpcion?) -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Con un producto ya fijado solo se muestra su nombre y la opción de quitarlo.
    if (productoNombre != null) {
        AppSurface(
            modifier = Modifier.fillMaxWidth(),
            shape = AppTheme.shapes.medium,
            color = cs.secondaryContainer,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Filled.Inventory2,
                    contentDescription = null,
                    tint = cs.onSecondaryContainer,
                    modifier = Modifier.size(Dimens.iconMedium),
                )
                Spacer(Modifier.width(Dimens.spaceMedium))
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        text = "Producto",
                        style = AppTheme.typography.labelSmall,
                        color = cs.onSecondaryContainer,
                    )
                    AppText(
                        text = productoNombre,
                        style = AppTheme.typography.bodyMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Spacer(Modifier.width(Dimens.spaceMedium))
                // Passing null clears the chosen product and brings the search field back.
                GhostButton("Quitar", onClick = { onElegido(null) })
            }
        }

        return
    }
    // -1 means no row is marked. Keying on sugerencias resets the mark whenever the list changes,
    // so a stale index never points past the new list.
    val selI = remember(sugerencias) { mutableStateOf(-1) }
    // Flechas arriba/abajo mueven la fila marcada; Enter elige la marcada (o la primera).
    val onKey: (KeyEvent) -> Boolean = remember(sugerencias, selI, onElegido) {
        { e ->
            if (e.type == KeyEventType.KeyDown && sugerencias.isNotEmpty()) {
                when (e.key) {
                    // From -1 the first Down marks row 0. Down stops at the last row.
                    Key.DirectionDown -> { selI.value = minOf(selI.value + 1, sugerencias.lastIndex); true }
                    // Up stops at row 0 and never returns to -1. From -1 it also lands on 0, since
                    // maxOf(-2, 0) is 0.
                    Key.DirectionUp -> { selI.value = maxOf(selI.value - 1, 0); true }
                    Key.Enter, Key.NumPadEnter -> {
                        // With nothing marked (-1), Enter picks the first suggestion.
                        onElegido(sugerencias[maxOf(selI.value, 0)]); true
                    }

                    else -> false
                }
            } else false
        }
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        horizontalAlignment = Alignment.Start,
    ) {
        // onPreviewKeyEvent runs before the text field handles the key, so arrows and Enter drive
        // the list when handled here.
        AppTextField(
            value = query, onValueChange = onQueryChange, modifier = Modifier
                .fillMaxWidth()
                .onPreviewKeyEvent(onKey), placeholder = "Nombre, código o código de barras", leadingIcon = {
                Icon(
                    imageVector = Icons.Outlined.Inventory2, contentDescription = null,
                    modifier = Modifier.size(Dimens.iconMedium), tint = cs.onSurfaceVariant,
                )
            })
        // A blank query shows no message, only typed text with zero matches does.
        if (query.isNotBlank() && sugerencias.isEmpty()) {
            AppText(
                text = "Sin coincidencias en el catálogo.",
                modifier = Modifier.padding(start = Dimens.spaceSmall),
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant,
            )
        }
        sugerencias.forEachIndexed { idx, op ->
            val src = remember { MutableInteractionSource() }
            val resaltado = idx == selI.value
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .filaSelector(resaltado, false)
                    .appHover(interactionSource = src)
                    .clickable(src, null) { onElegido(op) }
                    .padding(vertical = Dimens.spaceMedium, horizontal = Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    text = op.nombre, style = AppTheme.typography.bodyMedium, color = cs.onSurface,
                    maxLines = 2, modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(Dimens.spaceMedium))
                AppText(
                    text = op.codigoInterno,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant
                )
            }
        }
        AppText(
            text = "Muestra las ventas que incluyen el producto en cualquier presentación o combo.",
            modifier = Modifier.padding(start = Dimens.spaceSmall),
            style = AppTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
        )
    }
}
