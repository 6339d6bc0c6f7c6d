package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotar
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * A null amount renders as an em dash instead of reaching the formatter.
 */
private fun Decimal?.moneda(): String = this?.let { formatCurrencyWithSymbol(it) } ?: "—"

@Composable
private fun RowScope.CeldaNumero(
    texto: String,
    peso: Float,
    color: androidx.compose.ui.graphics.Color,
    negrita: Boolean = false,
) {
    // Weight splits the row width among cells in proportion to peso; end alignment on a single
    // line keeps figures right-aligned within their column.
    AppText(
        text = texto,
        modifier = Modifier.weight(peso),
        color = color,
        fontWeight = if (negrita) FontWeight.Bold else FontWeight.Normal,
        textAlign = TextAlign.End,
        maxLines = 1,
        style = AppTheme.typography.bodyMedium.merge(TNUM),
    )
}

// ---------------------------------------------------------------------------
// Productos sin rotar
// ---------------------------------------------------------------------------

@Composable
private fun SinRotarDetalle(
    data: SinRotar,
    pdf: BotonPdf,
) {
    val cs = AppTheme.colorScheme

    Explicacion(
        "Productos activos sin ninguna venta en el período. " +
            "Ordenados por mayor capital parado.",
    )

    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        AppText(
            text = "Capital parado",
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.labelMedium,
        )
        AppText(
            text = formatCurrencyWithSymbol(data.valorParadoTotal),
            color = cs.onSurface,
            fontWeight = FontWeight.Bold,
            style = AppTheme.typography.labelMedium.merge(TNUM),
        )
    }

    // With no items, the explanation and capital total stay visible, but the count, PDF button and
    // list are skipped because this returns before them.
    if (data.items.isEmpty()) {
        VacioDetalle("Todo tu catálogo rotó en el período.")
        return
    }

    // Pairs the number of listed items with data.total.
    Conteo(data.items.size, data.total)
    DescargarPdfBoton(pdf)

    ListaDetalle {
        item { ChipsResumen(emptyList()) }

        item {
            TituloSeleccion(
                texto = "Capital parado: ${formatCurrencyWithSymbol(data.valorParadoTotal)}",
                cantidadItems = displaySinRotarSeleccionados(data, emptySet()).size,
                selectable = true,
                allSelected = false,
                partiallySelected = true,
                onSelectAll = {},
            )
        }
    }
}
