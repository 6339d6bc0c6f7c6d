package com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain

/**
 * Estado general de la integración FEL del tenant.
 */
enum class EstadoFel {
    ACTIVO,
    EN_CERTIFICACION,
    INACTIVO,
    /**
     * A separate value, so an unknown state is not read as INACTIVO.
     */
    DESCONOCIDO
}
