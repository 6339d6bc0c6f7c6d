/*
 * Holds the ascending and descending captions for a sort-direction choice, with one preset pair
 * each for text, numeric and date sorting.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.filtros

/** Etiquetas de dirección ascendente y descendente según el tipo de orden. */
data class DireccionLabels(
    val asc: String,
    val desc: String
) {
    companion object {
        val TEXTO = DireccionLabels(
            asc  = "De la A a la Z",
            desc = "De la Z a la A"
        )
        val NUMERICO = DireccionLabels(
            asc  = "De menor a mayor",
            desc = "De mayor a menor"
        )
        /**
         * Ascending dates run oldest first, so asc pairs with the earliest values.
         */
        val FECHA = DireccionLabels(
            asc  = "Más antiguos primero",
            desc = "Más recientes primero"
        )
    }
}
