/*
 * Registers the product-performance feature in Koin: one shared API service built on the injected
 * HttpClient, one shared repository bound to its interface, and a new view model for each request.
 * The repository gets a date supplier based on the company time zone from the session.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.api.ProductoRendimientoApiService
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.repository.ProductoRendimientoRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.ProductoRendimientoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.ProductoRendimientoViewModel
import io.ktor.client.HttpClient
import org.koin.dsl.module

val productoRendimientoModule = module {

    single { ProductoRendimientoApiService(get<HttpClient>()) }

    single<ProductoRendimientoRepository> {
        // SessionManager is resolved once when this single is created and captured by the hoy
        // lambda, which reads userInfo on every call, so a later change of company time zone
        // applies without rebuilding the repository.
        val sessionManager = get<SessionManager>()
        ProductoRendimientoRepositoryImpl(
            api = get<ProductoRendimientoApiService>(),
            hoy = {
                // Company time zone from the session, with a fallback when none is set
                val tz = sessionManager.userInfo.value
                    ?.empresa_zona_horaria
                    ?: "America/Guatemala"
                hoyEmpresa(tz)
            }
        )
    }

    // factory builds a fresh view model on each injection, while it shares the single repository
    // and session manager.
    factory {
        ProductoRendimientoViewModel(
            get<ProductoRendimientoRepository>(),
            get<SessionManager>()
        )
    }
}
