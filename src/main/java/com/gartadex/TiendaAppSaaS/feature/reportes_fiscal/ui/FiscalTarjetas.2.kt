package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.AfiliacionIva
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CierreMesFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.absoluto
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Card announcing the closing of the previous fiscal month, its tax amount and its due date.
@Composable
internal fun AvisoCierreMes(
    state: ReporteFiscalUiState,
    impuestoDe: (CierreMesFiscal) -> Decimal?,
    onVer: (PeriodoFiscal) -> Unit,
) {
    // Sin historial de cierres, todavia no hay aviso que mostrar.
    val cierre = state.cierreAnterior ?: return
    // Si el mes vigente es ya ese que se acaba de cerrar, no hay aviso: el usuario esta en el.
    if (state.periodo == cierre.periodo) return

    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val impuesto = impuestoDe(cierre)
    val pequeno = cierre.ventas.afiliacion == AfiliacionIva.PEQUENO_CONTRIBUYENTE

    // Order matters: null yields no detail line, and the small-taxpayer check runs before the sign
    // check, so only other affiliations ever get the credit wording.
    val detalle = when {
        impuesto == null -> null
        pequeno -> "Impuesto estimado (5%) ${impuesto.formatCurrencyWithSymbol()}"
        // A negative amount is a credit carried to the next month and is shown unsigned, e.g. -150
        // appears as 150 with the "a favor" text.
        impuesto.signum() < 0 ->
            "IVA a favor ${impuesto.absoluto().formatCurrencyWithSymbol()}, pasa al mes siguiente"
        else -> "IVA estimado a pagar ${impuesto.formatCurrencyWithSymbol()}"
    }
    // Remembered so the same source survives recomposition; it is shared with appHover so hover
    // styling follows the same interactions as the click, since the default indication is turned
    // off.
    val fuente = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.secondaryContainer)
            .appHover(true, fuente)
            .clickable(interactionSource = fuente, indication = null, role = Role.Button) {
                // Opens the closed period, not the one currently selected.
                onVer(cierre.periodo)
            }
            .padding(horizontal = 14.dp, vertical = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            AppIcons.eventAvailable,
            null,
            modifier = Modifier.size(22.dp),
            tint = cs.onSecondaryContainer,
        )
        // Weight makes the text column take the leftover width, pushing "Ver" and the chevron to
        // the trailing edge.
        Column(modifier = Modifier.weight(1f)) {
            // The period label is built relative to state.hoy.
            AppText(
                text = "${cierre.periodo.etiqueta(state.hoy)} cerró",
                style = ty.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = cs.onSecondaryContainer,
            )
            if (detalle != null) {
                AppText(
                    text = detalle,
                    style = ty.bodySmall,
                    color = cs.onSecondaryContainer,
                )
            }
            // Fecha limite para declarar el periodo cerrado, si la hay.
            cierre.periodo.plazoDeclaracion?.let { plazo ->
                AppText(
                    text = "Plazo para declarar hasta el ${PeriodoFiscal.fechaPlazo(plazo)}",
                    style = ty.bodySmall,
                    color = cs.onSecondaryContainer.copy(alpha = 0.8f),
                )
            }
        }
        AppText(
            text = "Ver",
            style = ty.labelLarge,
            fontWeight = FontWeight.SemiBold,
            color = cs.onSecondaryContainer,
        )
        AppIcon(AppIcons.chevronRight, null, tint = cs.onSecondaryContainer)
    }
}
