/*
 * Registers the customer reports feature in Koin: an API service on the shared HttpClient, a
 * repository that gets that service plus a clock lambda, and a view model built per request.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.api.ReporteClienteApiService
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.repository.ReporteClienteRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.ReporteClienteRepository
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui.ReporteClientesViewModel
import io.ktor.client.HttpClient
import org.koin.dsl.module

val reportesClientesModule = module {
    single { ReporteClienteApiService(get<HttpClient>()) }

    single<ReporteClienteRepository> {
        val sessionManager = get<SessionManager>()
        // The lambda reads the session on every call, so a time zone loaded after login is still
        // used.
        ReporteClienteRepositoryImpl(
            get(),
            {
                // Current time in the company's time zone, falling back to Guatemala
                val tz = sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"
                ahoraEmpresa(tz)
            }
        )
    }

    // A factory gives each injection a new view model, and getOrNull passes null when no
    // AritmeticaDecimal is registered.
    factory { ReporteClientesViewModel(get(), get(), aritmetica = getOrNull<AritmeticaDecimal>()) }
}
