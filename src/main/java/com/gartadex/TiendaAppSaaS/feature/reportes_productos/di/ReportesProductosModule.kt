/*
 * Koin definitions for the product reports feature: an API service on the shared HttpClient, a
 * repository singleton given a date supplier, and a ViewModel built per injection. The date
 * supplier reads the session's time zone each time it is called.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.api.ReporteProductoApiService
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.repository.ReporteProductoRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ReporteProductoRepository
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.ReporteProductosViewModel

import io.ktor.client.HttpClient

import org.koin.dsl.module

val reportesProductosModule = module {
    // One API service is shared for the app's lifetime; get fails at resolution if no HttpClient
    // is registered.
    single<ReporteProductoApiService> { ReporteProductoApiService(get<HttpClient>()) }
    single<ReporteProductoRepository> {
        // SessionManager is resolved once, but the hoy lambda reads userInfo.value on each call,
        // so the date follows the current session.
        val sessionManager = get<SessionManager>()
        ReporteProductoRepositoryImpl(
            api = get<ReporteProductoApiService>(),
            // Current date in the company's time zone, falling back to Guatemala
            hoy = {
                val claims = sessionManager.userInfo.value
                hoyEmpresa(claims?.empresa_zona_horaria ?: "America/Guatemala")
            }
        )
    }
    // factory creates a new ViewModel for every injection, while the repository stays shared.
    factory {
        // getOrNull passes null for unregistered optional dependencies instead of failing.
        ReporteProductosViewModel(
            repository = get<ReporteProductoRepository>(),
            sessionManager = get<SessionManager>(),
            productos = getOrNull<ProductoRepository>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
            productoSync = getOrNull<ProductoSyncRepository>()
        )
    }
}
