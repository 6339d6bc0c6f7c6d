package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlinx.coroutines.delay

@Composable
private fun AvisoPdfBanner(aviso: AvisoPdf, onCerrar: () -> Unit) {
    val cs = AppTheme.colorScheme
    // Anything that is not Listo gets the warning colours and icon.
    val listo = aviso is AvisoPdf.Listo
    // Auto-cierre: más corto cuando guarda OK, más largo tras un fallo.
    LaunchedEffect(aviso) {
        delay(if (listo) 2_000L else 6_000L)
        onCerrar()
    }
    val contenido = if (listo) cs.successGreen else cs.warningAccent
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(if (listo) cs.successGreenContainer else cs.warningContainer)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No contentDescription because the text next to the icon carries the same meaning.
        AppIcon(
            vector = if (listo) AppIcons.CheckCircle else AppIcons.Warning,
            contentDescription = null,
            tint = contenido,
        )
        when (aviso) {
            is AvisoPdf.Listo -> {
                AppText(
                    text = "PDF listo",
                    style = AppTheme.typography.labelLarge,
                    color = contenido,
                    fontWeight = FontWeight.SemiBold,
                )
                // The weight takes the width left after the title, so a long file name is cut with
                // an ellipsis instead of pushing the row wider.
                AppText(
                    text = aviso.nombre,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
            }
            is AvisoPdf.Error -> {
                // Errors have no title, so the message fills the row and is allowed two lines.
                AppText(
                    text = aviso.mensaje,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurface,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
