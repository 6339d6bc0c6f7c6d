package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/**
 * Chip de rol. El borde y la insignia codifican el cambio PENDIENTE:
 *  - conservado  -> relleno secundario, sin borde.
 *  - asignado    -> insignia "NUEVO" (verde): se otorga al guardar.
 *  - revocado    -> borde + insignia "REVOCADO" (rojo): se retira al guardar.
 *  - no asignado -> relleno neutro con borde fino.
 */
@Composable
private fun ChipRolGestion(
    rol: RolResponse,
    seleccionado: Boolean,
    original: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Compares the pending selection with the saved state. Together with the kept case
    // (seleccionado && original) and the unassigned case, this gives four mutually exclusive
    // states, so each when below matches exactly one branch.
    val asignado = seleccionado && !original
    val revocado = !seleccionado && original

    val fondo = when {
        seleccionado && original -> cs.secondaryContainer              // actual sin cambios
        asignado -> cs.successGreenContainer                           // pendiente de otorgar
        revocado -> cs.errorContainer                                  // pendiente de revocar
        else -> cs.surfaceVariant.copy(alpha = 0.5f)                   // no asignado
    }
    val contenido = when {
        seleccionado && original -> cs.onSecondaryContainer
        asignado -> cs.successGreen
        revocado -> cs.onErrorContainer
        else -> cs.onSurfaceVariant
    }
    val insignia = when {
        seleccionado && original -> Triple("ACTUAL", cs.secondary, cs.onSecondary)
        asignado -> Triple("NUEVO", cs.successGreen, cs.surface)
        revocado -> Triple("REVOCADO", cs.error, cs.onError)
        else -> null
    }
    // A selected chip draws its border in its own fill colour, so the border is invisible but
    // still present in every state, and chips keep the same size when toggled. A revoked chip is
    // never selected, so its branch cannot overlap the seleccionado one.
    val bordeColor = when {
        revocado -> cs.error.copy(alpha = 0.5f)                        // borde de cambio
        seleccionado -> fondo                                          // sin borde
        else -> appDividerColor                                        // color de divisor
    }

    val shape = AppTheme.shapes.small
    // clip comes before background so the fill follows the rounded shape. clickable comes before
    // padding so the padded area also responds to clicks.
    Row(
        modifier = Modifier
            .clip(shape)
            .background(fondo)
            .border(Dimens.borderWidth, bordeColor, shape)
            .appHover(enabled)
            .desktopPointer(enabled)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only kept and newly assigned roles get a leading icon. Revoked and unassigned chips
        // start directly with the code.
        if (seleccionado && original) AppIcon(AppIcons.checkCircle, null, Modifier.size(16.dp), contenido)
        else if (asignado) AppIcon(AppIcons.add, null, Modifier.size(16.dp), contenido)
        Column {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    rol.codigo,
                    color = contenido,
                    fontWeight = FontWeight.SemiBold,
                    style = AppTheme.typography.labelMedium,
                )
                // Unassigned roles have a null insignia, so no badge is drawn.
                insignia?.let { (texto, fondoI, colorI) -> Insignia(texto, fondoI, colorI) }
            }
            // A blank description drops the second line, leaving only the code row.
            if (rol.descripcion.isNotBlank()) AppText(
                rol.descripcion, color = contenido.copy(alpha = 0.7f), style = AppTheme.typography.labelSmall,
            )
        }
    }
}
