package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Card list for choosing the data type of a property; the selected card is highlighted and bordered.
@Composable
private fun TipoDatoSelectorCards(
    seleccionado: TipoDatoPropiedad,
    onSelect: (TipoDatoPropiedad) -> Unit,
    enabled: Boolean,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText("Tipo de dato", style = ty.labelLarge, color = cs.onSurface)
        // Only the types in creables get a card, so a selected type outside that list shows no
        // highlighted card.
        for (tipo in TipoDatoPropiedad.creables) {
            val sel = seleccionado == tipo
            val borde = if (sel) {
                // The border is drawn only on the selected card.
                Modifier.border(1.5.dp, cs.primary, AppTheme.shapes.medium)
            } else {
                Modifier
            }
            // Clip comes before background so the fill follows the rounded shape. Padding comes
            // last so the whole card, padding included, takes clicks.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.medium)
                        .background(
                            if (sel) {
                                cs.primaryContainer.copy(alpha = 0.45f)
                            } else {
                                cs.surfaceVariant.copy(alpha = 0.35f)
                            },
                        ).then(borde)
                        .appHover(enabled = enabled)
                        .desktopPointer(enabled = enabled)
                        .clickable(enabled = enabled) { onSelect(tipo) }
                        .padding(horizontal = Dimens.spaceMedium, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PropiedadLeadingIcon(tipo, sel = sel)
                // Weight 1 lets the text take the remaining width, which keeps the trailing icon
                // at the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    AppText(tipo.label, style = ty.titleSmall, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
                    AppText(descripcionTipo(tipo), style = ty.bodySmall, color = cs.onSurfaceVariant)
                }
                // Marked decorative because selection is also shown by the background and border.
                AppIcon(
                    if (sel) AppIcons.CheckCircle else AppIcons.RadioButtonUnchecked,
                    contentDescription = null,
                    tint = if (sel) cs.primary else cs.onSurfaceVariant,
                )
            }
        }
    }
}
