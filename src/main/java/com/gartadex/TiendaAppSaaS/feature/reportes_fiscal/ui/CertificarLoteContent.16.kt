package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Collapsible card: tapping the header shows or hides the list of sales below it.
@Composable
private fun SeccionPlegable(
    icono: ImageVector,
    acento: Color,
    titulo: String,
    descripcion: String,
    ventas: List<VentaCertificarLoteUi>,
    abierta: Boolean,
    onToggle: () -> Unit,
    onVer: (Long) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    AppElevatedCard {
        Column {
            // The whole header row toggles the section. Because plegable comes before padding, the
            // padding lies inside whatever area it covers.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .plegable(onToggle)
                    .padding(Dimens.spaceLarge),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TileFiscal(contenedor = acento.copy(alpha = 0.16f)) {
                    // The icon is decorative because the title text carries the meaning.
                    AppIcon(imageVector = icono, descripcion = null, tint = acento)
                }
                // Taking the remaining width keeps the chevron pinned to the end.
                Column(Modifier.weight(1f)) {
                    // The count comes from the full list, so it shows even while the section is
                    // collapsed.
                    AppText(
                        "$titulo (${ventas.size})",
                        style = AppTheme.typography.titleSmall,
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                    )
                    AppText(
                        descripcion,
                        style = AppTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                AppIcon(
                    imageVector = if (abierta) AppIcons.expandLess else AppIcons.expandMore,
                    descripcion = if (abierta) "Ocultar" else "Ver",
                    tint = cs.onSurfaceVariant,
                )
            }
            // The details exist only while abierta is true; after collapsing, they are removed
            // once the exit animation ends.
            AnimatedVisibility(abierta) {
                SeccionPlegableDetails(ventas = ventas, onVer = onVer)
            }
        }
    }
}

/**
 * The checked value is dropped, so callers learn only that the row was toggled and must track the
 * selection state themselves.
 */
private fun ventaLoteRowCheckedChange(
    onCheckedChange: () -> Unit,
    @Suppress("UNUSED_PARAMETER") checked: Boolean,
) {
    onCheckedChange()
}
