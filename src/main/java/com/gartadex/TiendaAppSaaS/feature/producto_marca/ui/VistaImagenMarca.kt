/*
 * Builds a Compose preview bitmap for a pending brand image from its original bytes, applying the
 * chosen background, rotation and framing.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap

import com.gartadex.TiendaAppSaaS.core.imagen.ProcesadorImagen

/**
 * The avatar output is read again to get a bitmap; the result is null when either read yields
 * null.
 */
private fun vistaImagenMarca(pendiente: ImagenMarcaPendiente): ImageBitmap? =
    ProcesadorImagen.leer(pendiente.bytes)
        ?.let { imagen ->
            ProcesadorImagen.leer(
                ProcesadorImagen.avatar(
                    imagen,
                    pendiente.fondoArgb,
                    pendiente.giro,
                    pendiente.encuadre,
                ),
            )
        }
        ?.toComposeImageBitmap()
