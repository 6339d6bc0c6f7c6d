package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain

/**
 * Limpieza que se ejecuta al cambiar de empresa.
 */
fun interface LimpiezaAlCambiarEmpresa {
    /**
     * Because this is a fun interface, any no-argument lambda can implement it.
     */
    fun limpiar()
}
