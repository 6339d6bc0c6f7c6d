/*
 * Holds the desktop update notice's data and works out from it whether the notice is visible.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion

data class ActualizacionDesktopState(
    val config: ConfiguracionActualizacionDesktop? = null,
    val descartada: String? = null,
    val errorApertura: Boolean = false
) {
    /**
     * False when there is no config, when it is disabled, or when its version matches the
     * dismissed one.
     */
    val visible: Boolean get() = config?.let { actualizacion ->
        actualizacion.habilitado && actualizacion.version != descartada
    } == true
}
