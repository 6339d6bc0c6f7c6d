package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxEntre
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Barra de participación de una bodega en el stock. */
@Composable
private fun BodegaBarra(
    bodega: RepartoBodega,
    total: Decimal,
    unidad: String?,
) {
    val cs = AppTheme.colorScheme
    // A total of zero or below gives 0f, so there is no division. A null or unparsable result from
    // aproxEntre also falls back to 0f.
    val fraccion = if (total.signum() > 0)
        bodega.cantidad.aproxEntre(total, 4)?.toString()?.toFloatOrNull() ?: 0f
    else 0f
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Row(
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The name takes the leftover width and ellipsizes, so quantity and percent stay
            // visible.
            AppText(
                text = bodega.nombre,
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.bodyMedium,
            )
            // The unit is appended with a leading space only when it is non-blank. A null or blank
            // unit shows the number alone.
            AppText(
                text = "${bodega.cantidad.textoCantidad()}${unidad?.takeIf { it.isNotBlank() }?.let { " $it" }.orEmpty()}",
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                style = AppTheme.typography.bodyMedium.merge(TNUM),
            )
            // toInt truncates, so a fraccion of 0.375 shows "37%". The fixed 36.dp width keeps the
            // percent column aligned across rows.
            AppText(
                text = "${(fraccion * 100).toInt()}%",
                modifier = Modifier.width(36.dp),
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelSmall,
            )
        }
        AppLinearProgressIndicator(
            progress = fraccion,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
