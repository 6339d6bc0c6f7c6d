/*
 * Registers the employee feature's Koin bindings: the API service and the repository are
 * singletons, and the employees view model is a factory. Each view model receives the shared
 * repository, the roles repository, the session manager, an optional UI message bus, and a
 * function that returns today's date.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.api.EmpleadoApiService
import com.gartadex.TiendaAppSaaS.feature.empleados.data.repository.EmpleadoRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.empleados.domain.EmpleadoRepository
import com.gartadex.TiendaAppSaaS.feature.empleados.ui.EmpleadosViewModel
import com.gartadex.TiendaAppSaaS.feature.roles.domain.RolesRepository
import org.koin.dsl.module

val empleadoModule = module {
    single {
        EmpleadoApiService(get())
    }

    single<EmpleadoRepository> {
        EmpleadoRepositoryImpl(get())
    }

    factory {
        val sessionManager = get<SessionManager>()
        EmpleadosViewModel(
            repository = get<EmpleadoRepository>(),
            rolesRepository = get<RolesRepository>(),
            sessionManager = sessionManager,
            uiMessageBus = getOrNull<UiMessageBus>(),
            hoy = {
                // Fecha actual en la zona horaria de la empresa de la sesión
                val zonaHoraria = sessionManager.userInfo.value?.empresa_zona_horaria
                    ?: "America/Guatemala"
                ahoraEmpresa(zonaHoraria).date
            },
        )
    }
}
