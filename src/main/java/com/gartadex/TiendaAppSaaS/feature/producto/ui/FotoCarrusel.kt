package com.gartadex.TiendaAppSaaS.feature.producto.ui

/** Foto del carrusel: url, descripción y marca de principal. */
internal data class FotoCarrusel(val url: String?, val descripcion: String?, val principal: Boolean)
