package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse

// =============================================================================
// Compra — estado + helpers de UI / mapeo.
// Catálogos de documento, condición y método de pago, tolerancias, cálculo de
// porcentajes y el mapeo [CompraDetalleResponse.toFormState] para precargar el
// diálogo.
// =============================================================================

val TIPOS_DOCUMENTO_COMPRA = listOf(
    "FACTURA" to "Factura",
    "FACTURA_CONSUMIDOR_FINAL" to "Factura C/F",
    "RECIBO" to "Recibo",
    "ORDEN_COMPRA" to "Orden de compra",
    "NOTA" to "Nota",
    "OTRO" to "Otro"
)

val CONDICIONES_PAGO_COMPRA = listOf(
    "CONTADO" to "Contado",
    "CREDITO" to "Crédito",
    "MIXTO" to "Abonado"
)

val METODOS_PAGO_INTENCION = listOf(
    "EFECTIVO" to "Efectivo",
    "TRANSFERENCIA" to "Transferencia",
    "CHEQUE" to "Cheque",
    "DEPOSITO" to "Depósito",
    "OTRO" to "Otro"
)

/** Tolerancia (c.) para redondeo contable. */
const val TOLERANCIA_REDONDEO_CENTS = 100L

/**
 * Tolerancia (c.) para la diferencia entre el total del documento y el total
 * calculado de las líneas.
 */
const val TOLERANCIA_DIFERENCIA_DOCUMENTO_CENTS = 100L

/**
 * Nota informativa que se muestra cuando [nivel] no lleva existencias: la
 * compra registra solo el gasto y la deuda al proveedor. Devuelve `null` si
 * [nivel] trabaja por producto.
 */
fun notaSoloMonto(nivel: NivelInventario): String? =
    if (nivel == NivelInventario.NINGUNO) {
        "Esta compra registra el gasto y la deuda al proveedor. Tu inventario no lleva existencias, así que no se detallan productos."
    } else {
        null
    }


/** Calcula `(baseCents × pct / 100)` con hasta 4 decimales en [pct]. Devuelve `null` si la entrada no es un % válido. */
fun porcentajeDe(baseCents: Long, pct: String): Long? {
    // A decimal comma is accepted as a point.
    val s = pct.trim().replace(',', '.')
    if (s.isEmpty()) return null
    if (s.count { it == '.' } > 1) return null
    // Signs and any other characters are rejected, so signed input returns null.
    if (s.any { !it.isDigit() && it != '.' }) return null
    // ".5" parses with an integer part of 0.
    val entero = s.substringBefore('.').ifEmpty { "0" }
    // Cuts or pads the decimals to exactly 4 digits, so entero + frac equals pct × 10^4; digits
    // past the fourth are dropped, not rounded.
    val frac = s.substringAfter('.', "").take(4).padEnd(4, '0')
    // Example: "12,5" gives 125000, and a base of 10000 yields 10000 × 125000 / 1_000_000 = 1250
    // cents; the division truncates toward zero.
    val escalado = (entero + frac).toLongOrNull() ?: return null
    // A zero percent returns null, the same as invalid input.
    if (escalado <= 0L) return null
    // baseCents × (escalado / 10^6) → baseCents × escalado / 1_000_000.
    return (baseCents * escalado) / 1_000_000L
}

/**
 * Zero discounts become null and leave their base flags off. Payment sources get tempId values
 * from 1 in list order. Dates keep only their first 10 characters.
 */
fun CompraDetalleResponse.toFormState(): CompraFormState {
    val descuentoComercialCents = aCentavos(descuentoComercial)
    // A missing payment intent or discount counts as 0.
    val descuentoFinancieroCents = intencionPago?.descuentoFinanciero?.let { aCentavos(it) } ?: 0L
    return CompraFormState(
        tipoDocumento = tipoDocumento,
        serieDocumento = serieDocumento ?: "",
        numeroDocumento = numeroDocumento ?: "",
        fechaDocumento = fechaDocumento.take(10),
        fechaVencimiento = fechaVencimiento?.take(10) ?: "",
        condicionPago = condicionPago,
        proveedorId = proveedorId,
        proveedorNombre = nombreProveedor,
        sucursalId = sucursalId,
        observaciones = observacion ?: "",
        subtotalCents = aCentavos(subtotal),
        approxTotalCents = true,
        descuentoComercialCents = descuentoComercialCents.takeIf { it > 0L },
        applyTaxBase = descuentoComercialCents > 0L,
        descuentoFinancieroCents = descuentoFinancieroCents.takeIf { it > 0L },
        applyDescuentoFinancieroBase = descuentoFinancieroCents > 0L,
        impuestoCents = aCentavos(impuesto),
        fuentesIntencion = (intencionPago?.fuentes ?: emptyList()).mapIndexed { idx, f ->
            FuenteIntencionItemForm(
                tempId = (idx + 1).toLong(),
                fuenteDineroId = f.fuenteDineroId,
                fuenteNombreCache = f.nombreFuente ?: "",
                metodoPago = f.metodoPago ?: "",
                montoCents = aCentavos(f.monto)
            )
        },
        // Hidrata los ajustes y las confirmaciones de NP/devolución del registro.
        intencionAjustes = (intencionAjustes ?: emptyList()).mapIndexed { idx, a -> a.toAjusteForm(idx + 1) },
        lineasForm = formParaAjuste(this).lineasForm,
        requiereNotaCredito = requiereNotaCredito
    )
}
