/*
 * Registers the department feature in Koin. The API service and the repository are single shared
 * instances. DepartamentoViewModel is a factory that receives the repository,
 * PropiedadProductoRepository, SessionManager and a ProductoRepository that may be absent.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.api.DepartamentoApiService
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.repository.DepartamentoRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.domain.DepartamentoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui.DepartamentoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.domain.PropiedadProductoRepository
import org.koin.dsl.module

val departamentoModule = module {

    // Data
    single { DepartamentoApiService(get()) }
    // Bound to the interface type, which is what get<DepartamentoRepository>() below asks for; the
    // constructor argument is resolved from its parameter type.
    single<DepartamentoRepository> { DepartamentoRepositoryImpl(get()) }

    // ViewModel
    factory {
        // A factory builds a new ViewModel on every request while reusing the single repositories;
        // PropiedadProductoRepository and SessionManager are not defined here, so get() throws
        // unless another loaded module defines them.
        DepartamentoViewModel(
            get<DepartamentoRepository>(),
            get<PropiedadProductoRepository>(),
            get<SessionManager>(),
            // Optional: null when no ProductoRepository is registered
            getOrNull<ProductoRepository>()
        )
    }
}
