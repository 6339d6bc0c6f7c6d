package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

/**
 * Every call suspends, so it must run inside a coroutine.
 */
interface MiPlanRepository {
    /** Plan, suscripción, consumo y estimación de cobro. */
    suspend fun obtenerMiPlan(): MiPlan

    /** Historial de facturas de la suscripción (paginado, filtro por estado). */
    suspend fun listarFacturas(estado: String?, page: Int, size: Int): PaginaFacturas

    /** Detalle de una factura con sus líneas. */
    suspend fun obtenerFactura(id: Long): MiFactura
}
