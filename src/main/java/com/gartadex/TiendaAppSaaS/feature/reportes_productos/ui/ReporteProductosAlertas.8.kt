package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getDangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasBajoCosto

// --- SECCIÓN: VENTAS BAJO COSTO ---

@Composable
private fun VentasBajoCostoDetalle(data: VentasBajoCosto, pdf: BotonPdf) {
    val cs = AppTheme.colorScheme
    // Holds the keys of expanded rows. It survives recomposition but not recreation, since it uses
    // remember.
    val abiertos = remember { mutableStateOf(setOf<String>()) }
    // Each item goes into exactly one of dudosos or reales, split by esCostoDudoso.
    val dudosos = data.items.filter { it.esCostoDudoso }
    val reales  = data.items.filterNot { it.esCostoDudoso }

    Explicacion(
        "Ventas donde el costo guardado superó lo cobrado. El costo se guarda al confirmar " +
            "la venta: corregir el catálogo después no cambia estas ventas."
    )

    // The explanation above still shows for an empty period. This return skips the summary cards,
    // the PDF button and the list.
    if (data.items.isEmpty()) {
        VacioDetalle("Ninguna venta bajo costo en el período.")
        return
    }

    // IntrinsicSize.Min sizes the row to its taller card, and fillMaxHeight on each Resumen
    // stretches the shorter one to match, so both cards have equal height.
    Row(
        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        Resumen(
            Modifier.weight(1f).fillMaxHeight(),
            "Costo dudoso",
            plural(data.dudosoProductos, "producto", "productos"),
            data.dudosoPerdidaQ.formatCurrencyWithSymbol(),
            getWarningAccent(cs),
            valorEnColor = false
        )
        Resumen(
            Modifier.weight(1f).fillMaxHeight(),
            "Bajo costo",
            plural(data.bajoCostoProductos, "producto", "productos"),
            data.bajoCostoPerdidaQ.formatCurrencyWithSymbol(),
            getDangerRed(cs),
            valorEnColor = false
        )
    }

    DescargarPdfBoton(pdf)

    ListaDetalle { ventasBajoCostoListaDetalle(dudosos, reales, abiertos, this) }
}

/**
 * Only n == 1 takes the singular: plural(1, …) gives "1 producto", plural(0, …) gives "0
 * productos".
 */
private fun plural(n: Int, uno: String, varios: String) =
    "$n " + (if (n == 1) uno else varios)
