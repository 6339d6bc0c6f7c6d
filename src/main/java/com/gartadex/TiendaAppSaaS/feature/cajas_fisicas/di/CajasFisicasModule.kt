/*
 * Registers the physical cash register feature with Koin. It provides one shared API service over
 * the injected HttpClient, one shared repository built on that service, and a new view model each
 * time one is requested. The view model also gets repositories from other features, the session
 * manager, an optional device info provider and message bus, and a clock function.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.di

import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.JwtClaims
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.api.CajaFisicaApiService
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.repository.CajaFisicaRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.domain.CajaFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui.CajasFisicasViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import io.ktor.client.HttpClient
import org.koin.dsl.module

val cajasFisicasModule = module {
    single { CajaFisicaApiService(get<HttpClient>()) }

    single<CajaFisicaRepository> {
        CajaFisicaRepositoryImpl(api = get<CajaFisicaApiService>())
    }

    // A factory rather than single, so each resolution builds a separate view model instead of
    // sharing one.
    factory {
        val sessionManager = get<SessionManager>()

        CajasFisicasViewModel(
            repository         = get<CajaFisicaRepository>(),
            aperturaRepository = get<AperturaCajaRepository>(),
            fuenteRepository   = get<FuenteDineroRepository>(),
            sessionManager     = sessionManager,
            deviceInfo         = getOrNull<DeviceInfoProvider>(),
            uiMessageBus       = getOrNull<UiMessageBus>(),
            ahora              = {
                val tz = (sessionManager.userInfo.value as? JwtClaims)
                    ?.empresa_zona_horaria ?: "America/Guatemala"
                ahoraEmpresa(tz)
            }
        )
    }
}
