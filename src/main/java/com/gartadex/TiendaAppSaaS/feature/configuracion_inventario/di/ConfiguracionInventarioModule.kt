/*
 * Koin module for inventory settings. The API service and the repository are singletons built on
 * the shared HttpClient, and the view model is a factory built over them.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.di

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.api.ConfiguracionInventarioApiService
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.repository.ConfiguracionInventarioRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.domain.ConfiguracionInventarioRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui.ConfiguracionInventarioViewModel
import io.ktor.client.HttpClient
import org.koin.dsl.module

val configuracionInventarioModule = module {
    // single keeps one instance per Koin container, so every repository lookup shares the same API
    // service.
    single { ConfiguracionInventarioApiService(get<HttpClient>()) }

    single<ConfiguracionInventarioRepository> { ConfiguracionInventarioRepositoryImpl(api = get<ConfiguracionInventarioApiService>()) }

    // factory builds a new view model on each request. getOrNull passes null when no UiMessageBus
    // is registered instead of failing, while sessionManager is resolved by its inferred type and
    // must be registered.
    factory {
        ConfiguracionInventarioViewModel(
            repository = get<ConfiguracionInventarioRepository>(),
            sessionManager = get(),
            uiMessageBus = getOrNull<UiMessageBus>(),
        )
    }
}
