/*
 * Holds the fixed transfer reasons and an exact-match check against them.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.domain

/**
 * Catálogo de motivos predefinidos de traslado.
 */
object MotivosTraslado {

    const val OTRO = "Otro"

    val PRESETS: List<String> = listOf(
        "Reabastecimiento de sala",
        "Redistribución de stock",
        "Devolución a bodega",
        "Corrección de inventario",
        "Producto dañado / merma",
        "Cambio de ubicación",
        "Traslado por demanda"
    )

    /**
     * Case-sensitive exact match; OTRO isn't in PRESETS, so it yields false.
     */
    fun esPreset(valor: String): Boolean = valor in PRESETS
}
