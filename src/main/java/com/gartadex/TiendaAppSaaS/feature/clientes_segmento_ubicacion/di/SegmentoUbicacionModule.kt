/*
 * Registers location segments with Koin. The API service and the repository are singletons built
 * from dependencies the container resolves. Each request for SegmentoUbicacionViewModel builds a
 * new instance.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.di

import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.remote.api.SegmentoUbicacionApiService
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.data.repository.SegmentoUbicacionRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.domain.SegmentoUbicacionRepository
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui.SegmentoUbicacionViewModel
import org.koin.dsl.module

/**
 * Segmentos de ubicación: the repository is shared with ClienteViewModel (filter and form combo).
 */
val segmentoUbicacionModule = module {
    single { SegmentoUbicacionApiService(get()) }
    single<SegmentoUbicacionRepository> { SegmentoUbicacionRepositoryImpl(get()) }
    // factory gives every injection site its own ViewModel, so separate screens do not share a
    // query, selection or form.
    factory { SegmentoUbicacionViewModel(repository = get(), sessionManager = get()) }
}
