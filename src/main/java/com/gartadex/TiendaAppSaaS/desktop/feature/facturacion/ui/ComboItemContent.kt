/*
 * Draws one combo row in a lazy result list by turning the item at the given index into a
 * FilaResultado. Clicking the row runs a SeleccionarCombo, which sets comboSel and clears
 * productoSel.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol

@Suppress("FunctionName")
private class ComboItemContent(
    private val items: List<Any>,
    private val comboSel: MutableState<ComboUiModel?>,
    private val productoSel: MutableState<ProductoUiModel?>,
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    @Suppress("FunctionName")
    override fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws if this index holds anything but a ComboUiModel, so items must contain
        // only combos.
        val c = items[index] as ComboUiModel
        // Assorted combos show "desde" with precioDesde, or 0.0 when it is null. A
        // combosDisponibles of 3 gives "Alcanza para 3", 0 gives "Sin existencias", and null shows
        // no stock text.
        FilaResultado(
            nombre = c.nombre,
            urlImagenThumb = c.urlImagenThumb,
            precio = if (c.esSurtido) "desde ${formatCurrencyWithSymbol(c.precioDesde ?: 0.0)}"
                else formatCurrencyWithSymbol(c.precioEfectivo),
            detalle = if (c.esSurtido) "SURTIDO" else "COMBO",
            existencia = c.combosDisponibles?.let { n -> if (n > 0) "Alcanza para $n" else "Sin existencias" },
            seleccionado = comboSel.value?.id == c.id,
            deshabilitado = !esSeleccionable(c),
            onClick = remember(c) { SeleccionarCombo(c, comboSel, productoSel) },
        )
    }
}
