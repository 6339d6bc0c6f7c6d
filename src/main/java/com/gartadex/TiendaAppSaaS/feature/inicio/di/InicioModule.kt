/*
 * Koin wiring for the home screen. One alert API service and one repository exist per container,
 * and each ViewModel request builds a fresh instance. Unlike get(), getOrNull() returns null when
 * no binding exists instead of throwing. This lets the module start without a product sync
 * registration.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.di

import com.gartadex.TiendaAppSaaS.feature.inicio.data.remote.api.InicioAlertasApiService
import com.gartadex.TiendaAppSaaS.feature.inicio.data.repository.InicioAlertasRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.inicio.domain.InicioAlertasRepository
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioAlertasViewModel
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioViewModel
import org.koin.dsl.module

val inicioModule = module {
    single { InicioAlertasApiService(get()) }
    single<InicioAlertasRepository> { InicioAlertasRepositoryImpl(get()) }

    factory { InicioViewModel(get()) }
    // La foto del catálogo es opcional: sin repositorio de productos las alertas quedan sin foto.
    factory { InicioAlertasViewModel(repository = get(), sessionManager = get(), productoSync = getOrNull()) }
}
