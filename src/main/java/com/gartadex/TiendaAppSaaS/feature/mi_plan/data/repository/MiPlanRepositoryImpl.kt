package com.gartadex.TiendaAppSaaS.feature.mi_plan.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.api.MiPlanApiService
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.MiFactura
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.MiPlan
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.MiPlanRepository
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.PaginaFacturas
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.toDomain

/** Implementación de [MiPlanRepository] sobre [MiPlanApiService]. */
class MiPlanRepositoryImpl(
    private val api: MiPlanApiService
) : MiPlanRepository {

    /**
     * Maps the result of api.miPlan to MiPlan only after the guarded call returns.
     */
    override suspend fun obtenerMiPlan(): MiPlan =
        SafeApiCall.executeGet("MiPlan.obtener") { api.miPlan() }.toDomain()

    override suspend fun listarFacturas(estado: String?, page: Int, size: Int): PaginaFacturas {
        val paged = SafeApiCall.executeGet("MiPlan.facturas") { api.facturas(estado, page, size) }
        // Builds the domain page from the mapped content list and the last flag of the paged
        // response.
        return PaginaFacturas(
            paged.content.map { it.toDomain() },
            paged.last
        )
    }

    /**
     * Requests one invoice by id under its own label and maps it to MiFactura.
     */
    override suspend fun obtenerFactura(id: Long): MiFactura =
        SafeApiCall.executeGet("MiPlan.factura") { api.factura(id) }.toDomain()
}
