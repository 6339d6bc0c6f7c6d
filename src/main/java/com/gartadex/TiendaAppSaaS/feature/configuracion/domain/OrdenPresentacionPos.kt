package com.gartadex.TiendaAppSaaS.feature.configuracion.domain

/**
 * Orden en el que se listan las presentaciones de un producto en el POS.
 *
 * * [PRECIO_ASC] — la más barata primero. Es el valor por defecto.
 * * [PRECIO_DESC] — la más cara primero.
 * * [CANTIDAD] — por cantidad contenida (unidad, paquete, caja).
 * * [NOMBRE] — alfabético por nombre de la presentación.
 *
 * Cada valor lleva su etiqueta ([label]) y una explicación corta ([descripcion]).
 */
enum class OrdenPresentacionPos(
    val key: String,
    val label: String,
    val descripcion: String,
) {
    /**
     * The key is the persisted value that desdeKey matches. Renaming a key makes stored settings
     * resolve to DEFAULT instead.
     */
    PRECIO_ASC(
        key = "PRECIO_ASC",
        label = "Precio: de menor a mayor",
        descripcion = "La presentación más barata primero",
    ),
    PRECIO_DESC(
        key = "PRECIO_DESC",
        label = "Precio: de mayor a menor",
        descripcion = "La presentación más cara primero",
    ),
    CANTIDAD(
        key = "CANTIDAD",
        label = "Cantidad contenida",
        descripcion = "De la que contiene menos a la que contiene más (unidad, paquete, caja)",
    ),
    NOMBRE(
        key = "NOMBRE",
        label = "Nombre (A-Z)",
        descripcion = "Alfabético por el nombre de la presentación",
    );

    /**
     * desdeKey compares keys exactly and is case-sensitive, so "nombre" resolves to DEFAULT
     * (PRECIO_ASC), not NOMBRE.
     */
    companion object {

        /** Valor por defecto: menor a mayor precio. */
        val DEFAULT: OrdenPresentacionPos = PRECIO_ASC

        /**
         * Resuelve el enum a partir de la clave persistida. `null` o
         * desconocido caen al [DEFAULT].
         */
        fun desdeKey(key: String?): OrdenPresentacionPos =
            entries.firstOrNull { it.key == key } ?: DEFAULT
    }
}
