/*
 * Koin wiring for inventory. The API service, the repository and the stock validator are
 * singletons, each built from the one before it; the validator also takes the session. The
 * ViewModel is created per request. It strictly needs only the inventory repository, the warehouse
 * repository and the session, and its other collaborators come from getOrNull as null when
 * unbound. Its ahora lambda reads the session each time it is called, so the clock follows the
 * current user's company time zone.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.di

import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.api.InventarioApiService
import com.gartadex.TiendaAppSaaS.feature.inventario.data.repository.InventarioRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.ValidadorStockVenta
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.InventarioViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import io.ktor.client.HttpClient
import org.koin.dsl.module

/**
 * Stock por bodega, ficha de producto (lotes, kardex, costos), ajustes, vencimientos y
 * transferencias rápidas. Los repositorios de otras partes son opcionales (getOrNull), como los
 * declara el ViewModel; el de bodegas lo registra bodegaModule.
 */
val inventarioModule = module {
    single { InventarioApiService(get<HttpClient>()) }

    single<InventarioRepository> { InventarioRepositoryImpl(api = get<InventarioApiService>()) }

    // Compuerta de stock de la venta y del consumo interno.
    single { ValidadorStockVenta(repository = get<InventarioRepository>(), sessionManager = get<SessionManager>()) }

    // As a factory, each injection yields a new ViewModel, so two screens never share one
    // ViewModel instance through Koin.
    factory {
        // The session is resolved once and shared between the ViewModel argument and the ahora
        // lambda, so both use the same instance.
        val sessionManager = get<SessionManager>()
        // ahora is evaluated on each call rather than once. If the user info or its zone is null
        // at that moment, for example before login, the fixed default zone written below is used.
        InventarioViewModel(
            repository = get<InventarioRepository>(),
            bodegaRepository = get<BodegaRepository>(),
            productoRepository = getOrNull<ProductoRepository>(),
            sessionManager = sessionManager,
            productoSync = getOrNull<ProductoSyncRepository>(),
            aritmetica = getOrNull<AritmeticaDecimal>(),
            preferencias = getOrNull<PreferenciasListado>(),
            presentacionesRepository = getOrNull<PresentacionesRepository>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
            ahora = {
                ahoraEmpresa(sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala")
            },
        )
    }
}
