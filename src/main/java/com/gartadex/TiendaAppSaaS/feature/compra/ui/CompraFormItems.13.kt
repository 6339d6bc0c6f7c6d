package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlin.math.abs

fun lineaDescuentoTexto(linea: LineaCompraItemForm): String? {
    val cents = linea.descuentoComercialCents ?: 0L
    // A missing or non-positive discount yields null, so no discount line is shown.
    if (cents <= 0L) return null
    val pct = decimalOrNull(linea.descuentoComercialPct)
    // The percentage appears only for percent-type discounts with a parsed value above zero;
    // otherwise only the amount is shown.
    return if (!linea.descuentoComercialEsMonto && pct != null && pct.signum() > 0) {
        "Descuento ${textoCorto(pct)}% (${qCentavos(cents)})"
    } else {
        "Descuento ${qCentavos(cents)}"
    }
}

// Shows the final cost per presentation and, when the factor splits it, per unit;
// the purchase cost is struck through when it differs from the final one.
@Composable
fun CostoFinalLinea(
    compraPres: Double?,
    finalPres: Double,
    factor: Double,
    presentacion: String,
    unidad: String,
    etiqueta: String? = null,
) {
    val cs = AppTheme.colorScheme
    // A factor of 1 would repeat the same figure, and zero or negative factors can't divide, so
    // both skip the per-unit part.
    val descompone = factor > 0 && factor != 1.0
    // Differences under one millionth count as equal, so floating-point noise doesn't strike
    // through an unchanged cost.
    val conTachado = compraPres != null && abs(compraPres - finalPres) >= 0.000_001
    val tachado = SpanStyle(color = cs.onSurfaceVariant, textDecoration = TextDecoration.LineThrough)
    val fuerte = SpanStyle(color = if (compraPres != null) cs.primary else cs.onSurface, fontWeight = FontWeight.SemiBold)
    val texto = buildAnnotatedString {
        etiqueta?.let { append("$it: ") }
        if (conTachado) {
            withStyle(tachado) { append(qCosto(compraPres!!)) }
            append(" ")
        }
        withStyle(fuerte) { append(qCosto(finalPres)) }
        append(" /${presentacion.ifBlank { "presentación" }}")
        if (descompone) {
            append("   ")
            if (conTachado) {
                withStyle(tachado) { append(qCosto(compraPres!! / factor)) }
                append(" ")
            }
            withStyle(fuerte) { append(qCosto(finalPres / factor)) }
            append(" /$unidad")
        }
    }
    AppText(texto, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
}
