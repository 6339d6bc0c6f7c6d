package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.sinCeros

/**
 * Una línea de consumo interno. La cantidad se ingresa en la [presentacionNombre]
 * elegida; [cantidadBase] es la equivalente en unidad base; [stockActualBase] es el
 * stock disponible en unidad base.
 */
data class LineaConsumoForm(
    val uid: String,
    val productoId: Long,
    val nombreProducto: String,
    val presentacionId: Long?,
    val presentacionNombre: String,
    val factorConversion: Decimal,
    val unidadAbreviatura: String,
    val cantidadPresentacion: Decimal,
    val cantidadBase: Decimal,
    /** false = el producto no lleva control de stock. */
    val controlaStock: Boolean,
    val stockActualBase: Double,
) {
    /** La segunda escala (en unidad base) sólo aporta info si difiere de la de presentación. */
    val muestraDobleEscala: Boolean get() = sinCeros(factorConversion) != "1"
}
