package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Tabular figures so that numbers line up between rows.
private val TNUM = TextStyle(fontFeatureSettings = "tnum")

@Composable
private fun RankFila(item: RankItem, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Only the first position is highlighted: its number, avatar background and placeholder letter
    // use the primary colors.
    val primero = item.posicion == 1
    // Clip comes before clickable so the ripple stays inside the rounded shape, and padding comes
    // after it so the padded area is also tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .desktopPointer(true)
            .clickable(onClick = onClick)
            .padding(vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed width keeps names aligned whether the position has one digit or more.
        AppText(
            item.posicion.toString(),
            modifier = Modifier.width(Dimens.reportRankWidth),
            color = if (primero) cs.primary else cs.onSurfaceVariant,
            fontWeight = if (primero) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            style = ty.titleSmall.merge(TNUM),
        )
        // While no image is shown, the placeholder shows the first letter of the name in upper
        // case; an empty name gives an empty placeholder.
        AppImagenRemota(
            urlPath = item.thumb,
            contentDescription = item.nombre,
            modifier = Modifier
                .size(Dimens.companyAvatarSize)
                .clip(AppTheme.shapes.large)
                .background(if (primero) cs.primaryContainer else cs.surfaceVariant),
            variante = VarianteImagen.THUMB,
            placeholder = {
                AppText(
                    item.nombre.take(1).uppercase(),
                    color = if (primero) cs.onPrimaryContainer else cs.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.titleSmall,
                )
            },
        )
        // The weight takes the leftover width, pushing the value column to the end; long names
        // wrap to two lines, then get an ellipsis.
        AppText(
            item.nombre,
            modifier = Modifier.weight(1f),
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = ty.bodyMedium,
        )
        Column(horizontalAlignment = Alignment.End) {
            // Kept to one line with tabular figures so values line up down the list.
            AppText(
                item.valor,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                style = ty.bodyMedium.merge(TNUM),
            )
            AppText(item.sub, color = cs.onSurfaceVariant, style = ty.labelSmall)
        }
    }
}
