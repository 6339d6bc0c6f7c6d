package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/** Resumen legible de la configuración de ticket. */
data class ResumenConfigTicket(
    val titulo: String,
    val anchoPapel: String,
    val formato: String,
    val copias: Int,
    val copiaInterna: Boolean,
    val logo: Boolean,
    val voucherEntrega: Boolean,
    val codigoEnPie: Boolean
)
