package com.gartadex.TiendaAppSaaS.core.network

/** Resultado de una llamada de red: éxito con su dato o error con su mensaje. */
sealed interface NetworkResult<out T> {
    data class Success<T>(val data: T) : NetworkResult<T>
    data class Error(val mensaje: String) : NetworkResult<Nothing>
}
