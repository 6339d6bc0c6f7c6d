package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor

/**
 * Card showing one amount. compacto shrinks padding, spacing and text styles for narrow layouts.
 */
@Composable
private fun KpiCard(
    modifier: Modifier,
    label: String,
    valor: Decimal?,
    sub: String?,
    compacto: Boolean,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(
        modifier
            .clip(AppTheme.shapes.large)
            .background(cs.background)
            .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.large)
    ) {
        Column(
            Modifier.padding(
                horizontal = if (compacto) 10.dp else Dimens.spaceLarge,
                vertical = if (compacto) 8.dp else Dimens.spaceMedium,
            ),
            verticalArrangement = Arrangement.spacedBy(if (compacto) 2.dp else 4.dp),
        ) {
            AppText(
                label,
                style = if (compacto) ty.labelSmall else ty.labelMedium,
                color = cs.onSurfaceVariant,
                fontWeight = if (compacto) null else androidx.compose.ui.text.font.FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null valor shows an em dash rather than a formatted amount. The value stays on one
            // line and ellipsizes, so long amounts are cut, not wrapped.
            AppText(
                valor?.formatCurrencyWithSymbol() ?: "—",
                style = (if (compacto) ty.titleSmall else ty.headlineSmall).merge(TNUM),
                color = cs.onSurface,
                fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null sub drops the line entirely, so cards with and without it differ in height.
            if (sub != null) {
                AppText(
                    sub,
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** Chips mostrados cuando hay algún filtro activo; sin filtros no se muestra nada. */
@Composable
private fun FiltrosActivos(state: PrestamosUiState, actions: PrestamosActions) {
    val chips = chipsFiltrosActivos(state)
    // With no active filters, nothing is emitted: no padding, no "Activos:" label.
    if (chips.isEmpty()) return
    val cs = AppTheme.colorScheme
    androidx.compose.foundation.layout.FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "Activos:",
            style = AppTheme.typography.labelMedium,
            color = cs.onSurfaceVariant,
            modifier = Modifier.align(Alignment.CenterVertically),
        )
        // Every chip is drawn selected and the whole chip runs its removal action on click. The
        // close icon has no click handler of its own and only marks the chip as removable.
        chips.forEach { (label, accion) ->
            FilterChip(
                selected = true,
                onClick = accion,
                label = { Text(label) },
                trailingIcon = {
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = "Quitar filtro",
                        modifier = Modifier.size(14.dp),
                    )
                },
            )
        }
    }
}
