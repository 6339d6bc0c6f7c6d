package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem

/**
 * Compara dos desgloses por su campo `denominacion` y devuelve una fila por cada
 * denominación presente en alguno de ellos, de mayor a menor, con la cantidad contada
 * y la diferencia contada − dejada (positiva si sobra, negativa si falta).
 * Alinea por denominación, no por posición. Si [contadas] es `null` o está vacía se
 * devuelve una lista vacía; si [dejadas] es `null` o está vacía no hay comparación y
 * la cantidad dejada y la diferencia quedan en `null`.
 */
private fun compararDenominaciones(
    contadas: List<DetalleEfectivoItem>?,
    dejadas: List<DetalleEfectivoItem>?,
): List<FilaComparada> {
    // An empty or null counted list returns no rows even when left amounts exist.
    if (contadas.isNullOrEmpty()) return emptyList()
    val hayComparacion = !dejadas.isNullOrEmpty()
    // Duplicate denominations collapse: associateBy keeps the last item for each aCentavos key.
    val mapC = contadas.associateBy { it.denominacion.aCentavos() }
    val mapD = dejadas.orEmpty().associateBy { it.denominacion.aCentavos() }
    // Union of both key sets, so a denomination only left behind still gets a row with quantity
    // and subtotal 0.
    return (mapC.keys + mapD.keys)
        .sortedDescending()
        .map { dCents ->
            val c = mapC[dCents]
            val d = mapD[dCents]
            val cantidad = c?.cantidad ?: 0
            FilaComparada(
                cents = dCents,
                cantidad = cantidad,
                subtotalCents = c?.subtotal?.aCentavos() ?: 0L,
                if (hayComparacion) (d?.cantidad ?: 0) else null,
                delta = if (hayComparacion) cantidad - (d?.cantidad ?: 0) else null,
            )
        }
}

/** Fila de una denominación del desglose contado, resaltada cuando descuadra. */
@Composable
private fun FilaDesgloseContado(fila: FilaComparada) {
    val semantics = AppTheme.colorScheme
    // delta = contadas − dejadas. Positivo: sobra; negativo: falta.
    // null = no hay comparación que pintar.
    val delta = fila.delta ?: 0
    // A zero delta and a missing comparison both show the dash with no highlight.
    val mostrarAviso = fila.delta != null && delta != 0
    // Surplus uses the warning colors and shortage the error colors.
    val sembrado = delta > 0
    val containerColor = when {
        !mostrarAviso -> Color.Transparent
        sembrado -> semantics.warningContainer
        else -> semantics.errorContainer
    }
    // Only used when mostrarAviso is true, so a zero delta never reaches the error color.
    val accentColor = if (sembrado) semantics.warningAccent else semantics.error

    FilaDenominacionTabular(
        cents = fila.cents,
        cantidad = fila.cantidad,
        subtotalCents = fila.subtotalCents,
        modifier = Modifier
            .clip(AppTheme.shapes.extraSmall)
            .background(containerColor)
            .padding(horizontal = 6.dp, vertical = 3.dp),
    ) {
        Text(
            text = if (mostrarAviso) "$delta" else "—",
            modifier = Modifier.width(AjusteEdicionWidth),
            style = AppTheme.typography.bodyMedium,
            color = if (mostrarAviso) accentColor else semantics.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
