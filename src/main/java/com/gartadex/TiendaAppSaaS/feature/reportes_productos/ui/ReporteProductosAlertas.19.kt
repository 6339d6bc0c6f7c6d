package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechosoItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasSinCosto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton

// Expanded content of a suspicious cost row: source of the correct cost, the gift events,
// and a button to apply the correction when allowed and not yet applied.
@Composable
private fun ColumnScope.CostoSospechosoFilaDesplegable(
    item: CostoReferenciaSospechosoItem,
    puedeCorregir: Boolean,
    onCorregir: () -> Unit,
    ty: Typography,
    cs: ColorScheme,
) {
    // The source line is omitted when no source is known.
    item.fuenteCostoCorrecto?.let { fuente ->
        AppText(
            "Costo real tomado de ${fuente.texto}.",
            color = cs.onSurfaceVariant,
            style = ty.labelSmall,
        )
    }
    item.eventos.forEach { ev ->
        EventoRegaliaLinea(ev)
    }
    // Read into a local so the null check below smart-casts it to a non-null value for formatting.
    val correcto = item.costoCorrecto
    // The button appears only when correcting is allowed, the item is not yet corrected and a
    // correct cost exists.
    if (puedeCorregir && !item.yaCorregido && correcto != null) {
        AppTonalButton(
            onClick = onCorregir,
            modifier = Modifier.fillMaxWidth(),
        ) {
            AppText("Corregir costo a ${formatCurrencyWithSymbol(correcto)}")
        }
    }
}

// List items of the sales-without-cost detail, keyed by product id.
private fun LazyListScope.VentasSinCostoItems(
    data: VentasSinCosto,
    abiertos: MutableState<Map<String, Boolean>>,
) {
    // Lazy list keys must be unique across the whole list, so the "s-" prefix keeps these apart
    // from any other item keyed by the same product id.
    items(
        data.items,
        key = { "s-" + it.productoId },
    ) { item ->
        VentasSinCostoItemContent(item, abiertos)
    }
}
