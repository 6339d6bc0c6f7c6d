package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Header row of a card: an icon beside a title and subtitle, with an optional trailing action.
@Composable
private fun EncabezadoTarjeta(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    accion: (@Composable () -> Unit)? = null
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge), verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(40.dp)
                .clip(AppTheme.shapes.large).background(cs.primaryContainer),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(icono, null, tint = cs.onPrimaryContainer, modifier = Modifier.size(22.dp))
        }
        // Weight 1 gives the text column all width left over after the icon box and the action, so
        // the action stays at the trailing edge and long titles get the squeeze.
        Column(modifier = Modifier.weight(1f)) {
            AppText(text = titulo, color = cs.onSurface, style = ty.titleMedium, fontWeight = FontWeight.SemiBold)
            AppText(text = subtitulo, color = cs.onSurfaceVariant, style = ty.bodyMedium)
        }
        // With no action, nothing is emitted after the text column.
        accion?.invoke()
    }
}
