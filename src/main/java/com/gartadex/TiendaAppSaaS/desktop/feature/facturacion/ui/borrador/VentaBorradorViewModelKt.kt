package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.core.util.Decimal

import java.math.BigDecimal

// -------- Helpers --------


// Importe en centavos; 0 si no hay valor.
internal fun Decimal?.centavos(): Long =
    this?.let { BigDecimal(it.toString()).movePointRight(2).toLong() } ?: 0L
