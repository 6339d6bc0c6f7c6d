package com.gartadex.TiendaAppSaaS.feature.inventario.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse

// Forma de llamada de las pantallas de inventario y conteo: textoCantidad(x) y presentacionesInventarioChips(lista).
fun textoCantidad(cantidad: Decimal): String = cantidad.textoCantidad()

fun presentacionesInventarioChips(presentaciones: List<PresentacionProductoResponse>): List<PresentacionProductoResponse> =
    presentaciones.presentacionesInventarioChips()
