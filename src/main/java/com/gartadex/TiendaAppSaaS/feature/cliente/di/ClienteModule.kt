/*
 * Registers the cliente feature's dependencies with Koin: the API service and repository as
 * singletons, and two view models as factories that resolve their collaborators on each injection.
 * Both view models get a clock lambda that reads the session's company time zone each time it is
 * called, not once at construction.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.api.ClienteApiService
import com.gartadex.TiendaAppSaaS.feature.cliente.data.repository.ClienteRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteEstadoCuentaViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteViewModel
import org.koin.dsl.module

val clienteModule = module {

    // ── API Service ────────────────────────────────────────────────────
    single { ClienteApiService(get()) }

    // ── Repository ────────────────────────────────────────────────────
    single<ClienteRepository> { ClienteRepositoryImpl(get()) }

    // ── ViewModel ─────────────────────────────────────────────────────
    // Sin scope → instancia fresca en cada inyección
    factory {
        val sessionManager = get<SessionManager>()
        // preferencias and uiMessageBus use getOrNull, so the view model is still built when
        // neither is registered.
        ClienteViewModel(
            repository = get(),
            segmentoRepository = get(),
            sessionManager = sessionManager,
            preferencias = getOrNull(),
            uiMessageBus = getOrNull(),
            // Hora actual en la zona de la empresa; Guatemala si la sesión no la trae
            ahora = {
                val zona = sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"
                ahoraEmpresa(zona)
            }
        )
    }

    factory {
        val sessionManager = get<SessionManager>()
        // The same time-zone fallback applies here.
        ClienteEstadoCuentaViewModel(
            repository = get(),
            ventaRepository = get(),
            sessionManager = sessionManager,
            preferencias = getOrNull(),
            ahora = {
                val zona = sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"
                ahoraEmpresa(zona)
            }
        )
    }
}
