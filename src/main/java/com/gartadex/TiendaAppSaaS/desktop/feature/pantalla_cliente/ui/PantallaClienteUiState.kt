package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

/** Estado completo de la pantalla del cliente. */
data class PantallaClienteUiState(
    val estado: EstadoConexionPantalla = EstadoConexionPantalla.SIN_VINCULO,
    val pantalla: PantallaVinculadaUi? = null, // si existe, hay un vínculo activo
    val codigo: CodigoVinculacionUi? = null,   // si está, hay un pareo vigente
    val monitor: MonitorConexionUi = MonitorConexionUi(),
    val sinRed: Boolean = false,
    val errorServidor: String? = null,
    /** Estado del segundo monitor. */
    val segundoMonitor: SegundoMonitorUi = SegundoMonitorUi(),
    /** Diálogos de confirmación. */
    val mostrarDialogReemplazo: Boolean = false,
    val mostrarDialogDesvincular: Boolean = false
) {
    /**
     * Derived from pantalla, not estado: while a pairing QR is shown, estado is MOSTRANDO_QR even
     * though a link may still exist.
     */
    val tieneVinculo: Boolean get() = pantalla != null
}
