package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem

const val MSG_EXPLICAR_DIFERENCIA =
    "El conteo no cuadra con el sistema. Explica a qué se debe antes de cerrar."

/**
 * Denominaciones de Guatemala en centavos, de mayor a menor.
 */
val DENOMINACIONES_GT: List<Denominacion> = listOf(
    // Billetes
    Denominacion(cents = 20_000, esBillete = true),
    Denominacion(cents = 10_000, esBillete = true),
    Denominacion(cents = 5_000, esBillete = true),
    Denominacion(cents = 2_000, esBillete = true),
    Denominacion(cents = 1_000, esBillete = true),
    Denominacion(cents = 500, esBillete = true),
    // Monedas
    Denominacion(cents = 100, esBillete = false),
    Denominacion(cents = 50, esBillete = false),
    Denominacion(cents = 25, esBillete = false),
    Denominacion(cents = 10, esBillete = false),
    Denominacion(cents = 5, esBillete = false)
)

/** Sumatoria en centavos del conteo (denominación en centavos × cantidad). */
fun totalConteo(conteo: Map<Long, Int>): Long =
    conteo.entries.sumOf { (centavos, cantidad) -> centavos * cantidad }

/** Detalle del conteo: solo las denominaciones con cantidad > 0. */
fun detalleDeConteo(conteo: Map<Long, Int>): List<DetalleEfectivoItem> =
    DENOMINACIONES_GT.mapNotNull { d ->
        val cantidad = conteo[d.cents] ?: 0
        // Zero or negative counts are skipped, and output follows DENOMINACIONES_GT order, largest
        // first. Keys not in that list never appear here, though totalConteo still sums them.
        // Example: 3 of 5_000 gives a subtotal converted from 15_000 centavos.
        if (cantidad <= 0) null
        else DetalleEfectivoItem(
            denominacion = centavosADecimal(d.cents),
            cantidad     = cantidad,
            subtotal     = centavosADecimal(d.cents * cantidad)
        )
    }
