package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

// Modelo de formulario de una fila de traslado del cierre.
// Registra qué fuente se eligió, con qué nombre, monto y descripción.
@OptIn(ExperimentalUuidApi::class)
data class TrasladoCierreFormItem(
    val uid: String = Uuid.random().toString(), // identificador único de la fila
    val fuenteDestinoId: Long? = null,
    val nombreFuente: String = "",
    val montoCents: Long? = null,
    val descripcion: String = "",
) {
    /**
     * Zero or negative amounts count as absent, e.g. 0 gives null, 1500 stays 1500.
     */
    val montoValido: Long? get() = montoCents?.takeIf { it > 0 }
    /**
     * The name and description are not checked; only a chosen source and a positive amount are
     * required.
     */
    val esValido: Boolean get() = fuenteDestinoId != null && montoValido != null
}
