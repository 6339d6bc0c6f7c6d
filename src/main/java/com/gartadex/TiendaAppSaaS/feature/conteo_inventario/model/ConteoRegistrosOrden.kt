package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model

/**
 * Orden del historial de registros: campo `sort`, dirección `dir` y etiqueta visible.
 *
 * [requiereCostoTotal]: la opción sólo se ofrece a quien puede ver el costo total.
 */
enum class ConteoRegistrosOrden(
    val sort: String,
    val dir: String,
    val etiqueta: String,
    val requiereCostoTotal: Boolean = false
) {
    FECHA_DESC("fecha", "desc", "Más recientes"),
    FECHA_ASC("fecha", "asc", "Más antiguos"),
    CANTIDAD_DESC("cantidad", "desc", "Mayor cantidad"),
    CANTIDAD_ASC("cantidad", "asc", "Menor cantidad"),
    /**
     * Disponibles(false) drops these two, and every other entry is always offered.
     */
    SUBTOTAL_DESC("subtotal", "desc", "Mayor valor", requiereCostoTotal = true),
    SUBTOTAL_ASC("subtotal", "asc", "Menor valor", requiereCostoTotal = true);

    companion object {
        /**
         * The default needs no cost permission, so it is in disponibles for every user.
         */
        val PREDETERMINADO = FECHA_DESC

        /** Las opciones utilizables según si se puede ver el costo total. */
        fun disponibles(puedeVerCostoTotal: Boolean): List<ConteoRegistrosOrden> =
            entries.filter { puedeVerCostoTotal || !it.requiereCostoTotal }
    }
}
