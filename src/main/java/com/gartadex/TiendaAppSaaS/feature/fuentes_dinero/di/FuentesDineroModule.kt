/*
 * Koin module wiring the money-source feature: the API service and the repository are singletons,
 * while FuentesViewModel is rebuilt on each injection from the session, both repositories, an
 * optional UiMessageBus and a clock lambda.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.api.FuenteDineroApiService
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.repository.FuenteDineroRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui.FuentesViewModel
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository
import org.koin.dsl.module

val fuentesDineroModule = module {

    single { FuenteDineroApiService(get()) }

    single<FuenteDineroRepository> { FuenteDineroRepositoryImpl(get()) }

    // A factory, not a single, so each screen gets a fresh view model; the lambda reads the
    // session on every call, so it uses the current zone.
    factory {
        val sessionManager: SessionManager = get()
        val repository: FuenteDineroRepository = get()
        val movimientoRepository: MovimientoFuenteRepository = get()
        FuentesViewModel(
            repository,
            movimientoRepository,
            sessionManager,
            getOrNull<UiMessageBus>(), // Opcional, si ya está registrado
            {
                // Falls back to America/Guatemala when there is no user info or its zone is null.
                val zonaHoraria = sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"
                ahoraEmpresa(zonaHoraria)
            },
        )
    }
}
