package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlin.math.roundToLong

/**
 * Resumen aritmético de UNA línea, con la diferencia vs el costo anterior.
 * Muestra el desglose +impuesto/−descuento y, si el
 * ítem tiene precio de venta, una sección de rentabilidad con un indicador
 * (color + flecha + etiqueta) de qué le pasó a la ganancia.
 *
 * @param descuentoPct % de descuento de la línea (p. ej. `"10"`), solo
 *   informativo para la etiqueta. null si no aplica.
 */
@Composable
internal fun ResumenLineaCard(
    costoAnteriorCents: Long?,
    costoNuevoCents: Long,
    stockBase: String,
    subtotalCents: Long,
    descuentoCents: Long,
    impuestoCents: Long,
    precioVentaCents: Long?,
    descuentoPct: String? = null
) {
    val cs = AppTheme.colorScheme
    // A previous cost that is null or zero counts as no previous cost, so the difference stays 0
    // and the "previous" and "difference" rows are hidden.
    val hayAnterior = costoAnteriorCents != null && costoAnteriorCents > 0
    // Positive means the supplier raised the price. For example, 1200 → 1500 gives 300, shown in
    // error color with a "+".
    val diff = if (hayAnterior) costoNuevoCents - costoAnteriorCents!! else 0L
    val costoColor = when {
        diff > 0 -> cs.error
        diff < 0 -> cs.getSuccessGreen()
        else -> cs.onSurface
    }

    // Rentabilidad (solo si el ítem tiene precio de venta). La comparación
    // "antes vs ahora" se marca a color, no solo por el signo.
    val pv = precioVentaCents
    val hayPv = pv != null && pv > 0
    // The "before" margin needs both a sale price and a previous cost. For example, a price of
    // 2000 with cost 1200 → 1500 goes from 800 to 500 and is shown in error color.
    val margenAntes = if (hayPv && hayAnterior) pv!! - costoAnteriorCents!! else null
    val margenAhora = if (hayPv) pv!! - costoNuevoCents else null
    val margenColor = when {
        // With no comparison, or an unchanged margin, the color stays neutral.
        margenAntes == null || margenAhora == null -> cs.onSurface
        margenAhora > margenAntes -> cs.getSuccessGreen()   // desvio que mejoró la ganancia
        margenAhora < margenAntes -> cs.error               // desvio que la achicó
        else -> cs.onSurface
    }

    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .border(Dimens.borderWidth, cs.outlineVariant, AppTheme.shapes.medium)
            .background(cs.surface)
            .padding(horizontal = 14.dp, vertical = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // ── Costos ──
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            TituloResumen("Costo del proveedor")
            if (hayAnterior) {
                FilaKV("Costo anterior", costoAnteriorCents!!.qCentavos())
            }
            FilaKV("Costo nuevo", costoNuevoCents.qCentavos())
            // Si la línea tiene descuento, se muestra el costo neto efectivo
            // (costo × fracción restante del subtotal).
            if (descuentoCents > 0 && subtotalCents > 0) {
                // The cost is scaled in Double and rounded. For example, a cost of 1000 with
                // subtotal 5000 and discount 500 gives 1000 × 4500 / 5000 = 900. The subtotalCents
                // > 0 guard avoids dividing by zero.
                FilaKV(
                    "Costo con descuento",
                    (costoNuevoCents.toDouble() * (subtotalCents - descuentoCents) / subtotalCents)
                        .roundToLong().qCentavos()
                )
            }
            if (hayAnterior) {
                FilaConFlecha(
                    "Diferencia",
                    (if (diff > 0) "+" else "") + diff.qCentavos(),
                    costoColor,
                    flecha(diff)
                )
            }
        }

        AppDivider()

        // ── Cuenta de la línea ──
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            TituloResumen("Dinero de la línea")
            FilaKV("Entra al stock", stockBase)
            FilaKV("Subtotal", subtotalCents.qCentavos())
            if (descuentoCents > 0) {
                // The percent is added to the label only when it is non-blank.
                val etiquetaDescuento = if (!descuentoPct.isNullOrBlank())
                    "Descuento ($descuentoPct%)" else "Descuento"
                FilaKV(etiquetaDescuento, "− " + descuentoCents.qCentavos())
            }
            if (impuestoCents > 0) {
                FilaKV("Impuesto", "+ " + impuestoCents.qCentavos())
            }
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    texto = "Total",
                    modifier = Modifier.weight(1f),
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = AppTheme.typography.bodyMedium
                )
                // The total is derived here, not received. For example, 5000 − 500 + 450 = 4950.
                AppText(
                    texto = (subtotalCents - descuentoCents + impuestoCents).qCentavos(),
                    color = cs.primary,
                    fontWeight = FontWeight.Bold,
                    style = AppTheme.typography.titleSmall.merge(TNUM)
                )
            }
        }

        // ── Rentabilidad ──
        if (hayPv && margenAhora != null) {
            AppDivider()
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                TituloResumen("Rentabilidad")
                if (margenAntes != null) {
                    FilaKV("Ganancia antes", margenAntes.qCentavos())
                }
                // The arrow appears only when there is a previous margin to compare against.
                FilaConFlecha(
                    if (margenAntes != null) "Ganancia ahora" else "Ganancia",
                    margenAhora.qCentavos(),
                    margenColor,
                    if (margenAntes != null) flecha(margenAhora - margenAntes) else null
                )
            }
        }
    }
}
