package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import io.ktor.http.ContentType

/** Imagen servida desde memoria. */
class ImagenServida(
    val bytes: ByteArray,
    val tipo: ContentType,
)
