/*
 * Holds a purchase payment form in cents and derives the net amount, the sum of the source lines
 * and the rounding gap between them. Callers run validar against the pending balance to set
 * montoError. esValido then combines that stored error with the live rounding and source checks.
 * Changing amounts after validar leaves montoError stale until validar runs again.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import kotlin.math.abs

data class PagoCompraFormState(
    val tipoPagoCompra: String = "ABONO",
    val montoBrutoCents: Long? = null,
    val descuentoFinancieroCents: Long? = null,
    val referenciaExterna: String = "",
    val observacion: String = "",
    val fuentes: List<FuentePagoLinea> = listOf(FuentePagoLinea(1L)),
    val montoError: String? = null
) {
    /**
     * Null amounts count as zero, so a gross of 50000 with a discount of 1500 gives 48500.
     */
    val montoNetoCents: Long get() = (montoBrutoCents ?: 0L) - (descuentoFinancieroCents ?: 0L)
    val sumaFuentesCents: Long get() = fuentes.sumOf { it.montoCents ?: 0L }
    /**
     * Positive when the sources exceed the net and negative when they fall short; sources of 48550
     * against a net of 48500 give 50.
     */
    val redondeoCents: Long get() = sumaFuentesCents - montoNetoCents

    /**
     * Cada línea debe llevar fuente y un monto mayor que cero, y debe haber al menos una línea.
     */
    val fuentesCompletas: Boolean
        get() = fuentes.isNotEmpty() &&
            fuentes.all { it.fuenteDineroId != null && (it.montoCents ?: 0L) > 0L }

    /**
     * Error cuando la suma de las fuentes difiere del neto en más de 100 centavos,
     * la diferencia máxima que se acepta como redondeo.
     */
    val redondeoMensaje: String?
        get() = if (montoBrutoCents == null || montoBrutoCents <= 0L || sumaFuentesCents <= 0L) {
            null
        } else {
            val diferencia = abs(redondeoCents)
            // A gap of exactly 100 passes, while 101 produces the message.
            if (diferencia > 100L) {
                "La suma de las fuentes difiere del neto en ${ centavosADecimal(diferencia).formatCurrencyWithSymbol()}. " +
                    "Solo se acepta hasta ${centavosADecimal(100L).formatCurrencyWithSymbol()} como redondeo."
            } else {
                null
            }
        }

    fun validar(saldoCents: Long): PagoCompraFormState {
        val err = when {
            montoBrutoCents == null || montoBrutoCents <= 0L -> "El monto es obligatorio"
            // Compares the gross amount, not the net, against the balance.
            montoBrutoCents > saldoCents -> "El abono no puede superar el saldo pendiente (${centavosADecimal(saldoCents).formatCurrencyWithSymbol()})"
            else -> null
        }
        return copy(montoError = err)
    }

    fun abonoDejaSoloRedondeo(saldoCents: Long): Boolean {
        if (tipoPagoCompra != "ABONO") return false
        val bruto = montoBrutoCents ?: return false
        val resto = saldoCents - bruto
        // With a balance of 10050 and a gross of 10000, resto is 50 and this returns true; exact
        // or excess payment returns false.
        return resto in 1L..100L
    }

    fun esValido(): Boolean = montoError == null &&
        redondeoMensaje == null &&
        montoBrutoCents != null && montoBrutoCents > 0 &&
        fuentesCompletas
}
