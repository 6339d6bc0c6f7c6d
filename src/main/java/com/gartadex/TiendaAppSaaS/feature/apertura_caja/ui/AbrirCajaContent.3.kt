package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.MovimientoSinTurnoItem
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Card listing the cash movements recorded while the register was closed, with a heading,
// an explanatory line and one row per movement showing its description and signed amount.
@Composable
private fun MovimientosSinTurnoCard(
    movimientos: List<MovimientoSinTurnoItem>,
    esPrimerTurno: Boolean,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // clip comes before background so the fill stays inside the rounded shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        ) {
            // The heading text next to the icon carries the meaning, so the icon has no content
            // description.
            AppIcon(
                imageVector = AppIcons.Warning,
                contentDescription = null,
                modifier = Modifier.size(Dimens.SmallIconSize),
                tint = cs.warningAccent,
            )
            Column {
                AppText(
                    text = "Movimientos con la caja cerrada",
                    color = cs.onSurfaceVariant, style = ty.labelSmall,
                )
                // On a first shift there is no earlier close, so the wording says the opening
                // balance comes from these movements.
                AppText(
                    text = if (esPrimerTurno) "El saldo inicial viene de estos movimientos, no de un cierre anterior"
                           else "Explican por qué el saldo cambió desde el último cierre",
                    color = cs.onSurfaceVariant.copy(alpha = 0.70f), style = ty.bodySmall,
                )
            }
        }
        AppDivider()
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        ) {
            // An empty list still draws the header and divider, with an empty body.
            movimientos.forEach { mov ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                ) {
                    // A null descripcion falls back to tipoMovimiento. Weight 1f lets the text
                    // take the remaining width, which keeps the amount at the row's end.
                    AppText(
                        text = mov.descripcion ?: mov.tipoMovimiento,
                        modifier = Modifier.weight(1f),
                        color = cs.onSurface, style = ty.bodySmall,
                    )
                    // The sign comes from esIngreso, not from the sign of monto, so monto is
                    // expected as a magnitude. It goes through aCentavos and then formatoCentavos.
                    // Income is shown in green and anything else in the warning colour.
                    AppText(
                        text = (if (mov.esIngreso) "+ Q " else "- Q ") + formatoCentavos(aCentavos(mov.monto)),
                        color = if (mov.esIngreso) cs.successGreen else cs.warningAccent,
                        fontWeight = FontWeight.SemiBold,
                        style = ty.bodySmall.merge(TNUM),
                    )
                }
            }
        }
    }
}
