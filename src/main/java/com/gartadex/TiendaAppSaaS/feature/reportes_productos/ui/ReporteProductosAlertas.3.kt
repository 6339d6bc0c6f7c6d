package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PreciosSinAjustar
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// ─── Precios por ajustar ──────────────

@Composable
private fun PreciosSinAjustarDetalle(data: PreciosSinAjustar, pdf: BotonPdf) {
    // Plain remember, not rememberSaveable, so the selection returns to PORCENTAJE whenever this
    // leaves composition or the activity is recreated.
    var modo by remember { mutableStateOf(ModoAlza.PORCENTAJE) }

    Explicacion(
        "El precio del proveedor subió (sin contar unidades regaladas) y " +
            "estas presentaciones no cambiaron de precio después. El precio " +
            "sugerido conserva el margen que tenían, redondeado hacia arriba " +
            "a Q0.50. Ordenados por mayor alza.",
    )

    // With no items only the empty message shows; the toggle and PDF button are not rendered.
    if (data.items.isEmpty()) {
        VacioDetalle("Nada por ajustar: los precios están al día.")
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Conteo(data.items.size, data.total)
            Spacer(Modifier.weight(1f))
            AppText(
                "Ver alza en",
                style = AppTheme.typography.labelMedium,
                color = AppTheme.colorScheme.onSurfaceVariant,
            )
            AppSegmentedTabs(
                tabs = ModoAlza.entries,
                selected = modo,
                labelOf = { it.label() },
                onSelected = { modo = it },
            )
        }
        DescargarPdfBoton(pdf)
        ListaDetalle {
            preciosSinAjustarDetalleList(data, modo, this)
        }
    }
}

/**
 * Exhaustive when, so adding a ModoAlza entry fails to compile until it gets a label here.
 */
private fun ModoAlza.label(): String = when (this) {
    ModoAlza.NUMERO -> "Número"
    ModoAlza.PORCENTAJE -> "Porcentaje"
}

private fun preciosSinAjustarDetalleList(
    data: PreciosSinAjustar,
    modo: ModoAlza,
    scope: LazyListScope,
) {
    // Rows are keyed by presentacionId so they keep their identity when the toggle recomposes the
    // list; Compose's lazy lists throw if two items share the same key.
    scope.items(data.items, key = { it.presentacionId }) { item ->
        FilaRepartir(
            nombre = item.displayName(
                color = item.color,
                talla = item.talla,
                fallbackTodos = "Producto",
            ),
            sub = item.sku,
            sub2 = "compra ${fmtQ(item.costoAnterior)} → ${fmtQ(item.costoActual)}",
            trailing1 = when (modo) {
                // Only this trailing text depends on the mode; the cost change and suggested price
                // always show.
                ModoAlza.NUMERO -> "+${fmtQ(item.aumento)}"
                ModoAlza.PORCENTAJE -> "+${fmtPct(item.porcentaje)}"
            },
            trailing1Color = AppTheme.colorScheme.secondary,
            trailing2 = "sugerido ${fmtQ(item.precioSugerido)}",
            bullet = AppTheme.colorScheme.secondary,
        )
    }
}
