package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.LineaPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.MonedaPantalla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Content of one client-screen line, with its image, name, details, quantities and prices.
@Composable
private fun lineaContenido(
    e: Escala,
    linea: LineaPantalla,
    urlDeImagen: (String) -> String,
    moneda: MonedaPantalla,
    ty: Typography,
    cs: ColorScheme,
) {
    Row(
        modifier = Modifier.padding(e.d(16)),
        horizontalArrangement = Arrangement.spacedBy(e.d(20)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Miniatura(linea, urlDeImagen, e)

        // weight(1f) gives this column only the space the other columns leave, so long names wrap
        // and then get an ellipsis instead of pushing the prices off the row.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(e.d(4))) {
            AppText(
                text = linea.nombre,
                style = ty.titleLarge.tam(e, 32),
                color = cs.onSurface,
                weight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // listOfNotNull drops a missing presentation or price label, so no stray separator
            // appears; with both missing the result is an empty string.
            val detalle = listOfNotNull(linea.presentacion, linea.etiquetaPrecio).joinToString("   ")
            // Skips the detail line when it is empty or only whitespace, so no blank gap is added
            // under the name.
            if (detalle.isNotBlank()) {
                AppText(
                    text = detalle,
                    style = ty.bodyLarge.tam(e, 24),
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The included-items line is left out when there are no components.
            if (linea.componentes.isNotEmpty()) {
                AppText(
                    text = "Incluye " + linea.componentes.joinToString(", ") { it.nombre },
                    style = ty.bodyMedium.tam(e, 22),
                    color = cs.onSurfaceVariant,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(e.d(2))) {
            AppText(
                textoCantidad(linea),
                style = ty.titleLarge.tam(e, 30),
                color = cs.primary,
                weight = FontWeight.SemiBold,
                maxLines = 1,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(e.d(10)), verticalAlignment = Alignment.CenterVertically) {
                // The list price is drawn struck through beside the unit price only when one is
                // set.
                linea.precioLista?.let {
                    AppText(
                        formatoMonto(it, moneda),
                        style = ty.bodyLarge.tam(e, 22).copy(textDecoration = TextDecoration.LineThrough),
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
                // Appends " / " and the unit when one is given, otherwise " c/u".
                AppText(
                    formatoMonto(linea.precioUnitario, moneda) + (linea.unidad?.let { " / $it" } ?: " c/u"),
                    style = ty.bodyLarge.tam(e, 24),
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                )
            }
        }

        // The fixed width keeps each row's subtotal the same size regardless of the amount, so
        // subtotals line up in one right-aligned column across rows; an amount too wide for it has
        // no ellipsis set.
        AppText(
            text = formatoMonto(linea.subtotal, moneda),
            modifier = Modifier.width(e.d(210)),
            style = ty.headlineMedium.tam(e, 38),
            color = cs.onSurface,
            weight = FontWeight.Bold,
            textAlign = TextAlign.End,
            maxLines = 1,
        )
    }
}
