/*
 * Registers the transfer feature in Koin. The HTTP service and the repository are singletons, and
 * the repository is built on top of the service. The screen ViewModel is rebuilt on each request.
 * It takes required collaborators through get() and optional ones through getOrNull().
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.di

import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.api.TransferenciaApiService
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.repository.TransferenciaRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.transferencia.domain.TransferenciaRepository
import com.gartadex.TiendaAppSaaS.feature.transferencia.ui.TransferenciasViewModel
import io.ktor.client.HttpClient
import org.koin.dsl.module

// DI de transferencias: API, repositorio y el ViewModel de la pantalla.
val transferenciaModule = module {
    // Koin keeps one TransferenciaApiService, built on the HttpClient that another module
    // registers. If no HttpClient is registered, resolving this definition fails.
    single { TransferenciaApiService(get<HttpClient>()) }
    // Bound to the interface, so consumers ask for TransferenciaRepository, and get() here
    // resolves the singleton API service.
    single<TransferenciaRepository> { TransferenciaRepositoryImpl(get()) }

    // Los opcionales usan getOrNull: pueden no estar registrados en Koin.
    factory {
        // Each injection builds a new ViewModel. A missing required dependency makes get() fail,
        // while a missing optional one is passed as null.
        TransferenciasViewModel(
            repository = get(),
            inventarioRepository = get(),
            bodegaRepository = get(),
            presentacionesRepository = get(),
            sessionManager = get(),
            aritmetica = getOrNull<AritmeticaDecimal>(),
            productoSync = getOrNull<ProductoSyncRepository>(),
            preferencias = getOrNull<PreferenciasListado>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
        )
    }
}
