package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * A null quantity renders as an em dash instead of a number.
 */
private fun Decimal?.texto(): String = this?.let { textoCantidad(it) } ?: "—"

/** Diferencia conteo-vs-sistema con color de feedback (verde sobra, rojo falta). */
@Composable
fun DiferenciaTexto(diferencia: Decimal) {
    val cs = AppTheme.colorScheme
    val signo = diferencia.signum()
    val etiqueta = when {
        // Only a positive difference gets an explicit "+"; zero and negative values use
        // textoCantidad's output unchanged.
        signo > 0 -> "Dif +${textoCantidad(diferencia)}"
        else -> "Dif ${textoCantidad(diferencia)}"
    }
    AppText(
        etiqueta,
        style = AppTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
        color = when {
            signo > 0 -> cs.successGreen
            // A zero difference falls through to the neutral color.
            signo < 0 -> cs.error
            else -> cs.onSurfaceVariant
        },
    )
}

/** Desglose por registro: "a + b = total unidad"; con un solo registro, solo el total. */
fun descomposicion(registros: List<ConteoRegistroResponse>, unidad: String?): String {
    // A record without cantidadBase counts as zero, so it still appears as a "0" term. For
    // example, 2, null and 3 give three parts totalling 5.
    val bases = registros.map { it.cantidadBase ?: Decimal.ZERO }
    val total = bases.fold(Decimal.ZERO) { acc, v -> acc.mas(v) }
    // A null unit adds no suffix and no trailing space.
    val sufijo = unidad?.let { " $it" } ?: ""
    // Only an exact single record drops the "a + b =" breakdown.
    if (bases.size == 1) return "${textoCantidad(total)}$sufijo"
    val partes = bases.joinToString(" + ") { textoCantidad(it) }
    return "$partes = ${textoCantidad(total)}$sufijo"
}

@Composable
fun ConteoItemEstadoChip(estado: String?) {
    val cs = AppTheme.colorScheme
    // EN_CONTEO shares the error styling of CON_DIFERENCIA. Any other value shows its raw text, or
    // a dash when null, in neutral colors.
    when (estado) {
        "CUADRADO" -> SubtleTag(
            text = "Cuadró",
            container = cs.successGreen.copy(alpha = 0.12f),
            content = cs.successGreen,
        )
        "AJUSTADO" -> SubtleTag(
            text = "Ajustado",
            container = cs.primary.copy(alpha = 0.12f),
            content = cs.primary,
        )
        "CON_DIFERENCIA" -> SubtleTag(
            text = "Con diferencia",
            container = cs.error.copy(alpha = 0.12f),
            content = cs.error,
        )
        "EN_CONTEO" -> SubtleTag(
            text = "En revisión",
            container = cs.error.copy(alpha = 0.12f),
            content = cs.error,
        )
        else -> SubtleTag(
            text = estado ?: "—",
            container = cs.surfaceVariant,
            content = cs.onSurfaceVariant,
        )
    }
}

@Composable
private fun AvisoBanner(
    icono: ImageVector,
    tinte: Color,
    fondo: Color,
    texto: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(fondo)
            .padding(Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        AppIcon(
            icono,
            null,
            Modifier.size(18.dp),
            tinte,
        )
        // weight(1f) gives the text the remaining width so long messages wrap. Top alignment keeps
        // the icon beside the first line.
        AppText(
            text = texto,
            style = AppTheme.typography.labelSmall,
            color = AppTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f),
        )
    }
}
