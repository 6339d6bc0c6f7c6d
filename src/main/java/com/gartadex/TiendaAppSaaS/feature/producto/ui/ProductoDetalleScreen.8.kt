package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Section title with optional trailing content placed in the same row.
@Composable
private fun TituloBloque(
    titulo: String,
    extra: (@Composable RowScope.() -> Unit)? = null
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
    ) {
        AppText(
            text = titulo,
            color = AppTheme.colorScheme.onSurface,
            style = AppTheme.typography.titleMedium
        )
        // Run with the Row's scope so the trailing content can use weight or align; null adds
        // nothing after the title.
        extra?.invoke(this)
    }
}

/* ============================== Detalles-Breadcrumb ============================== */

@Composable
fun MigaProductos(
    texto: String? = "Productos",
    onClick: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // Remembered so the same interaction source survives recomposition; with indication = null the
    // click shows no ripple or highlight.
    val interaction = remember { MutableInteractionSource() }

    AppTooltip(text = "Volver (Esc)") {
        Row(
            modifier = Modifier.clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null texto renders an empty label, but the row stays clickable.
            AppText(
                text = texto ?: "",
                color = cs.primary
            )
        }
    }
}

@Composable
private fun Etiquetas(tags: List<String>) {
    val cs = AppTheme.colorScheme
    // Tags wrap onto new lines when the row is full; an empty list renders an empty container, and
    // duplicates are shown as given.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        tags.forEach { tag ->
            AppText(
                text = tag,
                color = cs.onSurfaceVariant
            )
        }
    }
}
