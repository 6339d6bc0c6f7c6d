package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Part of the permissions management screen: the permission state chip and the small badge.
@Composable
private fun PermisoChip(estado: EstadoPermiso, enabled: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    // Used as an expression with no else, so a new EstadoPermiso value fails to compile here and
    // in the icon mapping below until it gets its own entries.
    val (fondo, contenido, borde) = when (estado) {
        EstadoPermiso.POR_ROL -> Triple(
            cs.secondaryContainer,
            cs.onSecondaryContainer,
            appDividerColor
        )
        EstadoPermiso.CONCEDIDO -> Triple(
            cs.successGreenContainer,
            cs.successGreen,
            cs.successGreen.copy(alpha = 0.60f)
        )
        EstadoPermiso.REVOCADO -> Triple(
            cs.warningContainer,
            cs.warningAccent,
            cs.warningAccent.copy(alpha = 0.60f)
        )
        EstadoPermiso.SIN_ACCESO -> Triple(cs.surface, cs.onSurfaceVariant, appDividerColor)
    }
    val icono = when (estado) {
        EstadoPermiso.POR_ROL -> AppIcons.verified
        EstadoPermiso.CONCEDIDO -> AppIcons.checkCircle
        EstadoPermiso.REVOCADO -> AppIcons.block
        EstadoPermiso.SIN_ACCESO -> AppIcons.add
    }
    // The label names the action a click offers rather than the current state. Granted and
    // role-given permissions show "Quitar", every other state shows "Conceder". Because of the
    // else branch, a new state added to EstadoPermiso gets "Conceder" without a compile error.
    val accion = when (estado) {
        EstadoPermiso.CONCEDIDO, EstadoPermiso.POR_ROL -> "Quitar"
        else -> "Conceder"
    }
    // The fixed width keeps chips the same size whatever the label. Clip comes before background
    // so the fill follows the shape. Padding comes last so hover and click cover the padded area.
    Row(
        modifier = Modifier
            .width(116.dp)
            .clip(AppTheme.shapes.small)
            .background(fondo)
            .border(Dimens.borderWidth, borde, AppTheme.shapes.small)
            .appHover(enabled = enabled)
            .desktopPointer(enabled = enabled)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No content description, because the text beside the icon already says the action.
        AppIcon(icono, null, Modifier.size(14.dp), contenido)
        AppText(
            accion,
            style = AppTheme.typography.labelMedium,
            color = contenido,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
private fun Insignia(texto: String, fondo: Color, color: Color) {
    // Clip before background rounds the fill, and maxLines keeps the badge to one line.
    AppText(
        texto,
        modifier = Modifier
            .clip(AppTheme.shapes.extraSmall)
            .background(fondo)
            .padding(horizontal = 6.dp, vertical = 1.dp),
        style = AppTheme.typography.labelSmall,
        color = color,
        fontWeight = FontWeight.Bold,
        maxLines = 1
    )
}
