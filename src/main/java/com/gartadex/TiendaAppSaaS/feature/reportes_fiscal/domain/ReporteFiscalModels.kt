package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Funciones de lectura sobre los res\u00famenes fiscales.
 */

/**
 * Impuesto del per\u00edodo, seg\u00fan la afiliaci\u00f3n. El r\u00e9gimen general da d\u00e9bito menos cr\u00e9dito;
 * un peque\u00f1o contribuyente paga la tasa propia sobre lo facturado; sin [aritmetica] ese caso queda en null.
 */
fun impuestoDelPeriodo(
    ventas: FiscalResumenVentas,
    compras: FiscalComprasResumen,
    aritmetica: AritmeticaDecimal?,
): Decimal? = when (ventas.afiliacion) {
    // A negative result, with credit above debit, is returned as is, not clamped to zero.
    AfiliacionIva.GENERAL -> ventas.ivaDebito - compras.ivaCredito
    AfiliacionIva.PEQUENO_CONTRIBUYENTE -> aritmetica?.let {
        // The rate applies only to facturado, with compras ignored, and the result is rounded to 2
        // decimals.
        it.redondear(it.multiplicar(ventas.facturado, AfiliacionIva.TASA_PEQUENO), 2)
    }
}

/** Absoluto de un Decimal sin asumir que trae el signo. */
fun Decimal.absoluto(): Decimal = if (signum() < 0) Decimal.ZERO - this else this

/** Negaci\u00f3n de un Decimal sin operador `unaryMinus`. */
fun Decimal.negado(): Decimal = Decimal.ZERO - this
