/*
 * Wires the brand feature into Koin. MarcaProductoApi and MarcaProductoRepositoryImpl are single
 * shared instances. MarcaViewModel is a factory built per request from the repository interface,
 * SessionManager and an optional ProductoRepository.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.api.MarcaProductoApi
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.repository.MarcaProductoRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.producto_marca.domain.MarcaProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.MarcaViewModel
import org.koin.dsl.module

val marcaModule = module {

    // Data
    single { MarcaProductoApi(get()) }
    // Registered under MarcaProductoRepository so the ViewModel's get<MarcaProductoRepository>()
    // resolves to this single instance.
    single<MarcaProductoRepository> { MarcaProductoRepositoryImpl(get()) }

    // ViewModel
    factory {
        MarcaViewModel(
            get<MarcaProductoRepository>(),
            get<SessionManager>(),
            // Optional: null when no ProductoRepository is registered
            getOrNull<ProductoRepository>()
        )
    }
}
