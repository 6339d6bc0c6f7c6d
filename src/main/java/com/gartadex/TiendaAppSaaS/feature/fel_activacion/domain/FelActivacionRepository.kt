package com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain

/**
 * Contrato del repositorio FEL.
 */
interface FelActivacionRepository {
    /**
     * Obtiene la activación FEL propia.
     */
    suspend fun obtenerMiActivacion(): MiActivacionFel?
}
