package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechosoItem
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Row content for one suspicious reference cost item.
@Composable
private fun RowScope.CostoSospechosoFila(
    item: CostoReferenciaSospechosoItem,
    ty: Typography,
    cs: ColorScheme
) {
    ProductoMiniatura(nombre = item.nombre, urlThumbnail = item.urlThumbnail)
    // Weight 1f gives this column the leftover width, so the right-hand column is not squeezed.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        AppText(
            item.nombre,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ty.bodyMedium
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            if (item.arrastrado) {
                // A carried item with no origin date gets the bare label, without "desde".
                val texto = when (val origen = item.fechaOrigen) {
                    null -> "Arrastrado"
                    else -> "Arrastrado desde ${origen.corta()}"
                }
                Etiqueta(texto, cs.primary)
            }
            if (item.yaCorregido) Etiqueta("Ya corregido", cs.tertiary)
            // This tag and the regalía text below both hang on esValuacionLejana, so an item shows
            // either the cost comparison or the "Solo regalías" tag with its explanation, never
            // both.
            if (!item.esValuacionLejana) Etiqueta("Solo regalías", cs.warningAccent)
        }
        if (item.esValuacionLejana) {
            // A missing cost prints "-" so the line keeps its shape.
            AppText(
                "Costo usado ${item.costoUsado?.formatCurrencyWithSymbol() ?: "-"}, " +
                    "real ${item.costoCorrecto?.formatCurrencyWithSymbol() ?: "-"}",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall.merge(TNUM)
            )
        } else {
            AppText(
                "Nunca se compró pagando: su costo es el valor que se le dio a la regalía.",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall
            )
        }
    }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
        val impacto = item.utilidadInfladaQ
        // Only a strictly positive impact gets a "+" and the danger colour. Zero gets neither, yet
        // its label below still reads "utilidad inflada" because that check uses >= 0.
        if (impacto != null) {
            AppText(
                "${if (impacto.signum() > 0) "+" else ""}${impacto.formatCurrencyWithSymbol()}",
                color = if (impacto.signum() > 0) cs.dangerRed else cs.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                style = ty.bodyMedium.merge(TNUM)
            )
            AppText(
                if (impacto.signum() >= 0) "utilidad inflada" else "utilidad de menos",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall
            )
        } else {
            // With no impact amount, the right column shows the units sold instead of money.
            AppText(
                "${formatCantidad(item.unidadesAfectadas)} uds",
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                style = ty.bodyMedium.merge(TNUM)
            )
            AppText("vendidas", color = cs.onSurfaceVariant, style = ty.labelSmall)
        }
    }
}
