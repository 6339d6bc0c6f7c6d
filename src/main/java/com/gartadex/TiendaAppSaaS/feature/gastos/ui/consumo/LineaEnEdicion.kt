package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import com.gartadex.TiendaAppSaaS.feature.producto.domain.PresentacionLocal

/** Una línea en el paso Productos. [cantidadTexto] se ingresa en la [presentacion] elegida. */
data class LineaEnEdicion(
    /** Identificador de la fila. */
    val uid: String? = null,
    val productoId: Long,
    val nombreProducto: String,
    val stockActualBase: Double,
    val unidadBaseAbreviatura: String,
    /** false = el producto no lleva control de stock. */
    val controlaStock: Boolean,
    val presentaciones: List<PresentacionLocal> = emptyList(),
    val presentacionId: Long? = null,
    val cantidadTexto: String = "1",
    val cantidadError: String? = null,
) {
    /**
     * Null when presentacionId is null or matches no entry, including when presentaciones is
     * empty. If several entries share the id, the first one in list order wins. Recomputed on each
     * read.
     */
    val presentacion: PresentacionLocal? get() = presentaciones.firstOrNull { it.id == presentacionId }

    /** Cantidad ingresada en la presentación elegida (sin convertir a unidad base). */
    val cantidadAprox: Double? get() = cantidadTexto.replace(',', '.').toDoubleOrNull()
}
