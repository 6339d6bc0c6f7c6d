package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.Serializable

/**
 * Fases de la pantalla del cliente.
 */
@Serializable
enum class FasePantalla {
    /**
     * Serialized by name, so renaming a constant breaks exchanged data.
     */
    REPOSO,
    EN_CURSO,
    COBRANDO,
    COMPLETADA,
}
