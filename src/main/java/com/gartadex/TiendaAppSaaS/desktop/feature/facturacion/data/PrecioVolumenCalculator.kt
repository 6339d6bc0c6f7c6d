package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data

/**
 * Precio aplicado según volumen al agregar/actualizar la cantidad de una línea.
 */
object PrecioVolumenCalculator {

    /**
     * Devuelve el precio por unidad.
     * Prioridad 1: descuento por volumen si aplica (solo baja el precio).
     * Prioridad 2: precio base (oferta o regular).
     */
    fun calcular(
        cantidad: Double,
        precioBase: Double,
        precioLista: Double,
        permitirDescuento: Boolean,
        activarDescuentoAutomatico: Boolean,
        precioDescuento: Double?,
        cantidadMinDescuentoAut: Double?
    ): PrecioLineaResult {
        // A base price below the list price is reported as OFERTA.
        val tipoBase = if (precioBase < precioLista) "OFERTA" else "REGULAR"
        // The minimum quantity is inclusive. A null or non-positive discount price or minimum
        // disables volume pricing.
        val aplicaVolumen = permitirDescuento &&
            activarDescuentoAutomatico &&
            precioDescuento != null && precioDescuento > 0.0 &&
            cantidadMinDescuentoAut != null && cantidadMinDescuentoAut > 0.0 &&
            cantidad >= cantidadMinDescuentoAut

        // The volume price applies only if strictly below the base, so it never raises the price.
        return if (aplicaVolumen && precioDescuento!! < precioBase) {
            PrecioLineaResult(precioUnitario = precioDescuento, tipoPrecio = "VOLUMEN")
        } else {
            PrecioLineaResult(precioUnitario = precioBase, tipoPrecio = tipoBase)
        }
    }
}
