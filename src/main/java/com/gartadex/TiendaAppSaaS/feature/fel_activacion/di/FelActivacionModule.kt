package com.gartadex.TiendaAppSaaS.feature.fel_activacion.di

import com.gartadex.TiendaAppSaaS.feature.fel_activacion.data.remote.FelActivacionApiService
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.data.repository.FelActivacionRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain.FelActivacionRepository
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.ui.FelActivacionViewModel
import org.koin.dsl.module

// DI del módulo fel_activacion.
val felActivacionModule = module {
    // Singleton: una sola instancia del servicio.
    single { FelActivacionApiService(get()) }

    // Singleton: el repositorio delega al servicio.
    single<FelActivacionRepository> { FelActivacionRepositoryImpl(get()) }

    // Factory: se crea un ViewModel nuevo en cada petición.
    factory { FelActivacionViewModel(get()) }
}
