package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.runtime.Immutable

/** Marca de una línea identificada por [lineaId]; [nueva] indica si la línea es nueva. */
@Immutable
data class MarcaLinea(val lineaId: String, val nueva: Boolean)
