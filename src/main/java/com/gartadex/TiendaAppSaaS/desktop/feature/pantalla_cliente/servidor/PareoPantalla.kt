package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

/**
 * Sesión de pareo en curso: código, expiración y contenido del QR.
 */
data class PareoPantalla(
    val codigo: String,
    val expiraEn: Long,
    val qrContenido: String,
)
