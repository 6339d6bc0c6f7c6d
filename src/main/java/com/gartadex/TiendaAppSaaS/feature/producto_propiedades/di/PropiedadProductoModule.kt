/*
 * Registers the product-property feature with Koin, giving the API service and the repository one
 * shared instance each in the container and building the ViewModel on demand from that repository.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.di

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.api.PropiedadProductoApiService
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.repository.PropiedadProductoRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.domain.PropiedadProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.PropiedadProductoViewModel
import org.koin.dsl.module

val propiedadProductoModule = module {
    single { PropiedadProductoApiService(get()) }
    single<PropiedadProductoRepository> { PropiedadProductoRepositoryImpl(get()) }
    // factory gives each injection its own ViewModel, while getOrNull lets it be built with a null
    // message bus when no definition for it is registered.
    factory {
        PropiedadProductoViewModel(
            repository        = get(),
            sessionManager    = get(),
            uiMessageBus      = getOrNull()
        )
    }
}
