package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ValorPropiedadItemRequest

data class AtributoEdicion(
    val propiedadId: Long,
    val nombre: String,
    val tipoDato: String,
    val unidadMedida: String?,
    val opciones: List<Pair<Long, String>>,
    val opcionId: Long? = null,
    val valorTexto: String = ""
) {
    /**
     * Type names compare case-insensitively, so "lista" and "LISTA" both mark a list property.
     */
    val esLista: Boolean get() = tipoDato.equals("LISTA", ignoreCase = true)

    /** Propiedad de tipo NUMERO. */
    val esNumero: Boolean get() = tipoDato.equals("NUMERO", ignoreCase = true)

    /** Propiedad de tipo COLOR. */
    val esColor: Boolean get() = tipoDato.equals("COLOR", ignoreCase = true)

    /** Propiedad de tipo FECHA. */
    val esFecha: Boolean get() = tipoDato.equals("FECHA", ignoreCase = true)

    /** Etiqueta mostrada: el nombre, con la unidad de medida entre paréntesis si la hay (ej. "Voltaje (V)"). */
    val etiqueta: String get() = if (unidadMedida.isNullOrBlank()) nombre else "$nombre ($unidadMedida)"

    /** Un NUMERO es inválido si hay texto y no se puede interpretar como cantidad. */
    val numeroInvalido: Boolean
        get() = esNumero && valorTexto.isNotBlank() && cantidadONull(valorTexto.trim()) == null

    /** El valor listo para guardar, o null si no hay nada que enviar. */
    fun aRequest(): ValorPropiedadItemRequest? = if (esLista) {
        // A list property sends only the chosen option; with none chosen nothing is sent, whatever
        // valorTexto holds.
        opcionId?.let { ValorPropiedadItemRequest(propiedadId, opcionId = it) }
    } else {
        // Blank text means no value; otherwise the trimmed text is sent, so "  5 " becomes "5".
        valorTexto.takeIf { it.isNotBlank() }?.let {
            ValorPropiedadItemRequest(propiedadId, valorTexto = it.trim())
        }
    }
}
