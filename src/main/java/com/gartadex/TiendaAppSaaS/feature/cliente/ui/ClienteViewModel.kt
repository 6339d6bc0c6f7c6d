package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

const val MAX_MOTIVO_CREDITO = 300


private val COORDENADA = Regex("-?\\d+(\\.\\d+)?")
const val MAX_OBSERVACION = 500


/**
 * Null unless trimmed; e.g. " -14.6 " parses, "1e3" and "+3" don't.
 */
internal fun String.aDecimal(): Decimal? =
    trim().takeIf { it.matches(COORDENADA) }?.let { Decimal(it) }
