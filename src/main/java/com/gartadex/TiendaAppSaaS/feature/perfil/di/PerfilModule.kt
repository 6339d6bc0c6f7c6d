package com.gartadex.TiendaAppSaaS.feature.perfil.di

import com.gartadex.TiendaAppSaaS.core.sync.SincronizarConfiguracionesUseCase
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.api.PerfilApiService
import com.gartadex.TiendaAppSaaS.feature.perfil.data.repository.PerfilRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.perfil.domain.PerfilRepository
import com.gartadex.TiendaAppSaaS.feature.perfil.ui.PerfilViewModel
import org.koin.dsl.module

val perfilModule = module {
    single { PerfilApiService(get()) }
    single<PerfilRepository> { PerfilRepositoryImpl(get()) }

    factory {
        PerfilViewModel(
            repository = get(),
            sessionManager = get(),
            authPreferences = getOrNull(),
            refreshAuthenticator = getOrNull(),
            uiMessageBus = getOrNull(),
            // Cada pieza de configuración es opcional: la que no esté registrada se omite.
            sincronizarConfiguraciones = SincronizarConfiguracionesUseCase(getOrNull(), getOrNull(), getOrNull(), get()),
            fotoPerfilLocal = getOrNull(),
        )
    }
}
