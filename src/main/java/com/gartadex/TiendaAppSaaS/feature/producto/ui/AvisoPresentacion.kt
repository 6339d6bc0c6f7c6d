package com.gartadex.TiendaAppSaaS.feature.producto.ui

/** Aviso de la zona de presentaciones (éxito o error) con su mensaje. */
data class AvisoPresentacion(val exito: Boolean, val mensaje: String)
