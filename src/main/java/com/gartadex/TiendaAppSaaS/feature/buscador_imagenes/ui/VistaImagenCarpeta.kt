/*
 * Pairs an image bitmap with separately stored width and height.
 */
package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

import androidx.compose.ui.graphics.ImageBitmap

data class VistaImagenCarpeta(val imagen: ImageBitmap, val ancho: Int, val alto: Int)
