package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoCertificacionCf
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import java.util.Locale

// Draws a single sale row with its checkbox, number and time, receptor, status and total.
@Composable
private fun VentaLoteRow(
    venta: CandidatoConsolidacion,
    checked: Boolean,
    onCheckedChange: (() -> Unit)?,
    onVer: (() -> Unit)?,
    checkHabilitado: Boolean = true,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val anulada = venta.estadoCertificacion == EstadoCertificacionCf.ANULADA

    // The row is clickable only when `onVer` is given, the same condition that shows the chevron.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onVer != null) Modifier.plegable(onClick = onVer) else Modifier)
            .padding(horizontal = Dimens.SpaceMedium, vertical = Dimens.SpaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onCheckedChange != null) {
            AppCheckbox(
                checked = checked,
                onCheckedChange = { onCheckedChange() },
                enabled = checkHabilitado,
            )
        } else {
            // This fixed-width placeholder takes the checkbox's slot so the number and total
            // columns stay aligned with selectable rows.
            Box(modifier = Modifier.width(Dimens.SpaceLarge))
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // `#numeroDia` y la hora en una sola línea
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
                verticalAlignment = Alignment.Top,
            ) {
                AppText(
                    text = "#${venta.numeroDia}",
                    color = cs.onSurface,
                    fontWeight = FontWeight.Medium,
                    style = ty.bodyMedium,
                )
                AppText(
                    text = horaFiscal(venta.fechaVenta),
                    color = cs.onSurfaceVariant,
                    style = ty.bodyMedium,
                )
            }
            // Shows the receptor name first, then the NIT, and falls back to "Consumidor Final". A
            // NIT of "CF" in any letter case counts as absent, and Locale.ROOT keeps that
            // comparison independent of the device locale.
            AppText(
                text = venta.receptorNombre
                    ?: venta.receptorNit?.takeIf { it.uppercase(Locale.ROOT) != "CF" }
                    ?: "Consumidor Final",
                color = cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = ty.bodySmall,
            )
            // The status label appears only on rows without a checkbox, so selectable rows show no
            // state text. CANDIDATA draws nothing, and INDIVIDUAL_PENDIENTE draws a label only
            // when `motivo` is non-null.
            if (onCheckedChange == null) {
                when (venta.estadoCertificacion) {
                    EstadoCertificacionCf.CERTIFICADA -> EtiquetaEstado("Ya certificada", cs.successGreen)
                    EstadoCertificacionCf.EN_PROCESO -> EtiquetaEstado("En proceso", cs.warningAccent)
                    EstadoCertificacionCf.CONSOLIDADA -> EtiquetaEstado("Consolidada", cs.successGreen)
                    EstadoCertificacionCf.ANULADA -> EtiquetaEstado("Anulada", cs.onSurfaceVariant)
                    EstadoCertificacionCf.INDIVIDUAL_PENDIENTE -> {
                        venta.motivo?.let { EtiquetaEstado(it.etiqueta, cs.warningAccent) }
                    }
                    EstadoCertificacionCf.CANDIDATA -> Unit
                }
            }
        }

        AppText(
            text = formatCurrencyWithSymbol(venta.total),
            color = if (anulada) cs.onSurfaceVariant else cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = ty.bodyMedium.merge(TNUM_FISCAL),
        )
        if (onVer != null) {
            AppIcon(
                icon = AppIcons.chevronRight,
                contentDescription = null,
                tint = cs.onSurfaceVariant,
                modifier = Modifier.padding(end = Dimens.SpaceSmall),
            )
        }
    }
}
