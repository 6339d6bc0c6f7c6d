/*
 * Each sort choice pairs a sort field and dir string with a display etiqueta.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model

enum class ConteoItemsOrden(
    val sort: String,
    val dir: String,
    val etiqueta: String
) {
    NOMBRE_ASC("nombre", "asc", "Nombre (A-Z)"),
    NOMBRE_DESC("nombre", "desc", "Nombre (Z-A)"),
    /**
     * CAPTURAS_DESC has no ascending counterpart.
     */
    CAPTURAS_DESC("capturas", "desc", "Más capturas"),
    CANTIDAD_DESC("cantidad", "desc", "Mayor cantidad"),
    CANTIDAD_ASC("cantidad", "asc", "Menor cantidad");

    companion object {
        /**
         * PREDETERMINADO is NOMBRE_ASC, which ConteoItemsFiltro uses as its default orden.
         */
        val PREDETERMINADO = NOMBRE_ASC
    }
}
