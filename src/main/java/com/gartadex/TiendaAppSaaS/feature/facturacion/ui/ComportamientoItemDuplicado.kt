package com.gartadex.TiendaAppSaaS.feature.facturacion.ui

/**
 * Comportamiento al agregar un producto que ya está en el carrito.
 */
enum class ComportamientoItemDuplicado(
    val key: String,
    val label: String,
    val descripcion: String,
) {
    /**
     * desdeKey matches key exactly, so renaming a key makes previously saved values resolve to
     * DEFAULT.
     */
    INCREMENTAR(
        key = "INCREMENTAR",
        label = "Incrementar cantidad",
        descripcion = "Si el producto ya existe, suma la cantidad al ítem existente",
    ),
    NUEVA_LINEA(
        key = "NUEVA_LINEA",
        label = "Nueva línea",
        descripcion = "Cada adición crea una línea separada en el pedido",
    ),
    ;

    companion object {
        /**
         * Also the result of desdeKey for any unrecognised key.
         */
        val DEFAULT = INCREMENTAR

        // Claves desconocidas caen en DEFAULT.
        fun desdeKey(key: String): ComportamientoItemDuplicado =
            entries.firstOrNull { it.key == key } ?: DEFAULT
    }
}
