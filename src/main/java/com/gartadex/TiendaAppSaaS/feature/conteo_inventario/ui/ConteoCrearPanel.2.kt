package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Card for choosing the single warehouse a count covers, picked from activas and reported by id
 * through onBodega.
 */
@Composable
private fun BodegaARevisar(
    activas: List<BodegaResumenResponse>,
    bodegaId: Long?,
    error: String?,
    enabled: Boolean,
    onBodega: (Long) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val tipo = AppTheme.typography
    // Whether the menu is open is local to this composable and resets if it leaves composition.
    var menuAbierto by remember { mutableStateOf(false) }
    // Null when bodegaId is null or matches no entry in activas; the labels below then fall back
    // to placeholder text instead of a name.
    val seleccionada = activas.firstOrNull { it.id == bodegaId }

    // Tarjeta-selector de bodega: fondo claro con `primaryContainer` (o
    // `errorContainer` si hay error) y sin borde.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(
                if (error != null) cs.errorContainer.copy(alpha = 0.4f)
                else cs.primaryContainer.copy(alpha = 0.45f),
            )
            .padding(Dimens.SpaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        ) {
            // El ícono vive en su propio cuadro.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(AppTheme.shapes.medium)
                    .background(cs.surface),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    icono = AppIcons.warehouse,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (error != null) cs.error else cs.primary,
                )
            }
            // The weight gives this column the width left beside the icon and button, so a long
            // name is cut to one line with an ellipsis instead of pushing the button out.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = "Bodega a revisar",
                    style = tipo.labelSmall,
                    color = cs.onSurfaceVariant,
                )
                AppText(
                    text = seleccionada?.nombre ?: "Selecciona la bodega",
                    style = tipo.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = if (seleccionada != null) cs.onSurface else cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Comparing with true keeps this label hidden when nothing is selected.
                if (seleccionada?.esPrincipal == true) {
                    AppText(
                        text = "Bodega principal",
                        style = tipo.labelSmall,
                        color = cs.onSurfaceVariant,
                    )
                }
            }
            Box {
                // Disabled while activas is empty, so the menu is never opened with no options.
                AppOutlinedButton(
                    onClick = { menuAbierto = true },
                    enabled = enabled && activas.isNotEmpty(),
                ) {
                    BodegaARevisarButtonContent(seleccionada)
                }
                // Each option passes its id to onBodega, then closes the menu. The selected mark
                // follows bodegaId, so it moves only once the caller passes the new id back in.
                AppDropdownMenu(
                    expanded = menuAbierto,
                    onDismiss = { menuAbierto = false },
                    options = activas.map { b ->
                        AppMenuOption(
                            text = b.nombre + if (b.esPrincipal) " (principal)" else "",
                            onClick = {
                                onBodega(b.id)
                                menuAbierto = false
                            },
                            selected = b.id == bodegaId,
                            icono = AppIcons.warehouse,
                        )
                    },
                )
            }
        }

        // Aclaración jerárquica: el conteo es sobre ESTA bodega, no mezcla bodegas.
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        ) {
            // El glifo usa onSurface, como la nota de texto que acompaña.
            AppIcon(
                icono = AppIcons.info,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = cs.onSurface,
            )
            AppText(
                text = buildAnnotatedString {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        // Without a selection, the sentence refers to "esta bodega" instead of a
                        // name.
                        append("Cuenta solo lo que está en ${seleccionada?.nombre ?: "esta bodega"}.")
                    }
                    append(" No incluyas producto de otras bodegas: el sistema compara contra la existencia de esta bodega y el cuadre no coincidiría.")
                },
                style = tipo.bodySmall,
                color = cs.onSurface,
            )
        }

        // A non-null error also tints the card background and the icon. The message itself is
        // shown last, under the note.
        if (error != null) {
            AppText(
                text = error,
                style = tipo.labelSmall,
                color = cs.error,
            )
        }
    }
}
