/*
 * Koin module that wires the dashboard feature's API services, repositories and view models. API
 * services and repositories are registered as singles, so they are shared, while each view model
 * request builds a new instance. The financial repository gets a clock lambda that reads the
 * company time zone from the session and falls back to "America/Guatemala" when none is known.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.api.PanelAnaliticoApiService
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.remote.api.ReporteFinancieroApiService
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.repository.PanelAnaliticoRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.dashboard.data.repository.ReporteFinancieroRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PanelAnaliticoRepository
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.PreferenciasPanelFinanciero
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ReporteFinancieroRepository
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.DashboardFinancieroViewModel
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico.PanelAnaliticoViewModel
import org.koin.dsl.module

val dashboardModule = module {
    // Its constructor argument comes from whatever definition of that type Koin has registered in
    // another module.
    single<ReporteFinancieroApiService> {
        ReporteFinancieroApiService(get())
    }

    single<ReporteFinancieroRepository> {
        // Captura el gestor de sesión para volver a resolver el "ahora" de empresa
        // con el reloj del sistema actual en cada llamada al repositorio.
        val sessionManager = get<SessionManager>()
        // The zone falls back to "America/Guatemala" when no user info is loaded yet or the
        // company has no zone set.
        ReporteFinancieroRepositoryImpl(
            api = get<ReporteFinancieroApiService>(),
            ahora = {
                val zona = sessionManager.userInfo.value
                    ?.empresa_zona_horaria ?: "America/Guatemala"
                ahoraEmpresa(zona)
            }
        )
    }

    // Registered as a factory, so every injection gets a new view model while the repository it
    // receives stays the shared single.
    factory {
        DashboardFinancieroViewModel(
            repository = get<ReporteFinancieroRepository>(),
            sessionManager = get<SessionManager>()
        )
    }

    // Tableros analiticos: par api-repositorio.
    single<PanelAnaliticoApiService> { PanelAnaliticoApiService(get()) }
    single<PanelAnaliticoRepository> {
        PanelAnaliticoRepositoryImpl(api = get<PanelAnaliticoApiService>())
    }

    // El viewmodel usa el repositorio financiero y el analitico; las
    // preferencias del panel son opcionales.
    factory {
        // getOrNull passes null when no PreferenciasPanelFinanciero definition is registered,
        // instead of failing resolution.
        PanelAnaliticoViewModel(
            reportes = get<ReporteFinancieroRepository>(),
            detalles = get<PanelAnaliticoRepository>(),
            session = get<SessionManager>(),
            preferencias = getOrNull<PreferenciasPanelFinanciero>()
        )
    }
}
