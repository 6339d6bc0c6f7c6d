package com.gartadex.TiendaAppSaaS.core.network

import com.gartadex.TiendaAppSaaS.core.network.dto.RespuestaBackend

/** El backend respondió 401: la sesión expiró. */
class UnauthorizedException(
    mensaje: String = "Sesión expirada",
    codigo: String? = null,
    respuesta: RespuestaBackend? = null,
    cause: Throwable? = null
) : BackendException(mensaje, 401, codigo, respuesta, cause)
