package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Costo de una línea de detalle para renderizar. [unidadBase] es opcional.
 */
sealed interface CostoLinea {
    /** Un solo costo por presentación. */
    data class Normal(val presentacion: Decimal, val unidadBase: Decimal?) : CostoLinea

    /** Costo referencial. */
    data class Referencial(val presentacion: Decimal, val unidadBase: Decimal?) : CostoLinea

    /** Costo en pares de dos valores (antes y después). */
    data class AntesDespues(
        val presentacion: Pair<Decimal, Decimal>,
        val unidadBase: Pair<Decimal, Decimal>?
    ) : CostoLinea
}
