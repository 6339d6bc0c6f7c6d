/*
 * Koin wiring for the consolidado_dia feature: one shared API service built on the injected
 * HttpClient, one repository whose clock follows the company time zone of the session, and a new
 * view model for each request.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.remote.api.ConsolidadoDiaApiService
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.data.repository.ConsolidadoDiaRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDiaRepository
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui.ConsolidadoDiaViewModel

import io.ktor.client.HttpClient

import org.koin.dsl.module

val consolidadoDiaModule = module {
    single { ConsolidadoDiaApiService(get<HttpClient>()) }

    // El reloj del repositorio usa la zona horaria de la empresa en sesión;
    // si no hay usuario o zona cargada, cae a America/Guatemala.
    single<ConsolidadoDiaRepository> {
        val session = get<SessionManager>()
        val api = get<ConsolidadoDiaApiService>()
        // This lambda is the repository's clock and reads session.userInfo on every call, so a
        // login or zone change after the singleton is built still takes effect.
        ConsolidadoDiaRepositoryImpl(api = api) {
            val user = session.userInfo.value
            val zoneId = user?.empresa_zona_horaria ?: "America/Guatemala"
            ahoraEmpresa(zoneId)
        }
    }

    // factory gives each requester a new view model, and all of them share the single repository.
    factory { ConsolidadoDiaViewModel(get<ConsolidadoDiaRepository>(), get<SessionManager>()) }
}
