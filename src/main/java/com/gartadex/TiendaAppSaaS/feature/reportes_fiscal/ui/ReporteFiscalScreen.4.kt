package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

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

// Banner que indica si el PDF está listo o falló; se cierra solo tras una espera.
@Composable
private fun AvisoPdfBanner(aviso: AvisoPdfFiscal, onCerrar: () -> Unit) {
    // This single flag picks the colors, the icon and the close delay, so they always agree with
    // the notice type.
    val ok = aviso is AvisoPdfFiscal.Listo
    val c = AppTheme.colorScheme
    val colorTexto = if (ok) c.successGreen else c.warningAccent
    val colorFondo = if (ok) c.successGreenContainer else c.warningContainer

    // Autocierre: éxito rápido, error algo más tarde.
    LaunchedEffect(aviso) {
        // Success closes after 2 s and an error after 6 s.
        delay(if (ok) 2_000L else 6_000L)
        onCerrar()
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(colorFondo)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the text next to it states the outcome.
        AppIcon(
            if (ok) AppIcons.checkCircle else AppIcons.warning,
            null,
            tint = colorTexto,
        )
        when (aviso) {
            is AvisoPdfFiscal.Listo -> {
                AppText(
                    "PDF listo",
                    style = AppTheme.typography.labelLarge,
                    color = colorTexto,
                    fontWeight = FontWeight.SemiBold,
                )
                // The weight gives the name only the width left after the icon and label, so a
                // long name is cut with an ellipsis and does not push them aside.
                AppText(
                    aviso.nombre,
                    style = AppTheme.typography.bodySmall,
                    color = c.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
            }
            is AvisoPdfFiscal.Error -> AppText(
                aviso.mensaje,
                style = AppTheme.typography.bodySmall,
                color = c.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
