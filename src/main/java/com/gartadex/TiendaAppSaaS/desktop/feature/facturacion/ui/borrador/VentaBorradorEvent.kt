package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

/**
 * Eventos one-shot del borrador.
 */
sealed interface VentaBorradorEvent {
    /** El borrador se guardo correctamente. */
    data object GuardadoExitoso : VentaBorradorEvent

    /**
     * La venta ya fue procesada y no debe ofrecerse confirmarla de nuevo.
     */
    data class VentaYaProcesada(val mensaje: String) : VentaBorradorEvent

    /**
     * Inicia la confirmacion de la venta indicada.
     */
    data class IniciarConfirmacion(val ventaId: Long) : VentaBorradorEvent
}
