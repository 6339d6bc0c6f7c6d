package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal

// Formas de llamada que usa FuentesViewModel sobre funciones que existen con otra firma.

internal fun aComision(texto: String): Decimal = texto.aComision()

internal fun Long.centavosADecimal(): Decimal = centavosADecimal(this)

/** Número de página (base 0) de una página del backend. */
internal val <T> PageResponse<T>.page: Int get() = number
