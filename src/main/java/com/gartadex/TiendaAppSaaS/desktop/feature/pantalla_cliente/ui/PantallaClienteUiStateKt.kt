/*
 * Turns the raw state of the local screen server into the customer screen UI state.
 * estadoConexionDe picks one connection state, and aUiState builds the linked screen, pairing code
 * and monitor sections from the same snapshot, formatting timestamps with the two file-level
 * formatters below.
 */
@file:JvmName("PantallaClienteUiStateKt")

package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.EstadoServidorPantalla
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val formatoFecha = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
private val formatoHora = SimpleDateFormat("HH:mm", Locale.getDefault())

/** Deriva el estado de conexión a partir del estado crudo del servidor local. */
fun estadoConexionDe(s: EstadoServidorPantalla): EstadoConexionPantalla = when {
    // The order of checks decides: an active pairing shows the QR even when a link exists, and a
    // connected screen reports CONECTADA before the server's activo flag is checked.
    s.pareo != null -> EstadoConexionPantalla.MOSTRANDO_QR
    s.vinculo == null -> EstadoConexionPantalla.SIN_VINCULO
    s.conectada -> EstadoConexionPantalla.CONECTADA
    s.activo -> EstadoConexionPantalla.ESPERANDO
    else -> EstadoConexionPantalla.SERVIDOR_APAGADO
}

/** Convierte el estado crudo del servidor al estado de UI, tomando `ahora` como instante actual. */
fun EstadoServidorPantalla.aUiState(ahora: Long): PantallaClienteUiState {
    val estado = estadoConexionDe(this)
    val pantalla = vinculo?.let {
        PantallaVinculadaUi(
            nombre = it.nombre,
            uuid = it.pantallaUuid,
            tipoDispositivo = it.tipo,
            vinculadaEn = formatoFecha.format(Date(it.vinculadaEn))
        )
    }
    // Remaining seconds come from the millisecond gap, truncated and clamped to 0..120; 45500 ms
    // left gives 45, an expired code gives 0.
    val codigo = pareo?.let {
        CodigoVinculacionUi(
            qrContenido = it.qrContenido,
            codigo = it.codigo,
            segundosRestantes = ((it.expiraEn - ahora) / 1000).toInt().coerceIn(0, 120),
            ip = ip ?: "",
            puerto = puerto
        )
    }
    // Elapsed milliseconds become whole seconds, floored at 0; a send 3200 ms ago gives 3, and no
    // send yet gives null.
    val ultimoEnvioSeg = ultimoEnvio?.let { ((ahora - it) / 1000).toInt().coerceAtLeast(0) }
    val monitor = MonitorConexionUi(
        latenciaMs = latenciaMs,
        ultimaActualizacionSeg = ultimoEnvioSeg,
        estadosEnviadosHoy = enviadosHoy,
        reconexionesHoy = reconexionesHoy,
        conectadaDesde = conectadaDesde?.let { formatoHora.format(Date(it)) },
        direccionServidor = if (activo && ip != null) "$ip:$puerto" else null
    )
    // Sin red: el servidor está activo pero no tiene dirección IP.
    val sinRed = activo && ip == null
    // segundoMonitor and both dialog flags stay at their defaults here.
    return PantallaClienteUiState(
        estado = estado,
        pantalla = pantalla,
        codigo = codigo,
        monitor = monitor,
        sinRed = sinRed,
        errorServidor = error
    )
}
