/*
 * Holds a purchase-line edit form as raw text inputs plus cent amounts, derives the discount, its
 * API type and the line total from them, and validates on request. validar returns a copy with the
 * three error fields filled in; esValido only reads those fields, so it reflects the current
 * inputs only after validar has run on them.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class EditLineaCompraFormState(
    val tipoLinea: String = "REGULAR",
    val cantidad: String = "",
    val costoUnitario: String = "",
    val porSubtotal: Boolean = false,
    val subtotalCents: Long? = null,
    val subtotalCalculadoCents: Long? = null,
    val descuentoComercialPct: String = "",
    val descuentoComercialMontoCents: Long? = null,
    val descuentoComercialEsMonto: Boolean = false,
    val descuentoPctCalculadoCents: Long? = null,
    val impuestoCents: Long? = null,
    val motivoLinea: String = "",
    val fechaVencimientoReferencial: String = "",
    val cantidadBonificada: String = "",

    val cantidadError: String? = null,
    val costoUnitarioError: String? = null,
    val motivoLineaError: String? = null
) {
    val costoBloqueado: Boolean get() = tipoLinea in TIPOS_SIN_COSTO
    val descuentoComercialCents: Long? get() = if (descuentoComercialEsMonto) descuentoComercialMontoCents else descuentoPctCalculadoCents
    /**
     * Reports PORCENTAJE only when the discount is above zero and not in amount mode; a null or
     * zero discount always reports MONTO.
     */
    val descuentoTipoApi: String get() = if ((descuentoComercialCents ?: 0L) > 0L && !descuentoComercialEsMonto) "PORCENTAJE" else "MONTO"
    val descuentoPorcentajeApi: Decimal? get() = if ((descuentoComercialCents ?: 0L) > 0L && !descuentoComercialEsMonto) decimalOrNull(descuentoComercialPct) else null

    fun validar(): EditLineaCompraFormState {
        val cantidadErr = when {
            cantidad.isBlank() -> "La cantidad es obligatoria"
            numeroOrNull(cantidad) == null -> "Cantidad no válida"
            // The non-null assertion holds because the previous branch already caught unparseable
            // text.
            numeroOrNull(cantidad)!! <= 0.0 -> "Debe ser mayor a 0"
            else -> null
        }

        val costoErr = if (!costoBloqueado && tipoLinea in TIPOS_CON_COSTO) {
            val costo = numeroOrNull(costoUnitario)
            if (costo == null || costo <= 0.0) {
                // Both modes check costoUnitario; only the message depends on porSubtotal.
                if (porSubtotal) "El subtotal es obligatorio" else "El costo es obligatorio"
            } else null
        } else null

        val motivoErr = if (tipoLinea == "OTRO" && motivoLinea.isBlank())
            "El motivo es obligatorio" else null

        return copy(
            cantidadError = cantidadErr,
            costoUnitarioError = costoErr,
            motivoLineaError = motivoErr
        )
    }

    fun esValido(): Boolean = listOf(cantidadError, costoUnitarioError, motivoLineaError).all { it == null } && cantidad.isNotBlank()
    /**
     * Null when no subtotal was computed; for example 10000 − 1500 discount + 1800 tax = 10300
     * cents.
     */
    val totalCalculadoCents: Long? get() = subtotalCalculadoCents?.minus(descuentoComercialCents ?: 0L)?.plus(impuestoCents ?: 0L)
}
