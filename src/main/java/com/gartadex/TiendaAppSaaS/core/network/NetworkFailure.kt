package com.gartadex.TiendaAppSaaS.core.network

import io.ktor.client.plugins.HttpRequestTimeoutException

import java.io.IOException

// Indica si el error es un fallo de red: error de E/S o timeout de la peticion.
fun Throwable.isNetworkFailure(): Boolean =
    this is IOException ||
            this is HttpRequestTimeoutException
