package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Errores por campo. null = campo válido (o todavía no evaluado).
 */
data class PresentacionFormErrores(
    val nombre: String? = null,
    val unidadMedida: String? = null,
    val codigoBarras: String? = null,
    val factorConversion: String? = null,
    val cantidadMinima: String? = null,
    val precioVenta: String? = null,
    val precioDescuento: String? = null,
    val cantidadMinDescuentoAut: String? = null
) {
    /**
     * A field left out of this list is never counted.
     */
    val hayErrores: Boolean get() =
        listOf(nombre, unidadMedida, codigoBarras, factorConversion,
            cantidadMinima, precioVenta, precioDescuento, cantidadMinDescuentoAut
        ).any { it != null }

    /**
     * Devuelve una copia donde cada error que ya se resolvió en [f] pasa a null;
     * los que siguen sin resolverse conservan su mensaje actual.
     */
    fun limpiarValidos(f: PresentacionForm): PresentacionFormErrores {
        // Only whether each field still fails matters here; the new messages are discarded.
        val ahora = f.validar() // errores actuales según el form
        // Only clears errors and never adds one: a field that was null stays null even if it now
        // fails, so fields the user hasn't reached stay quiet. A kept error shows its earlier
        // message, not the new one.
        return copy(
            nombre = if (nombre != null && ahora.nombre != null) nombre else null,
            unidadMedida = if (unidadMedida != null && ahora.unidadMedida != null) unidadMedida else null,
            codigoBarras = if (codigoBarras != null && ahora.codigoBarras != null) codigoBarras else null,
            factorConversion = if (factorConversion != null && ahora.factorConversion != null) factorConversion else null,
            cantidadMinima = if (cantidadMinima != null && ahora.cantidadMinima != null) cantidadMinima else null,
            precioVenta = if (precioVenta != null && ahora.precioVenta != null) precioVenta else null,
            precioDescuento = if (precioDescuento != null && ahora.precioDescuento != null) precioDescuento else null,
            cantidadMinDescuentoAut = if (cantidadMinDescuentoAut != null && ahora.cantidadMinDescuentoAut != null) cantidadMinDescuentoAut else null
        )
    }
}
