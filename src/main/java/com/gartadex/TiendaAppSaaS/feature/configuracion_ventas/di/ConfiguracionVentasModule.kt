/*
 * Koin module for sales settings. The API service and the repository are singletons built on the
 * shared HttpClient, and the view model is a factory.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.di

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.remote.api.ConfiguracionVentasApiService
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.repository.ConfiguracionVentasRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.ConfiguracionVentasViewModel
import io.ktor.client.HttpClient
import org.koin.dsl.module

val configuracionVentasModule = module {
    // single keeps one API service per Koin container, shared by the repository.
    single { ConfiguracionVentasApiService(get<HttpClient>()) }

    single<ConfiguracionVentasRepository> { ConfiguracionVentasRepositoryImpl(api = get<ConfiguracionVentasApiService>()) }

    // Each request builds a new view model. UiMessageBus is optional through getOrNull and becomes
    // null when it is not registered, while sessionManager must resolve.
    factory {
        ConfiguracionVentasViewModel(
            repository = get<ConfiguracionVentasRepository>(),
            sessionManager = get(),
            uiMessageBus = getOrNull<UiMessageBus>(),
        )
    }
}
