/*
 * Registers the notices feature in Koin. The API service and the repository are singletons, and
 * the repository is bound to the AvisoRepository interface. A factory creates a new
 * AvisosViewModel each time one is requested.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.di

import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.api.AvisoApiService
import com.gartadex.TiendaAppSaaS.feature.avisos.data.repository.AvisoRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.AvisoRepository
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosViewModel
import org.koin.dsl.module

val avisoModule = module {
    single { AvisoApiService(get()) }
    single<AvisoRepository> { AvisoRepositoryImpl(get()) }

    // Preferencias, copia local, mensajes y sonido son opcionales (getOrNull).
    factory {
        // The repository and the session manager come from get(), so resolution fails if either is
        // missing. The other four may be null, and the view model must work without them.
        AvisosViewModel(
            repository = get(),
            sessionManager = get(),
            preferencias = getOrNull(),
            uiMessageBus = getOrNull(),
            copiaLocal = getOrNull(),
            sonido = getOrNull(),
        )
    }
}
