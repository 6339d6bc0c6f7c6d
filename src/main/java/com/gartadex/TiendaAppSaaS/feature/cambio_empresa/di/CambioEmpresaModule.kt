package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.di

import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.data.remote.api.CambioEmpresaApiService
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.data.repository.CambioEmpresaRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.CambioEmpresaRepository
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui.CambioEmpresaViewModel
import org.koin.dsl.module

/**
 * Cambio de empresa: la lista sale del cliente HTTP general. Los contratos de plataforma
 * (pendientes locales, subidas en curso, limpieza) y las facturas pendientes son opcionales:
 * sin ellos el cambio omite su parte.
 */
val cambioEmpresaModule = module {
    single { CambioEmpresaApiService(get()) }
    single<CambioEmpresaRepository> { CambioEmpresaRepositoryImpl(get()) }
    factory {
        CambioEmpresaViewModel(
            repository = get(),
            authRepository = get(),
            preferences = get(),
            refreshAuthenticator = get(),
            deviceInfo = get(),
            pendientesLocales = getOrNull(),
            subidas = getOrNull(),
            limpiezaDesktop = getOrNull(),
            facturasPendientes = getOrNull(),
        )
    }
}
