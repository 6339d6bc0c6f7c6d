/*
 * Tells Koin how to build the app-lock view model from two required repositories and two optional
 * dependencies that may be absent.
 */
package com.gartadex.TiendaAppSaaS.feature.bloqueo_app.di

import com.gartadex.TiendaAppSaaS.core.preferences.EstadoBloqueoApp
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppViewModel
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.perfil.domain.PerfilRepository
import org.koin.dsl.module

val bloqueoAppModule = module {
    // factory rather than single, so every injection creates a new view model instance.
    factory {
        BloqueoAppViewModel(
            get<CredencialFisicaRepository>(),
            get<PerfilRepository>(),
            // Opcionales: pueden no estar registrados.
            getOrNull<UiMessageBus>(),
            getOrNull<EstadoBloqueoApp>()
        )
    }
}
