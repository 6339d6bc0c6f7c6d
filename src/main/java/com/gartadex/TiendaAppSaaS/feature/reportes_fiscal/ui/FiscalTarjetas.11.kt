package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.absoluto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Tabular figures give every digit the same width, so amounts line up and don't shift sideways
 * when their value changes.
 */
private val TNUM_FISCAL = androidx.compose.ui.text.TextStyle(fontFeatureSettings = "tnum")

private fun RangoFecha.nombreTipo(): String = when (this) {
    RangoFecha.HOY -> "Día"
    RangoFecha.SEMANA -> "Semana"
    RangoFecha.MES -> "Mes"
    RangoFecha.ANIO -> "Año"
}

// --------------------------- Piezas base -----------------------------------

@Composable
private fun ImpuestoCardContent(
    impuesto: Decimal?,
    ty: androidx.compose.material3.Typography,
    aFavor: Boolean,
    cs: androidx.compose.material3.ColorScheme,
    pequeno: Boolean,
    state: ReporteFiscalUiState,
    remanente: Decimal,
    cobertura: Float,
    debito: Decimal,
    credito: Decimal,
) {
    Column(
        Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = when {
                    pequeno -> "Impuesto estimado a pagar"
                    aFavor -> "IVA a favor"
                    else -> "IVA estimado a pagar"
                },
                modifier = Modifier.weight(1f),
                color = cs.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
                style = ty.labelLarge,
            )
            // Etiqueta del periodo dentro de la propia tarjeta.
            AppText(state.periodo.etiqueta(state.hoy), style = ty.labelMedium, color = cs.onSurfaceVariant)
        }
        // Shows the absolute value, so a balance in favour never appears negative; the label and
        // the green colour carry the sign. A null tax shows a dash.
        AppText(
            text = impuesto?.absoluto()?.formatCurrencyWithSymbol() ?: "—",
            style = ty.displaySmall.merge(TNUM_FISCAL),
            fontWeight = FontWeight.ExtraBold,
            color = if (aFavor) cs.successGreen else cs.onSurface,
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(ty.titleLarge.fontSize, ty.displaySmall.fontSize),
        )
        // El subtítulo aclara qué crédito se usó en el cálculo.
        AppText(
            text = when {
                // Branch order sets priority: small taxpayer, then missing purchases, then in
                // favour. The in-favour wording never appears while purchase credit is
                // unavailable.
                pequeno -> "5% de lo facturado (pequeño contribuyente). Tus compras no generan crédito fiscal"
                !state.comprasDisponible -> "Solo IVA de ventas: el crédito de compras aún no está disponible"
                aFavor -> "Tu crédito supera el IVA de ventas; el remanente pasa al siguiente mes"
                remanente.signum() > 0 ->
                    "IVA de ventas menos el crédito de tus compras y el remanente del mes anterior"
                else -> "IVA de ventas menos el crédito de tus compras con factura"
            },
            style = ty.bodySmall,
            color = cs.onSurfaceVariant,
        )
        // Small taxpayers get no coverage bar or sales/purchases split, because their purchases
        // produce no credit.
        if (pequeno) {
            Row(
                Modifier.fillMaxWidth().padding(top = Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                verticalAlignment = Alignment.Top,
            ) {
                LeyendaIva(cs.primary, "Facturado", state.resumen.facturado.formatCurrencyWithSymbol(), Modifier.weight(1f))
                LeyendaIva(cs.onSurfaceVariant, "Tasa", "5%", Modifier.weight(1f))
            }
        } else {
            Spacer(Modifier.height(Dimens.spaceMedium))
            BarraCobertura(cobertura)
            Row(
                Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                verticalAlignment = Alignment.Top,
            ) {
                LeyendaIva(cs.primary, "IVA ventas", debito.formatCurrencyWithSymbol(), Modifier.weight(1f))
                LeyendaIva(
                    cs.successGreen,
                    "IVA compras",
                    if (state.comprasDisponible) credito.formatCurrencyWithSymbol() else "No disponible",
                    Modifier.weight(1f),
                )
            }
            // Solo se muestra si hay remanente del mes anterior.
            if (remanente.signum() > 0) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.Top,
                ) {
                    AppText(
                        text = "Remanente del mes anterior",
                        style = ty.labelMedium,
                        color = cs.onSurfaceVariant,
                    )
                    AppText(
                        text = remanente.formatCurrencyWithSymbol(),
                        style = ty.labelMedium.merge(TNUM_FISCAL),
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSurface,
                    )
                }
            }
            // Needs positive sales IVA, so no percentage appears when there is nothing to cover.
            if (state.comprasDisponible && debito.signum() > 0) {
                // toInt truncates, so a coverage of 0.876 reads as 87%.
                val pct = (cobertura * 100).toInt()
                AppText(
                    text = if (remanente.signum() > 0)
                        "Tu crédito cubre el $pct% del IVA de ventas"
                    else
                        "Tus compras cubren el $pct% del IVA de ventas",
                    style = ty.labelMedium,
                    color = cs.onSurfaceVariant,
                )
            }
        }
        // Shown in both layouts, after the branch.
        LineaPlazo(state.periodo, state.hoy)
    }
}
