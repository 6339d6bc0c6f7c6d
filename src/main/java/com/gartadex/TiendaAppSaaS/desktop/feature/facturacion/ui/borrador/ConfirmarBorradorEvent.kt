/*
 * One-shot events sent from the borrador view model to its screen.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

/**
 * Eventos one-shot del borrador.
 */
sealed interface ConfirmarBorradorEvent {
    /**
     * Emitted on a 404 while loading or confirming; the collector runs the latest confirmado
     * lambda.
     */
    data class VentaYaProcesada(val mensaje: String) : ConfirmarBorradorEvent
}
