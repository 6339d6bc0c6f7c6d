package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

// Table rows: striped background, selection and cursor highlight, click handling.
private fun <T> LazyListScope.filas(
    grupo: String,
    items: List<T>,
    columnas: List<Columna<T>>,
    clave: (T) -> Any?,
    onClick: (T) -> Unit,
    seleccionado: (T) -> Boolean = { false },
    cursor: Any? = null,
) {
    // Keys are prefixed with grupo so several tables in one list can reuse the same clave. Clave
    // must still be unique within a group, since duplicate lazy-list keys throw.
    itemsIndexed(
        items,
        key = { i, it -> "$grupo-${clave(it)}" },
    ) { i, item ->
        val cs = AppTheme.colorScheme
        // One interaction source feeds both appHover and clickable, so the hover effect shows on
        // the row that takes the click. No ripple is drawn.
        val interaction = remember { MutableInteractionSource() }
        val modifier = Modifier
            .fillMaxWidth()
            .background(
                when {
                    // Selection takes priority over striping. Odd indices (the second and fourth
                    // rows) get the stripe. The cursor border is drawn only when cursor is
                    // non-null and equals clave(item).
                    seleccionado(item) -> cs.primary.copy(alpha = 0.08f)
                    i % 2 == 1 -> cs.surfaceContainerLow.copy(alpha = 0.5f)
                    else -> Color.Transparent
                },
            )
            .then(
                if (cursor != null && clave(item) == cursor)
                    Modifier.border(Dimens.focusBorderWidth, cs.primary)
                else Modifier,
            )
            .appHover(interactionSource = interaction)
        // Rows are not focus targets themselves.
        val focus: FocusProperties.() -> Unit = remember { { canFocus = false } }
        // Keyed on onClick and item, so the lambda stays the same across recompositions and is
        // rebuilt when either changes.
        val onClickAction = remember(onClick, item) { { onClick(item) } }
        val rowModifier = modifier
            .focusProperties(focus)
            .clickable(interactionSource = interaction, indication = null, onClick = onClickAction)
            .padding(horizontal = Dimens.spaceLarge, vertical = 10.dp)
        Row(
            rowModifier,
            Arrangement.spacedBy(Dimens.spaceMedium),
            Alignment.CenterVertically,
        ) {
            // One-based position within this group, so index 0 shows "1".
            AppText(
                (i + 1).toString(),
                Modifier.width(24.dp),
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
                textAlign = TextAlign.End,
                maxLines = 1,
            )
            columnas.forEach { c ->
                Box(modifier = Modifier.weight(c.peso), contentAlignment = if (c.fin) Alignment.CenterEnd else Alignment.CenterStart) {
                    Row(verticalAlignment = Alignment.CenterVertically) { c.celda(this, item) }
                }
            }
        }
        // Drawn after every row, including the last.
        AppDivider()
    }
}
