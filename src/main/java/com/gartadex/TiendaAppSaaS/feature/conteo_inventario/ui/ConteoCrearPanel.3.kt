package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Lists the selected products under a count header; with an empty selection only "0 producto(s) a
 * auditar" and any error are shown.
 */
@Composable
private fun SeccionSeleccionados(
    form: ConteoCrearFormState,
    bloqueado: Boolean,
    callbacks: ConteoCrearCallbacks
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppText(
        "${form.seleccionados.size} producto(s) a auditar",
        color = cs.onSurface,
        fontWeight = FontWeight.SemiBold,
        style = ty.labelLarge
    )
    // The error line appears only when errorProductos is non-null.
    form.errorProductos?.let {
        AppText(it, color = cs.error, style = ty.labelSmall)
    }
    form.seleccionados.forEach { producto ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceVariant.copy(alpha = 0.4f))
                .padding(
                    start = Dimens.spaceLarge,
                    top = Dimens.spaceSmall,
                    end = Dimens.spaceSmall,
                    bottom = Dimens.spaceSmall
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the text column only the width left after the close button, so a
            // long name is ellipsized instead of pushing the button off the row.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    producto.nombre,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = ty.bodyMedium
                )
                // Rows without a codigo show just the name.
                producto.codigo?.let {
                    AppText(
                        it,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        style = ty.labelSmall
                    )
                }
            }
            // Button that removes the product from the selection
            AppTooltip("Quitar ${producto.nombre}") {
                // Removal goes through the toggle callback, so it relies on toggling an already
                // selected id to deselect it; while bloqueado the button is disabled and the list
                // cannot change.
                IconButton(
                    onClick = { callbacks.onToggleProducto(producto.id) },
                    enabled = !bloqueado
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Quitar ${producto.nombre}",
                        tint = cs.onSurfaceVariant
                    )
                }
            }
        }
    }
}
