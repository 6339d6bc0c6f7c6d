/*
 * Display state for a pairing code: QR content, the code, a countdown against a 120-second default
 * total, and the IP and port.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

data class CodigoVinculacionUi(
    val qrContenido: String,
    val codigo: String,
    val segundosRestantes: Int,
    val segundosTotales: Int = 120,
    val ip: String,
    val puerto: Int
)
