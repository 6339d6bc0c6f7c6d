package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.core.util.Decimal

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Convierte el `Decimal` a `BigDecimal` a partir de su representación textual exacta.
 */
internal fun Decimal.bd(): BigDecimal = BigDecimal(this.toString())

/** Re-cuantiza el resultado a 2 decimales (HALF_UP) y lo vuelve a `Decimal` plano. */
internal fun BigDecimal.dec(): Decimal =
    Decimal(setScale(2, RoundingMode.HALF_UP).toPlainString())
