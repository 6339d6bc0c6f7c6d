package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.ajusteLinea
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun LineaDocumento(linea: CotizacionDetalleLineaResponse) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Weight makes this column take the width left over, so long names wrap and the subtotal
        // stays at the right edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            /** Nombre con código interno en primario. */
            val codigoRef = linea.codigoInterno?.takeIf { it.isNotBlank() }
            AppText(
                text = buildAnnotatedString {
                    if (codigoRef != null) {
                        withStyle(
                            SpanStyle(
                                color = cs.primary,
                                fontWeight = FontWeight.SemiBold
                            )
                        ) {
                            // The trailing space separates the bracketed code from the product
                            // name.
                            append("[$codigoRef] ")
                        }
                    }
                    append(linea.nombreProducto)
                },
                color = cs.onSurface,
                style = ty.bodySmall.copy(fontWeight = FontWeight.Medium)
            )

            /**
             * Cantidad en la unidad de compra (`presentacionNombre` si existe, si no la
             * abreviatura base). Unidad de línea indefinida → no se añade sufijo.
             */
            val unidad = linea.presentacionNombre?.takeIf { it.isNotBlank() }
                ?: linea.unidadMedidaAbreviatura?.takeIf { it.isNotBlank() }
            // The presentation quantity is preferred so the number matches the unit name chosen
            // above. It falls back to the base quantity only when null.
            val base = sinCeros(linea.cantidadPresentacion ?: linea.cantidad)
            // With no unit, no trailing space is added, e.g. "2" instead of "2 ".
            val desglose = "$base${unidad?.let { " $it" }.orEmpty()}"
            /** El precio de lista solo se muestra si existe y difiere del que se cobró. */
            val lista = linea.precioLista
            AppText(
                text = buildAnnotatedString {
                    append("$desglose × ")
                    if (lista != null && lista != linea.precioUnitario) {
                        withStyle(
                            SpanStyle(
                                color = cs.onSurfaceVariant.copy(alpha = 0.7f),
                                textDecoration = TextDecoration.LineThrough
                            )
                        ) { append(formatCurrencyWithSymbol(lista)) }
                        // This space separates the struck-out list price from the charged price.
                        append(" ")
                    }
                    append(formatCurrencyWithSymbol(linea.precioUnitario))
                },
                color = cs.onSurfaceVariant,
                style = ty.labelSmall
            )
            // A positive adjustment is a discount and prints with a minus sign. Every other result
            // takes the surcharge branch, and a null result shows neither line.
            ajusteLinea(linea)?.let { ajuste ->
                if (ajuste.signum() > 0) {
                    AppText(
                        text = "Desc. −${formatCurrencyWithSymbol(ajuste)}",
                        color = cs.error.copy(alpha = 0.85f),
                        style = ty.labelSmall
                    )
                } else {
                    // The adjustment is negated so the surcharge prints as a positive amount, e.g.
                    // −2.50 → "Recargo +2.50" plus the currency symbol.
                    AppText(
                        text = "Recargo +${formatCurrencyWithSymbol(Decimal.ZERO - ajuste)}",
                        color = cs.tertiary,
                        style = ty.labelSmall
                    )
                }
            }
        }
        // This keeps a fixed gap between the wrapped text and the subtotal.
        Spacer(Modifier.width(Dimens.SpaceMedium))
        AppText(
            text = formatCurrencyWithSymbol(linea.subtotal),
            color = cs.onSurface,
            style = ty.bodySmall.copy(fontWeight = FontWeight.Medium)
        )
    }
}
