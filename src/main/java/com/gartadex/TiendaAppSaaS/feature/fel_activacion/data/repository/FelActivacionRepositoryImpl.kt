package com.gartadex.TiendaAppSaaS.feature.fel_activacion.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.data.remote.FelActivacionApiService
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain.FelActivacionRepository
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain.MiActivacionFel
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain.toDomain

/** Delega al servicio y mapea el DTO al dominio. */
class FelActivacionRepositoryImpl(
    private val api: FelActivacionApiService
) : FelActivacionRepository {

    override suspend fun obtenerMiActivacion(): MiActivacionFel? =
        SafeApiCall.executeGet("Fel.miActivacion") { api.miActivacion() }.toDomain()
}
