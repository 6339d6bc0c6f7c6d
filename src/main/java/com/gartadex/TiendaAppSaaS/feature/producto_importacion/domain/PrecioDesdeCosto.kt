package com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain

import kotlin.math.roundToLong

/**
 * Regla para sugerir el precio a partir del costo: costo + margen + IVA, y solo al
 * final el redondeo.
 *
 * El cálculo del precio se hace en unidades enteras (centavos y puntos porcentuales x100).
 */
data class PrecioDesdeCosto(
    val activo: Boolean = false,
    /** Porcentaje de margen sobre el costo. */
    val ganancia: String = "20",
    /** Si se suma el IVA al precio. */
    val sumarIva: Boolean = false,
    /** Porcentaje de IVA. */
    val iva: String = "12",
    val redondeo: RedondeoPrecio = RedondeoPrecio.NINGUNO,
) {
    val gananciaValida: Boolean
        get() = porcentaje(ganancia, MAX_GANANCIA) != null

    val ivaValido: Boolean
        get() = !sumarIva || porcentaje(iva, MAX_IVA) != null

    val valido: Boolean
        get() = gananciaValida && ivaValido

    /**
     * Precio sugerido para un costo, como cadena a dos decimales, o `null`
     * si cualquier dato (incluido el costo) no es válido.
     */
    fun calcular(costoTexto: String): String? {
        // Bounds on cost, gain and VAT keep the Long product below about 1.2e18, so it cannot
        // overflow.
        val costo = aNumero(costoTexto)?.takeIf { !it.isNaN() && it > 0 && it < 10_000_000 }
            ?: return null
        val ganancia = porcentaje(ganancia, MAX_GANANCIA) ?: return null
        // VAT text is only parsed when sumarIva is on, so bad VAT text alone never blocks a price.
        val iva = if (sumarIva) porcentaje(iva, MAX_IVA) ?: return null else 0L
        val costoCentavos = (costo * 100).roundToLong()
        // precio = costo * (1 + ganancia) * (1 + iva), todo en centésimas de porcentaje.
        val numerador = costoCentavos * (10000 + ganancia) * (10000 + iva)
        // División con redondeo al centavo más cercano (medio hacia arriba).
        var centavos = (numerador + 50_000_000L) / 100_000_000L
        // El redondeo comercial ocurre AL FINAL, redondeando hacia arriba.
        val paso = redondeo.centavos
        // Ceiling to a multiple of the step: cost 10, gain 20, VAT 12 gives 1344 cents, and MEDIO
        // lifts it to 1350.
        if (paso > 1) centavos = ((centavos + paso - 1) / paso) * paso
        return "${centavos / 100}.${(centavos % 100).toString().padStart(2, '0')}"
    }

    private companion object {
        const val MAX_GANANCIA = 500.0
        const val MAX_IVA = 100.0

        /** Convierte un porcentaje ("33.3" o "33%") a puntos porcentuales x100, o `null` si no está en [0, max]. */
        fun porcentaje(texto: String, max: Double): Long? {
            // Every percent sign is removed, so "33%" parses like "33"; 33.3 becomes 3330.
            val valor = aNumero(texto.replace("%", ""))
                ?.takeIf { !it.isNaN() && it >= 0 && it <= max }
                ?: return null
            return (valor * 100).roundToLong()
        }
    }
}
