/*
 * Koin wiring for the service-hours feature. The API service and the repository are singletons
 * built in a chain from one HttpClient. Each ViewModel injection builds a new instance and
 * resolves three dependencies by type. If any of the three is missing from the started graph,
 * resolution fails when the ViewModel is requested.
 */
package com.gartadex.TiendaAppSaaS.feature.horario_servicio.di

import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.remote.api.HorarioServicioApiService
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.data.repository.HorarioServicioRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.domain.HorarioServicioRepository
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.ui.HorarioServicioViewModel
import org.koin.dsl.module

val horarioServicioModule = module {
    single { HorarioServicioApiService(get()) }
    single<HorarioServicioRepository> { HorarioServicioRepositoryImpl(get()) }

    // GeneralEnVivo (canal SSE general) lo registra cotizacionModule.
    factory { HorarioServicioViewModel(get(), get(), get()) }
}
