package com.gartadex.TiendaAppSaaS.core.network

import com.gartadex.TiendaAppSaaS.core.network.dto.RespuestaBackend

// Excepcion base de la API.
open class BackendException(
    val mensaje: String,
    val statusCode: Int,
    val codigo: String? = null,
    val respuesta: RespuestaBackend? = null,
    cause: Throwable? = null
) : Exception(mensaje, cause)
