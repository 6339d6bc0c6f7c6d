package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Small composable helpers: the delete and image icons of a purchase line card,
// and the round clear button of the purchase form.

@Composable
private fun LineaFormCardDeleteIcon(cs: ColorScheme) {
    // The error colour at 65% alpha keeps the delete icon muted until needed.
    AppIcon(AppIcons.deleteOutline, "Eliminar", Modifier.size(18.dp), cs.error.copy(.65f))
}

@Composable
private fun LineaFormCardDeleteButton(
    onEliminar: () -> Unit,
    bloqueado: Boolean,
    cs: ColorScheme
) {
    // Deletion is disabled while bloqueado is true.
    AppIconButton(onEliminar, enabled = !bloqueado) { LineaFormCardDeleteIcon(cs) }
}

@Composable
private fun LineaFormCardImageIcon(cs: ColorScheme) {
    // No description is passed because this icon is only a placeholder picture.
    AppIcon(AppIcons.image, null, Modifier.size(22.dp), cs.onSurfaceVariant.copy(.55f))
}

@Composable
private fun LimpiarXContent(onLimpiar: () -> Unit) {
    // The clip comes before the hover, pointer and click modifiers, so the hover highlight and
    // click ripple stay within the 24dp circle.
    Box(
        Modifier.size(24.dp).clip(CircleShape).appHover(true).desktopPointer(true).clickable(onClick = onLimpiar),
        Alignment.Center
    ) {
        AppIcon(AppIcons.close, "Quitar", Modifier.size(16.dp), AppTheme.colorScheme.onSurfaceVariant)
    }
}
