/*
 * Registers the inventory count feature in Koin, with the HTTP service and repository as shared
 * singletons and the screen's ViewModel built anew each time. The ViewModel takes the repository
 * bound here plus warehouse and session objects registered elsewhere; those fetched with getOrNull
 * arrive as null when absent.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.di

import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.api.ConteoApiService
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.repository.ConteoRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui.ConteosViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import io.ktor.client.HttpClient
import org.koin.dsl.module

// DI del conteo físico: API, repositorio y el ViewModel de la pantalla.
val conteoInventarioModule = module {
    // single keeps one instance for all callers; an HttpClient must already be registered or
    // resolution fails.
    single { ConteoApiService(get<HttpClient>()) }
    // Bound to the ConteoRepository type, so the ViewModel's repository = get() resolves to this
    // implementation.
    single<ConteoRepository> { ConteoRepositoryImpl(get()) }

    // Los opcionales usan getOrNull: pueden no estar registrados en Koin.
    factory {
        // factory creates a separate ViewModel on every resolution, so no state is shared between
        // them.
        ConteosViewModel(
            repository = get(),
            bodegaRepository = get(),
            sessionManager = get(),
            productoSync = getOrNull<ProductoSyncRepository>(),
            preferencias = getOrNull<PreferenciasListado>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
            deviceInfo = getOrNull<DeviceInfoProvider>(),
            aritmetica = getOrNull<AritmeticaDecimal>(),
        )
    }
}
