package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Dialog header with the title, the loaded file's name and size, the step indicator and the close
 * button. The view model is used here only to let Pasos jump to a step through irA.
 */
@Composable
private fun Encabezado(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
    onCerrar: () -> Unit,
) {
    val cs = AppTheme.colorScheme

    // Título + nombre del archivo · pasos · botón de cerrar.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceContainerHigh),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(AppIcons.FileUpload, null, tint = cs.onSurfaceVariant)
        }
        // weight(1f) gives this column only the width left after the icon, Pasos and the close
        // button, so those keep their full size.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                "Importar productos",
                style = AppTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                color = cs.onSurface,
                maxLines = 1,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // Before a file is loaded, libro is null and a hint is shown instead. weight(1f)
                // with ellipsis cuts a long file name short rather than pushing the size badge
                // out.
                AppText(
                    state.libro?.archivo
                        ?: "Desde Excel o CSV: nuestra plantilla o el archivo de otro sistema",
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // The size badge appears only when both libro and its peso are present.
                state.libro?.peso?.let { peso ->
                    AppText(
                        peso,
                        style = AppTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        modifier = Modifier
                            .clip(AppTheme.badgeShape)
                            .background(cs.surfaceContainerHigh)
                            .padding(horizontal = 8.dp, vertical = 1.dp),
                    )
                }
            }
        }

        // Pasos.
        Pasos(state = state, onIr = vm::irA)

        AppTooltip("Cerrar") {
            // The icon has no content description; the "Cerrar" tooltip labels the button.
            IconButton(onClick = onCerrar) { AppIcon(AppIcons.Close, null, tint = cs.onSurfaceVariant) }
        }
    }
}
