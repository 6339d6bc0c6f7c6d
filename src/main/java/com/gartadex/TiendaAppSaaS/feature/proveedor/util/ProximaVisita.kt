package com.gartadex.TiendaAppSaaS.feature.proveedor.util

/** Próxima visita calculada a partir de los días de visita (días ISO 1..7 o días del mes). */
data class ProximaVisita(
    val dias: Int, // días hasta la próxima visita (0 = hoy)
    val label: String,
    val esHoy: Boolean,
    val esPronto: Boolean, // hoy o mañana
)
