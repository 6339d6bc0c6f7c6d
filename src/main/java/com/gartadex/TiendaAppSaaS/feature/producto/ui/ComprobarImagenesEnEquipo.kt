package com.gartadex.TiendaAppSaaS.feature.producto.ui

import coil3.PlatformContext

import com.gartadex.TiendaAppSaaS.core.imagen.imagenesEnEquipo

/** Si las imágenes de [urls] ya están en el equipo. Síncrono. */
fun comprobarImagenesEnEquipo(context: PlatformContext, urls: List<String>): Boolean =
    imagenesEnEquipo(context, urls)
