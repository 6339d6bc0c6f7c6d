package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.PagoLocal
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest

// Helpers used here and declared elsewhere in the class:
//   private fun MetodoPago.toTipoPago(): TipoPagoVenta
//   fun Long.aRoom(): Long
//   private fun describeEntrada(it: EntradaPago): CharSequence
class PagoViewModel : BaseViewModel() {

    /**
     * Methods other than CONTADO and ABONADO count as paid in full; a missing amount counts as 0.
     */
    private fun montoRecibidoDe(st: PagoUiState): Long = when {
        st.metodoPago == MetodoPago.CONTADO         -> st.montoRecibido ?: 0L
        st.metodoPago == MetodoPago.ABONADO         -> st.montoAbono ?: 0L
        else                                        -> st.total
    }

    /** Mixto: un pago por cada entrada con monto; si no, un único pago del método elegido. */
    private fun buildPagosLocal(st: PagoUiState): List<PagoLocal> {
        if (st.esMixto) {
            // Entries with no amount or zero are dropped, so a mixed sale with no amounts produces
            // an empty list.
            return st.pagos
                .filter { (it.monto ?: 0L) > 0L }
                .map { p ->
                    PagoLocal(
                        tipoPago   = p.tipo.toTipoPago().name,
                        monto      = (p.monto ?: 0L).aRoom(),
                        referencia = when (p.tipo) {
                            // A blank authorization or reference is stored as null.
                            MetodoPago.TARJETA       -> p.autorizacion?.takeIf { it.isNotBlank() }
                            MetodoPago.TRANSFERENCIA -> p.referencia?.takeIf { it.isNotBlank() }
                            else                     -> null
                        },
                    )
                }
        }
        val recibido = montoRecibidoDe(st)
        val referencia = when (st.metodoPago) {
            MetodoPago.TARJETA       -> st.autorizacion?.takeIf { it.isNotBlank() }
            MetodoPago.TRANSFERENCIA -> st.referencia?.takeIf { it.isNotBlank() }
            else                     -> null
        }
        // The single payment is capped at the total, so change is not stored as paid: total 5000
        // and 8000 received gives monto 5000 and recibido 8000. Only CONTADO keeps recibido.
        return listOf(
            PagoLocal(
                tipoPago   = (st.metodoPago ?: MetodoPago.CONTADO).toTipoPago().name,
                monto      = minOf(st.total, recibido).aRoom(),
                recibido   = if (st.metodoPago == MetodoPago.CONTADO) recibido.aRoom() else null,
                referencia = referencia,
            )
        )
    }

    /** CRÉDITO puro no registra pagos. Montos en `Decimal`. */
    private fun buildPagosRemote(st: PagoUiState, pagosLocal: List<PagoLocal>): List<PagoVentaItemRequest> {
        // Only a pure CREDITO sale sends no payments; a mixed sale still sends its entries even if
        // CREDITO is selected.
        if (st.metodoPago == MetodoPago.CREDITO && !st.esMixto) return emptyList()
        return pagosLocal.map { p ->
            val tipo = TipoPagoVenta.valueOf(p.tipoPago)
            PagoVentaItemRequest(
                tipoPago   = tipo,
                monto      = (p.monto / 100).enDecimal(),
                recibido   = if (tipo == TipoPagoVenta.EFECTIVO && !st.esMixto) {
                    // Recibido is read from the state, not from the local row, and is sent only
                    // for a single EFECTIVO payment.
                    when (st.metodoPago) {
                        MetodoPago.CONTADO -> (st.montoRecibido ?: 0L).enDecimal()
                        MetodoPago.ABONADO -> (st.montoAbono ?: 0L).enDecimal()
                        else               -> null
                    }
                } else null,
                referencia = p.referencia,
            )
        }
    }

    /** Par etiqueta/valor extra para el método (lado derecho del resumen). */
    private fun extraInfo(st: PagoUiState, montoRecibido: Long): Pair<String?, String?> = when {
        st.esMixto                            -> "Métodos" to st.pagos.joinToString(" + ") { describeEntrada(it) }
        st.metodoPago == null                 -> null to null
        st.metodoPago == MetodoPago.TARJETA   -> "Autorización" to "#" + st.autorizacion
        st.metodoPago == MetodoPago.TRANSFERENCIA -> "Referencia" to st.referencia
        // Change is never negative: 3000 received on a 5000 total shows 0.
        st.metodoPago == MetodoPago.CONTADO   -> "Cambio" to (montoRecibido - st.total).coerceAtLeast(0).enQ()
        st.metodoPago == MetodoPago.ABONADO   -> "Saldo pendiente" to st.abonoSaldo.enQ()
        st.metodoPago == MetodoPago.CREDITO   -> "Vence" to st.creditoFecha.fechaVisible()
        else                                  -> null to null
    }
}
