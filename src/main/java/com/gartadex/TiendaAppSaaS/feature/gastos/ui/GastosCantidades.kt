package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros

/** Cantidad legible ("12" en vez de "12.0000"), en la forma de llamada que usan los textos de gastos. */
fun sinCeros(valor: Decimal): String = valor.sinCeros()
