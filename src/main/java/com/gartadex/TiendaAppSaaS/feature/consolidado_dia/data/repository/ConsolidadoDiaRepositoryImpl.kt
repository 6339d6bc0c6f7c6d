/*
 * Fetches the day's consolidated report, its PDF export and the list of cash registers from
 * ConsolidadoDiaApiService, wrapping each request in SafeApiCall.executeGet under its own label.
 * The report is mapped to domain using the current time from the injected clock, which defaults to
 * ahoraEmpresa().
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.mapper.toDomain
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.api.ConsolidadoDiaApiService
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.CajaFiltro
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDiaRepository

import kotlinx.datetime.LocalDateTime

class ConsolidadoDiaRepositoryImpl(
    private val api: ConsolidadoDiaApiService,
    private val ahora: () -> LocalDateTime = { ahoraEmpresa() }
) : ConsolidadoDiaRepository {

    // Both nullable filters go straight to the API; what a null means is left to the service.
    override suspend fun obtener(fecha: String?, cajaId: Long?): ConsolidadoDia =
        SafeApiCall.executeGet("ConsolidadoDia.obtener") {
            // The clock is read on every call, so the mapping sees the time of the request rather
            // than the time the repository was built.
            api.obtenerConsolidadoDia(fecha, cajaId).toDomain(ahora())
        }

    override suspend fun exportarPdf(fecha: String?, cajaId: Long?): ByteArray =
        SafeApiCall.executeGet("ConsolidadoDia.pdf") {
            api.exportarConsolidadoDia(fecha, cajaId)
        }

    /**
     * Lista las cajas para el filtro de caja. Las que no traen `id` se descartan y
     * las que no tienen nombre se muestran como "Caja <id>".
     */
    override suspend fun cajas(): List<CajaFiltro> = SafeApiCall.executeGet("ConsolidadoDia.cajas") {
        api.listarCajas().mapNotNull { dto ->
            val id = dto.id ?: return@mapNotNull null
            // A blank name counts as missing, so a DTO with id 7 and name "  " becomes "Caja 7".
            val nombre = dto.nombre?.ifBlank { null } ?: "Caja $id"
            CajaFiltro(id, nombre)
        }
    }
}
