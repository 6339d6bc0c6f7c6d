/*
 * Registers the loan feature in Koin: one shared API service and repository, and a new view model
 * for each request. The view model takes its other repositories and the session from the
 * container. It works without preferences, a message bus or a sound player. It also receives a
 * clock lambda that reads the company time zone from the session.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.di

import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.empleados.domain.EmpleadoRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.api.PrestamoApiService
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.repository.PrestamoRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.prestamos.domain.PrestamoRepository
import com.gartadex.TiendaAppSaaS.feature.prestamos.ui.PrestamosViewModel
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository

import org.koin.dsl.module

val prestamoModule = module {
    single { PrestamoApiService(get()) }
    single<PrestamoRepository> { PrestamoRepositoryImpl(get()) }
    // factory builds a fresh view model on each injection, so no state carries over between
    // requests.
    factory {
        val sessionManager = get<SessionManager>()
        PrestamosViewModel(
            get<PrestamoRepository>(),
            get<FuenteDineroRepository>(),
            get<ClienteRepository>(),
            get<EmpleadoRepository>(),
            get<UsuarioRepository>(),
            sessionManager,
            getOrNull<PreferenciasListado>(),
            getOrNull<UiMessageBus>(),
            getOrNull<FeedbackSoundPlayer>(),
            {
                // Read on each call, not at creation, so it follows the current session; without
                // user info it falls back to Guatemala's zone.
                val zona = sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"
                ahoraEmpresa(zona)
            }
        )
    }
}
