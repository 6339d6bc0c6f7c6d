/*
 * Wires presentation dependencies into Koin as singletons, each built from whatever get()
 * resolves.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di

import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.api.PresentacionApiService
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.repository.PresentacionesRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import org.koin.dsl.module

val productoPresentacionesModule = module {
    single { PresentacionApiService(get()) }
    // Bound as the interface type, so requests for PresentacionesRepository receive this
    // implementation.
    single<PresentacionesRepository> { PresentacionesRepositoryImpl(get()) }
}
