/*
 * Wires the warehouse feature in Koin. The shared HttpClient feeds a singleton BodegaApiService,
 * which feeds a singleton repository bound to BodegaRepository.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.di

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.api.BodegaApiService
import com.gartadex.TiendaAppSaaS.feature.bodega.data.repository.BodegaRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.bodega.ui.BodegasViewModel
import io.ktor.client.HttpClient
import org.koin.dsl.module

val bodegaModule = module {
    single { BodegaApiService(get<HttpClient>()) }

    single<BodegaRepository> { BodegaRepositoryImpl(api = get<BodegaApiService>()) }

    // Each injection gets a new view model. The repository and session manager are required, while
    // the message bus may be null.
    factory {
        BodegasViewModel(
            repository = get<BodegaRepository>(),
            sessionManager = get(),
            uiMessageBus = getOrNull<UiMessageBus>(),
        )
    }
}
