package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

/** Motivos de cierre de conexión (ADIOS). */
internal object MotivoAdios {
    /**
     * Each value spells its own constant name; renaming a constant should keep its string.
     */
    const val DESVINCULADA = "DESVINCULADA"
    const val REEMPLAZADA = "REEMPLAZADA"
    const val CIERRE_CAJA = "CIERRE_CAJA"
}
