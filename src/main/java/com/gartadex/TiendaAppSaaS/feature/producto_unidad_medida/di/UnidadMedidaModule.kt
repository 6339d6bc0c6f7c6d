/*
 * Registers the unit-of-measure feature in Koin. It provides one shared UnidadMedidaApiService and
 * repository. A new UnidadMedidaViewModel is built per request from the repository interface,
 * SessionManager and a ProductoRepository that can be null.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.api.UnidadMedidaApiService
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.repository.UnidadMedidaRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaViewModel
import org.koin.dsl.module

val unidadMedidaModule = module {

    // Data
    single { UnidadMedidaApiService(get()) }
    single<UnidadMedidaRepository> { UnidadMedidaRepositoryImpl(get()) }

    // ViewModel
    factory {
        // Each injection gets a fresh ViewModel; SessionManager is not defined in this module, so
        // another loaded module must provide it or get() throws.
        UnidadMedidaViewModel(
            get<UnidadMedidaRepository>(),
            get<SessionManager>(),
            // Optional: null when no ProductoRepository is registered
            getOrNull<ProductoRepository>()
        )
    }
}
