package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

/** Métricas de la conexión Wi-Fi con la pantalla-cliente. */
data class MonitorConexionUi(
    val latenciaMs: Int? = null,
    val ultimaActualizacionSeg: Int? = null,
    val estadosEnviadosHoy: Int = 0,
    val reconexionesHoy: Int = 0,
    val conectadaDesde: String? = null,
    /** Dirección del servidor. */
    val direccionServidor: String? = null,
) {
    /**
     * Recomputed from latenciaMs on every read, so it stays consistent after copy().
     */
    val calidad: CalidadConexion? get() = CalidadConexion.desde(latenciaMs)
}
