/*
 * Holds one immutable snapshot of a printer setup flow: the current step, connection mode, system
 * printer choice, network host and port with scan progress and results, and test outcome.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/**
 * Only rol has no default; puerto is kept as text starting at "9100", and resultadoPrueba pairs a
 * success flag with a message.
 */
data class AsistenteImpresoraState(
    val rol: RolImpresora,
    val paso: PasoAsistente = PasoAsistente.CONEXION,
    val modo: ModoConexion = ModoConexion.WINDOWS,
    val impresorasSistema: List<String> = emptyList(),
    val cargandoSistema: Boolean = false,
    val seleccionSistema: String? = null,
    val host: String = "",
    val puerto: String = "9100",
    val buscandoRed: Boolean = false,
    val progresoRed: Float = 0f,
    val redBuscada: Boolean = false,
    val encontradas: List<String> = emptyList(),
    val marca: MarcaImpresora = MarcaImpresora.EPSON,
    val nombre: String = "",
    val conexionValida: Boolean = false,
    val enviandoPrueba: Boolean = false,
    val resultadoPrueba: Pair<Boolean, String>? = null
)
