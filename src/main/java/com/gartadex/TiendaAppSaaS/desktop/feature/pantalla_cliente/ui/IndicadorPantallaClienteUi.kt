package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

/**
 * Estado del indicador de pantalla-cliente del encabezado. Cubre las dos
 * formas de salida (la app Android por Wi-Fi, y la ventana espejo en un
 * segundo monitor).
 */
data class IndicadorPantallaClienteUi(
    val wifi: EstadoConexionPantalla? = null,
    /** Nombre de la pantalla emparejada, o null. */
    val nombrePantalla: String? = null,
    val latenciaMs: Int? = null,
    val ultimoEnvio: Long? = null,
    val segundoMonitorActivo: Boolean = false,
    /** Hay un monitor de destino para la ventana. */
    val segundoMonitorConectado: Boolean = false,
)
