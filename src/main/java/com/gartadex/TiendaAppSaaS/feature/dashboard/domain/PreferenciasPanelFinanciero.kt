package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

/**
 * Preferencias de interfaz del panel financiero.
 */
interface PreferenciasPanelFinanciero {
    /**
     * `true` muestra la tarjeta de utilidad del periodo;
     * `false` la oculta.
     */
    fun utilidadVisible(): Boolean
    /**
     * Saving suspends, while utilidadVisible reads synchronously.
     */
    suspend fun guardarUtilidadVisible(visible: Boolean)
}
