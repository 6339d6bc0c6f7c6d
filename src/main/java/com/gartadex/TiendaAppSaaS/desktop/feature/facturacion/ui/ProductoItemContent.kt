/*
 * Draws one product row in a lazy result list by turning the item at the given index into a
 * FilaResultado. Clicking the row runs a SeleccionarProducto, which sets productoSel and clears
 * comboSel.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol

@Suppress("FunctionName")
private class ProductoItemContent(
    private val items: List<Any>,
    private val productoSel: MutableState<ProductoUiModel?>,
    private val comboSel: MutableState<ComboUiModel?>,
) : @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    @Suppress("FunctionName")
    override fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws if this index holds anything but a ProductoUiModel, so items must
        // contain only products.
        val p = items[index] as ProductoUiModel
        // A product without presentacionId shows "Sin precio", and a blank codigoInterno shows no
        // detail. Stock text appears only when controlaStock is true and the inventory level
        // allows showing it. The click handler is remembered per product.
        FilaResultado(
            nombre = p.nombre,
            urlImagenThumb = p.urlImagenThumb,
            precio = if (p.presentacionId == null) "Sin precio"
                else formatCurrencyWithSymbol(p.precioEfectivo),
            detalle = p.codigoInterno.ifBlank { null },
            existencia = if (p.controlaStock && p.nivelInventario.muestraExistencia)
                textoExistencia(p) else null,
            seleccionado = productoSel.value?.id == p.id,
            deshabilitado = !esSeleccionable(p),
            onClick = remember(p) { SeleccionarProducto(p, productoSel, comboSel) },
        )
    }
}
