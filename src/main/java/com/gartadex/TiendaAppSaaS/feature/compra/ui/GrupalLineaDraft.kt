package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.maxDecimal

/**
 * Borrador de una línea del grupo. [subtotalNeto] ya refleja el descuento comercial
 * sobre [subtotal].
 */
data class GrupalLineaDraft(
    val uid: Long,
    val productoId: Long,
    val nombreProducto: String,
    // Miniatura de la línea. Null = sin URL.
    val urlImagenThumb: String? = null,
    val presentacionId: Long,
    val nombrePresentacion: String,
    val factorConversion: Decimal,
    val cantidad: String,           // en presentación, como texto
    val costoPresentacion: String,  // como texto
    val subtotal: Decimal,          // previo a descuento comercial
    val esBonus: Boolean,
    // Descuento comercial como monto en centavos.
    val descuentoComercialCents: Long? = null,
    /** Descuento comercial como porcentaje, en texto. */
    val descuentoComercialPct: String = "",
    val descuentoComercialEsMonto: Boolean = false,
    val impuestoCents: Long? = null,
    /**
     * Abreviatura de la unidad BASE del producto. "" = aún no cargada.
     */
    val unidadBaseAbrev: String = ""
) {
    /** Subtotal menos el descuento comercial, nunca negativo. */
    val subtotalNeto: Decimal get() = maxDecimal(subtotal - centavosADecimal(descuentoComercialCents ?: 0L), Decimal.ZERO)
    /**
     * Parses the decimal's text form into a Double; unparsable text yields 0.0. With subtotal
     * 10.00 and 1500 cents of discount, subtotalNeto is clamped to zero, so this gives 0.0.
     */
    val subtotalNetoValue: Double get() = subtotalNeto.toString().toDoubleOrNull() ?: 0.0
    /**
     * Falls back to 1.0 rather than 0.0, so multiplying or dividing by the factor leaves values
     * unchanged instead of zeroing or dividing by zero.
     */
    val factorValue: Double get() = factorConversion.toString().toDoubleOrNull() ?: 1.0
}
