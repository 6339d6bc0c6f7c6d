/*
 * Draws an AvisoPdf as one row. A single listo flag picks the icon, the tint and the background
 * together, and the variant's own text fills the rest. The caller owns visibility: the banner only
 * asks to be hidden through onCerrar, timed by an effect keyed on the aviso.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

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
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.coroutines.delay

// Moved verbatim from ReporteProductosAlertas.kt, so the screen's header can show it.
// Banner that reports whether a PDF is ready or failed, and closes itself after a delay.
@Composable
fun AvisoPdfBanner(aviso: AvisoPdf, onCerrar: () -> Unit) {
    val cs = AppTheme.colorScheme
    val listo = aviso is AvisoPdf.Listo
    // Se oculta solo tras unos segundos.
    LaunchedEffect(aviso) {
        // Keyed on aviso, so a new notice restarts the timer. A ready notice waits 2 seconds and
        // an error waits 6. If the banner leaves composition before then, the effect is cancelled
        // and onCerrar is not called.
        delay(if (listo) 2_000L else 6_000L)
        onCerrar()
    }
    val color = if (listo) cs.successGreen else cs.warningAccent
    val fondo = if (listo) cs.successGreenContainer else cs.warningContainer
    Row(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(fondo)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(if (listo) AppIcons.CheckCircle else AppIcons.Warning, contentDescription = null, tint = color)
        // Exhaustive over the two variants. A ready notice shows a title plus the file name, kept
        // to one ellipsized line by weight(1f). An error shows its message, ellipsized after two
        // lines.
        when (aviso) {
            is AvisoPdf.Listo -> {
                AppText("PDF listo", style = AppTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold, color = color)
                AppText(
                    aviso.nombre,
                    color = cs.onSurface,
                    style = AppTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
            }
            is AvisoPdf.Error -> AppText(
                aviso.mensaje,
                color = cs.onSurface,
                style = AppTheme.typography.bodySmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
