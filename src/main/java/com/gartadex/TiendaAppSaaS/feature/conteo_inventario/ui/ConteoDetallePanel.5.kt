package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Header of the warehouse section in the inventory count detail panel. It shows
// the warehouse name and, while the count is a draft, a short hint that changes
// with whether the count is general or per warehouse.
@Composable
private fun BodegaDelConteo(
    data: ConteoDetalleResponse,
    esBorrador: Boolean,
) {
    val c = AppTheme.colorScheme
    val t = AppTheme.typography
    // conteoGeneral is nullable, so both null and false mean a per-warehouse count. Only an
    // explicit true makes it general.
    val general = data.conteoGeneral == true
    // A general count ignores bodegaNombre entirely. For a per-warehouse count, a missing name
    // falls back to the main warehouse label.
    val nombre = if (general) "Todas las bodegas" else (data.bodegaNombre ?: "Bodega principal")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(
                if (esBorrador) c.primaryContainer.copy(alpha = 0.45f)
                else c.surfaceVariant.copy(alpha = 0.45f),
            )
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(AppTheme.shapes.medium)
                    .background(c.surface),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is decorative because the text beside it carries the meaning, so it has
                // no content description.
                AppIcon(
                    AppIcons.warehouse,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = if (esBorrador) c.primary else c.onSurfaceVariant,
                )
            }
            // weight(1f) gives the text column only the width left after the icon box. This lets a
            // long warehouse name be cut to one line with an ellipsis instead of pushing the row
            // wider.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    if (esBorrador) "Contando en" else "Bodega revisada",
                    color = c.onSurfaceVariant,
                    style = t.labelSmall,
                )
                AppText(
                    nombre,
                    color = c.onSurface,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = t.titleLarge,
                )
            }
        }
        // The hint only appears while the count is a draft. A finished count shows just the
        // warehouse header, with neutral colours.
        if (esBorrador) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top,
            ) {
                AppIcon(
                    AppIcons.info,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = c.onSurface,
                )
                AppText(
                    buildAnnotatedString {
                        if (general) {
                            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                append("Indica en cada registro la bodega donde contaste.")
                            }
                            append(" Cada bodega se cuadra por separado contra su propia existencia.")
                        } else {
                            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                // This uses the same null fallback as the header, but worded to
                                // fit inside the sentence. Keep the two in step if the fallback
                                // changes.
                                append("Cuenta solo lo que está en ${data.bodegaNombre ?: "la bodega principal"}.")
                            }
                            append(" No incluyas producto de otras bodegas: el sistema compara contra la existencia de esta bodega y el cuadre no coincidiría.")
                        }
                    },
                    color = c.onSurface,
                    style = t.bodySmall,
                )
            }
        }
    }
}
