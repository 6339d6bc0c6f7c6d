package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import kotlin.Pair

/**
 * Product filter section. Either shows the chosen product with a remove button, or a search field
 * with its suggestions below. productoNombre decides which, and query and sugerencias are ignored
 * while a product is chosen.
 */
@Composable
private fun SeccionProductoFiltro(
    productoNombre: String?,
    query: String,
    sugerencias: List<Producto>,
    onQueryChange: (String) -> Unit,
    onElegido: (Producto?) -> Unit,
) {
    val cs = AppTheme.colorScheme
    // A chosen product is shown as a removable row instead of the search field.
    if (productoNombre != null) {
        Surface(color = cs.secondaryContainer) {
            Row(
                modifier = Modifier.padding(start = Dimens.spaceLarge, end = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(AppIcons.inventory2, null, Modifier.size(Dimens.smallIconSize), cs.onSecondaryContainer)
                Spacer(Modifier.width(10.dp))
                // The weight gives the name only the width left over, so a long name wraps to two
                // lines instead of pushing the close button off the row.
                AppText(
                    productoNombre,
                    modifier = Modifier.weight(1f),
                    color = cs.onSecondaryContainer,
                    maxLines = 2,
                    style = AppTheme.typography.bodyMedium,
                )
                // Passes null so the caller can clear the choice; the search field comes back once
                // productoNombre is null.
                AppIconButton(onClick = {
                    onElegido(null)
                }) {
                    AppIcon(AppIcons.close, "Quitar producto", tint = cs.onSecondaryContainer)
                }
            }
        }
        // Stops here so the search field and suggestion list are not drawn under the chosen
        // product.
        return
    }
    Column {
        AppTextField(
            value = query,
            onValueChange = onQueryChange,
            label = { AppText("Buscar por código o nombre") },
            singleLine = true,
            leadingIcon = { AppIcon(AppIcons.search, null, tint = cs.onSurfaceVariant) },
            modifier = Modifier.fillMaxWidth(),
        )
        // The message depends only on the list being empty, so it also shows while the query is
        // blank if no suggestions are passed.
        if (sugerencias.isEmpty()) {
            AppText(
                "Sin resultados",
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
            )
        }
        sugerencias.forEach { p ->
            AppTextButton(
                onClick = { onElegido(p) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                AppText(
                    p.nombre,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Start,
                )
            }
        }
    }
}

// ── Chips reutilizables ───────────────────────────────────────────────────
@Composable
private fun ColumnScope.SeccionChips(
    label: String,
    opciones: List<Pair<Any?, String>>,
    actual: Any?,
    onCambio: (Any?) -> Unit,
) {
    Seccion(label) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // Selection compares with ==, so values need value equality. An option whose value is
            // null is selected whenever no filter is set, and tapping it sends null again.
            opciones.forEach { (valor, label) ->
                // Tapping the selected chip clears the filter.
                Chip(
                    selected = actual == valor,
                    label = label,
                    onClick = { onCambio(if (actual == valor) null else valor) },
                )
            }
        }
    }
}

@Composable
private fun Chip(
    selected: Boolean,
    label: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    AppSelectable(
        selected = selected,
        onClick = onClick,
        enabled = enabled,
        color = cs.secondaryContainer,
        contentColor = cs.onSecondaryContainer,
        shape = RoundedCornerShape(10.dp),
        labelContentDescription = label,
        modifier = Modifier.alpha(if (enabled) 1f else 0.38f),
    ) {
        AppText(label)
    }
}
