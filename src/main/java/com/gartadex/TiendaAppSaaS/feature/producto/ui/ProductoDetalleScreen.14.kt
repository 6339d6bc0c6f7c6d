package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun VentaBloqueadaCard(
    motivo: String?,
    puedeEditar: Boolean,
    onDesbloquear: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.errorContainer)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // The icon is decorative; the title text carries the meaning for accessibility.
        AppIcon(
            icon = AppIcons.lock,
            contentDescription = null,
            tint = cs.onErrorContainer,
            modifier = Modifier.size(22.dp),
        )
        Column(
            modifier = Modifier.weight(1f),
        ) {
            AppText(
                text = "Venta bloqueada",
                style = AppTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = cs.onErrorContainer,
            )
            AppText(
                text = motivo ?: "No se puede agregar en el punto de venta.",
                style = AppTheme.typography.bodySmall,
                color = cs.onErrorContainer,
            )
        }
        // Without edit permission the card only informs and offers no unlock action.
        if (puedeEditar) {
            AppTextButton(onClick = onDesbloquear) {
                AppText(
                    text = "Desbloquear",
                    style = AppTheme.typography.labelLarge,
                    fontWeight = FontWeight.Medium,
                    color = cs.onErrorContainer,
                )
            }
        }
    }
}

@Composable
private fun MovimientoCard(m: MovimientoReadResponse, simbolo: String) {
    val esPositivo = m.esEntrada
    val color = if (esPositivo) AppTheme.colorScheme.success else AppTheme.colorScheme.error
    // The sign comes only from esEntrada, not from the sign of cantidad. The negative mark is the
    // Unicode minus sign, not a hyphen.
    val signo = if (esPositivo) "+" else "−"
    // Parsing and formatting rerun only when createdAt changes, not on every recomposition.
    val fecha = remember(m.createdAt) { formatDateTime(parseIso(m.createdAt)) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(AppTheme.colorScheme.surface)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        // The weight takes the leftover width, so the quantity column keeps its full size and long
        // texts ellipsize instead.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(
                text = m.tipo.replace('_', ' ').lowercase().replaceFirstChar { it.uppercase() },
                style = AppTheme.typography.titleSmall.copy(fontSize = 14.sp),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            AppText(
                text = buildString {
                    append(fecha)
                    // The separator is added only with a non-blank userName, so the line never
                    // ends in a dangling dot.
                    if (!m.userName.isNullOrBlank()) {
                        append(" · ")
                        append(m.userName)
                    }
                },
                style = AppTheme.typography.labelSmall,
                color = AppTheme.colorScheme.textTertiary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Null or blank notes drop the row entirely instead of leaving an empty line.
            if (!m.notas.isNullOrBlank()) {
                AppText(
                    text = m.notas,
                    style = AppTheme.typography.labelSmall,
                    color = AppTheme.colorScheme.textSecondary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            // Monospace keeps digits the same width so quantities line up across cards.
            AppText(
                text = "$signo${fmtInt(m.cantidad)}",
                style = AppTheme.typography.titleSmall.copy(fontSize = 14.sp),
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
                color = color,
            )
            AppText(
                text = "Stock ${m.stockAnterior} → ${m.stockNuevo}",
                style = AppTheme.typography.labelSmall.copy(fontSize = 10.sp),
                fontFamily = FontFamily.Monospace,
                color = AppTheme.colorScheme.textTertiary,
            )
        }
    }
}
