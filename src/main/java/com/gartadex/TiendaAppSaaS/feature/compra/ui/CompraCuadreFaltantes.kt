package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos

// Formato "Q 1,234.50" de CompraFormItems.kt (fuera del build), como lo llama CompraCuadrePistas.kt.
// Si CompraFormItems.kt entra al build, este archivo sobra.
internal fun Long.qCentavos(): String = "Q " + formatoCentavos(this)

@JvmName("qCentavosDe")
internal fun qCentavos(centavos: Long): String = centavos.qCentavos()
