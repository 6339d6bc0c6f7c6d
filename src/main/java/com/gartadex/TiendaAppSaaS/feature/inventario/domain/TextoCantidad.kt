package com.gartadex.TiendaAppSaaS.feature.inventario.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

// Forma de llamada de las pantallas de inventario y conteo: textoCantidad(x).
fun textoCantidad(cantidad: Decimal): String = cantidad.textoCantidad()
