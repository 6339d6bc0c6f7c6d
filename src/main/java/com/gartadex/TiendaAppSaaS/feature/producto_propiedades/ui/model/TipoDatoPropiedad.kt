package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model

/**
 * Tipos de dato admitidos por una propiedad/especificación. El `wire` es el valor de `tipoDato`
 * en la respuesta. `FECHA` se reconoce al leer una propiedad, pero no se ofrece al crear.
 */
enum class TipoDatoPropiedad(val wire: String, val label: String) {
    /**
     * Changing a wire string makes fromWire stop recognising responses that carry the old value.
     */
    TEXTO("TEXTO", "Texto"),
    NUMERO("NUMERO", "Número"),
    BOOLEANO("BOOLEANO", "Sí / No"),
    FECHA("FECHA", "Fecha"),
    LISTA("LISTA", "Lista"),
    COLOR("COLOR", "Color");

    /** Solo TEXTO y NUMERO usan unidad de medida. */
    val usaUnidad: Boolean get() = this == TEXTO || this == NUMERO

    companion object {
        /** Tipos que el usuario puede elegir al crear (oculta FECHA). */
        val creables: List<TipoDatoPropiedad> = entries.filter { it != FECHA }

        /**
         * Exact, case-sensitive match. A null or unrecognised value returns null, which toForm
         * turns into TEXTO.
         */
        fun fromWire(value: String?): TipoDatoPropiedad? = entries.firstOrNull { it.wire == value }
    }
}
