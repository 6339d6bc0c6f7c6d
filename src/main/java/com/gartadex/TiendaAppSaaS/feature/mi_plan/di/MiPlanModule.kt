/*
 * Registers the Mi plan feature in Koin. The API service, the repository (bound to the
 * MiPlanRepository interface) and the pending-invoices manager are singles. The three ViewModels
 * are factories, so each request builds a new one.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.di

import com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.api.MiPlanApiService
import com.gartadex.TiendaAppSaaS.feature.mi_plan.data.repository.MiPlanRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.FacturasPendientesManager
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.MiPlanRepository
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.FacturasPendientesViewModel
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.MiFacturasViewModel
import com.gartadex.TiendaAppSaaS.feature.mi_plan.ui.MiPlanViewModel
import org.koin.dsl.module

val miPlanModule = module {
    single { MiPlanApiService(get()) }
    single<MiPlanRepository> { MiPlanRepositoryImpl(get()) }
    // Uno solo para la app: el aviso global y Mi plan comparten lo pendiente y lo descartado.
    single { FacturasPendientesManager(get(), get()) }

    // getOrNull lets this ViewModel be built even when its second dependency has no definition in
    // the graph; it then receives null.
    factory { MiPlanViewModel(get(), getOrNull()) }
    factory { MiFacturasViewModel(get()) }
    factory { FacturasPendientesViewModel(get()) }
}
