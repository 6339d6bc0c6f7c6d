package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Fuga
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Motor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun DeltaTexto(deltaPct: Decimal?) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A null delta means there is nothing to compare against, not a zero change.
    if (deltaPct == null) {
        AppText("— sin comparativo", color = cs.onSurfaceVariant, style = ty.labelMedium)
        return
    }
    // Zero counts as a rise, so an unchanged value shows a green ▲ rather than a red ▼.
    val sube = deltaPct.signum() >= 0
    // The arrow carries the sign, so only the magnitude is formatted; for example -0.05 becomes
    // 0.05 under a red ▼.
    val abs = if (sube) deltaPct else Decimal.ZERO - deltaPct
    val txt = (if (sube) "▲" else "▼") + " " + pctEntero(abs) + " vs previo"
    AppText(
        txt,
        color = if (sube) cs.successGreen else cs.dangerRed,
        style = ty.labelMedium,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
private fun MotorCard(
    motor: Motor?,
    modifier: Modifier,
    onProductoClick: (Long) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppElevatedCard(
        modifier = modifier,
        onClick = motor?.let { remember(onProductoClick, it) { { onProductoClick(it.productoId) } } },
    ) {
        motorCardContent(cs, motor, ty, this)
    }
}

@Composable
private fun FugaCard(
    fuga: Fuga?,
    modifier: Modifier,
    onProductoClick: (Long) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppElevatedCard(
        modifier = modifier,
        onClick = fuga?.let { remember(onProductoClick, it) { { onProductoClick(it.productoId) } } },
    ) {
        fugaCardContent(cs, fuga, ty, this)
    }
}

@Composable
private fun AvisoChip(texto: String, color: Color) {
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.medium)
            .background(color.copy(alpha = 0.14f))
            .padding(horizontal = Dimens.spaceMedium, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the text beside it carries the message.
        AppIcon(AppIcons.warning, null, modifier = Modifier.size(14.dp), tint = color)
        AppText(texto, color = color, style = AppTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold)
    }
}
