/*
 * Registers this feature's dependencies with Koin: the API service and the repository are single
 * instances shared by everything that asks for them. The view model is built from the category
 * repository, the property repository, the session manager and an optional product repository.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.api.CategoriaApiService
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.repository.CategoriaRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.domain.CategoriaRepository
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui.CategoriaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.domain.PropiedadProductoRepository
import org.koin.dsl.module

val categoriaModule = module {

    // Data
    single { CategoriaApiService(get()) }
    // Bound to the interface type, so callers must ask for CategoriaRepository, not the concrete
    // class, to receive this single instance.
    single<CategoriaRepository> { CategoriaRepositoryImpl(get()) }

    // ViewModel
    factory {
        // A factory yields a new view model on every injection, while the repositories passed in
        // stay the shared singletons above.
        CategoriaViewModel(
            get<CategoriaRepository>(),
            get<PropiedadProductoRepository>(),
            get<SessionManager>(),
            // Optional: null when no ProductoRepository is registered
            getOrNull<ProductoRepository>()
        )
    }
}
