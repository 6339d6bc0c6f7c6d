/*
 * Registers the provider feature with Koin, where the API service wraps the shared HttpClient and
 * the repository wraps that service, both as singletons. Each ViewModel injection then builds a
 * fresh ProveedorViewModel from the repository, the purchase repository and the session.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.di

import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.api.ProveedorApiService
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.repository.ProveedorRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.ui.ProveedorViewModel

import io.ktor.client.HttpClient

import org.koin.dsl.module

val proveedorModule = module {
    single<ProveedorApiService> { ProveedorApiService(get<HttpClient>()) }

    single<ProveedorRepository> { ProveedorRepositoryImpl(get<ProveedorApiService>()) }

    // Factory: una instancia nueva en cada inyección
    factory {
        // The session manager is captured so that the ahora lambda reads the user's company time
        // zone on every call rather than once at creation. It falls back to "America/Guatemala"
        // when there is no user info or no zone.
        val sessionManager = get<SessionManager>()

        // Preferences and the message bus are resolved with getOrNull, so the ViewModel receives
        // null instead of failing when they are not registered.
        ProveedorViewModel(
            repository = get<ProveedorRepository>(),
            compraRepository = get<CompraRepository>(),
            sessionManager = sessionManager,
            preferencias = getOrNull<PreferenciasListado>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
            ahora = {
                val zonaEmpresa = sessionManager.userInfo.value
                    ?.empresa_zona_horaria ?: "America/Guatemala"
                ahoraEmpresa(zonaEmpresa)
            }
        )
    }
}
