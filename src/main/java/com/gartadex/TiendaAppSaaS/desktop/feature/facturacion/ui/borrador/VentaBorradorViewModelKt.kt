package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.core.util.Decimal

import java.math.BigDecimal

// -------- Helpers --------

private fun Decimal.bd(): BigDecimal = BigDecimal(toString())

// Importe en centavos; 0 si no hay valor.
private fun Decimal?.centavos(): Long =
    this?.let { BigDecimal(it.toString()).movePointRight(2).longValue() } ?: 0L
