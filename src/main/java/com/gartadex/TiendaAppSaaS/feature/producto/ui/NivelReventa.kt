package com.gartadex.TiendaAppSaaS.feature.producto.ui

// Un nivel de precio de reventa.
internal data class NivelReventa(
    val nombre: String,
    val porPresentacion: Int,
    val costoCliente: Double,
    val precioReventa: Double,
    val margenPct: Double,
    val gananciaTotal: Double,
    val esEntera: Boolean,
)
