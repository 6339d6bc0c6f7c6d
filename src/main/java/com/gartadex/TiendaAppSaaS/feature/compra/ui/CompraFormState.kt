package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse

/**
 * Estado completo del formulario de compras.
 *
 * Los campos monetarios usan Long (centavos).
 */
data class CompraFormState(

    // ── Encabezado ──────────────────────────────────────────────
    val tipoDocumento: String       = "FACTURA",
    val serieDocumento: String      = "",
    val numeroDocumento: String     = "",
    val fechaDocumento: String      = "",
    val fechaVencimiento: String    = "",
    val condicionPago: String       = "CONTADO",

    // ── Proveedor ───────────────────────────────────────────────
    val proveedorId: Long?              = null,
    val nombreProveedor: String         = "",
    val proveedorEmiteFactura: Boolean? = null,

    // ── Destino ─────────────────────────────────────────────────
    val sucursalId: Long?           = null,
    val observacion: String         = "",

    // ── Totales en centavos ─────────────────────────────────────
    /** Total que trae el documento. */
    val totalDocumentoCents: Long?          = null,

    /** true cuando el usuario editó manualmente el total del documento. */
    val totalDocumentoEditadoManual: Boolean = false,

    // ── Descuentos ──────────────────────────────────────────────
    val descuentoComercialPct: String       = "",
    val descuentoComercialMontoCents: Long? = null,
    val descuentoComercialEsMonto: Boolean  = false,

    val descuentoFinancieroPct: String       = "",
    val descuentoFinancieroMontoCents: Long? = null,
    val descuentoFinancieroEsMonto: Boolean  = false,

    // ── Impuesto ────────────────────────────────────────────────
    /** Impuesto a nivel de documento (cabecera), usado cuando no hay líneas */
    val impuestoDocumentoCents: Long        = 0L,

    // ── Fuentes de intención de compra ──────────────────────────
    val intencionFuentes: List<FuenteIntencionItemForm> = emptyList(),

    // ── Líneas de mercadería ────────────────────────────────────────
    val lineasForm: List<LineaCompraItemForm> = emptyList(),
    val totalLineasCents: Long = 0L,

    // ── Ajustes de proveedor ────────────────────────────────────
    val ajustesForm: List<AjusteProveedorForm> = emptyList(),
    /**
     * Líneas de referencia para los ajustes cuando no hay líneas propias.
     */
    val lineasReferenciaAjustes: List<LineaCompraItemForm> = emptyList(),
    val requiereNotaCredito: Boolean? = null,

    // ── Mensajes de error ───────────────────────────────────────
    val fechaVencimientoError: String?  = null,
    val proveedorError: String?         = null,
    val totalDocumentoError: String?    = null,
    val serieDocumentoError: String?    = null,
    val numeroDocumentoError: String?   = null,
) {
    // ── Computados: productos físicos (excluye bonificaciones) ──
    val lineasFinancieras: List<LineaCompraItemForm>
        get() = lineasForm.filter {
            // Matching is exact on these strings. Any other tipoLinea counts as a financial line.
            it.tipoLinea != "BONIFICACION_GRUPAL" &&
            it.tipoLinea != "BONIFICACION_CRUZADA"
        }

    // ── Computados: impuesto ────────────────────────────────────
    /**
     * Impuesto total sumado desde las líneas financieras.
     * Sin líneas se usa el impuesto del documento.
     */
    val impuestoCents: Long
        get() = if (lineasForm.isNotEmpty())
            // Lines versus document tax is decided by lineasForm, not by lineasFinancieras, so a
            // form holding only bonus lines yields 0 tax rather than impuestoDocumentoCents.
            lineasFinancieras.sumOf { it.impuestoCents ?: 0L }
        else
            impuestoDocumentoCents

    /**
     * Diferencia entre el total del documento y el total de las líneas.
     * Solo aplica cuando hay líneas propias.
     */
    val diferenciaDocumentoCents: Long?
        get() = if (lineasForm.isNotEmpty())
            // A negative result means the lines add up to more than the document total.
            totalDocumentoCents?.let { it - totalLineasCents }
        else null

    // ── Computados: consistencia total documento/mercadería ───────
    /**
     * Auto-llena totalDocumentoCents con el total de las líneas cuando el usuario
     * no editó el total manualmente, y limpia el error del total.
     */
    fun conTotalDocumentoDesdeLineasSiAuto(): CompraFormState {
        // A manually edited total is never overwritten by line changes.
        if (totalDocumentoEditadoManual) return this
        // A line total of zero or less clears the document total to null, which validar then
        // reports as required.
        return copy(
            totalDocumentoCents = if (totalLineasCents > 0) totalLineasCents else null,
            totalDocumentoError = null
        )
    }

    // ── Computados: descuentos y deuda ──────────────────────────
    val descuentoComercialCents: Long?
        get() {
            // Without a document total this is null, even in amount mode where the total is not
            // used.
            val sub = totalDocumentoCents ?: return null
            return if (descuentoComercialEsMonto)
                descuentoComercialMontoCents
            else
                porcentajeDe(sub, descuentoComercialPct)
        }

    /**
     * Deuda final con el proveedor.
     * deuda = total - descuentoComercial + impuesto
     * Si descuentoComercial = null, se trata como 0.
     */
    val deudaProveedorCents: Long?
        get() {
            val total = totalDocumentoCents ?: return null
            // A null commercial discount, including amount mode with no amount entered, reduces
            // nothing.
            val desc  = descuentoComercialCents ?: 0L
            return total - desc + impuestoCents
        }

    // ── Computados: ajustes y nota de crédito ───────────────────
    val ajustesCents: Long
        get() = ajustesForm.sumOf { it.montoCents ?: 0L }

    // For FACTURA, an unanswered requiereNotaCredito counts as true. Other document types never
    // ask for a credit note.
    val pideNotaCredito: Boolean
        get() = tipoDocumento == "FACTURA" && (requiereNotaCredito ?: true)

    /** Líneas visibles para nuevo ajuste (propias, o las de referencia si no hay propias) */
    val lineasAjustables: List<LineaCompraItemForm>
        get() = if (lineasForm.isNotEmpty()) lineasForm else lineasReferenciaAjustes

    // ── Computados: descuento financiero ────────────────────────
    /** Descuento financiero, calculado sobre la deuda con el proveedor */
    val descuentoFinancieroCents: Long?
        get() {
            // The base is the supplier debt, which already has the commercial discount removed and
            // tax added. With total 10000, commercial 1000 and tax 1800, the base is 10800.
            val base = deudaProveedorCents ?: return null
            return if (descuentoFinancieroEsMonto)
                descuentoFinancieroMontoCents
            else
                porcentajeDe(base, descuentoFinancieroPct)
        }

    // ── Validación ──────────────────────────────────────────────

    fun validar(
        serieOriginal: String? = null,
        numeroOriginal: String? = null
    ): CompraFormState {
        val errFechaVenc  = if (condicionPago == "CREDITO" && fechaVencimiento.isBlank())
            "La fecha de vencimiento es obligatoria para crédito" else null
        val errProveedor  = if (proveedorId == null) "El proveedor es obligatorio" else null
        // Zero and negative totals are rejected along with a missing one.
        val errTotal      = if (totalDocumentoCents == null || totalDocumentoCents <= 0L)
            "El total del documento es obligatorio" else null

        // En modo edición: si la serie original no estaba vacía, no puede quedar en blanco
        val errSerie = if (!serieOriginal.isNullOrBlank() && serieDocumento.isBlank())
            "La serie ya registrada no se puede borrar, solo corregir" else null
        // With a null or blank original, as when creating, an empty number is allowed.
        val errNumero = if (!numeroOriginal.isNullOrBlank() && numeroDocumento.isBlank())
            "El número ya registrado no se puede borrar, solo corregir" else null

        // Every error field is replaced, so errors from an earlier run are cleared once fixed.
        return copy(
            fechaVencimientoError = errFechaVenc,
            proveedorError        = errProveedor,
            totalDocumentoError   = errTotal,
            serieDocumentoError   = errSerie,
            numeroDocumentoError  = errNumero
        )
    }

    // Provider and total are checked again because the error fields start as null, so a state that
    // validar never touched still fails.
    fun esValido(): Boolean =
        fechaVencimientoError  == null
            && proveedorError          == null
            && totalDocumentoError     == null
            && serieDocumentoError     == null
            && numeroDocumentoError    == null
            && proveedorId             != null
            && totalDocumentoCents     != null
            && totalDocumentoCents     > 0L
}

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
    val descuentoComercialCents = descuentoComercial.aCentavos()
    // A missing payment intent or discount counts as 0.
    val descuentoFinancieroCents = intencionPago?.descuentoFinanciero?.let { it.aCentavos() } ?: 0L
    return CompraFormState(
        tipoDocumento = tipoDocumento,
        serieDocumento = serieDocumento ?: "",
        numeroDocumento = numeroDocumento ?: "",
        fechaDocumento = fechaDocumento.take(10),
        fechaVencimiento = fechaVencimiento?.take(10) ?: "",
        condicionPago = condicionPago,
        proveedorId = proveedorId,
        nombreProveedor = nombreProveedor,
        sucursalId = sucursalId,
        observacion = observacion ?: "",
        totalDocumentoCents = total.aCentavos(),
        totalDocumentoEditadoManual = true,
        descuentoComercialMontoCents = descuentoComercialCents.takeIf { it > 0L },
        descuentoComercialEsMonto = descuentoComercialCents > 0L,
        descuentoFinancieroMontoCents = descuentoFinancieroCents.takeIf { it > 0L },
        descuentoFinancieroEsMonto = descuentoFinancieroCents > 0L,
        impuestoDocumentoCents = impuesto.aCentavos(),
        intencionFuentes = (intencionPago?.fuentes ?: emptyList()).mapIndexed { idx, f ->
            FuenteIntencionItemForm(
                uid = (idx + 1).toLong(),
                fuenteDineroId = f.fuenteDineroId,
                nombreFuente = f.nombreFuente ?: "",
                metodoPago = f.metodoPago ?: "",
                montoCents = f.monto.aCentavos()
            )
        },
        // Hidrata los ajustes y las confirmaciones de NP/devolución del registro.
        ajustesForm = (intencionAjustes ?: emptyList()).mapIndexed { idx, a -> a.toAjusteForm(idx + 1L) },
        lineasForm = formParaAjuste().lineasForm,
        requiereNotaCredito = requiereNotaCredito
    )
}
