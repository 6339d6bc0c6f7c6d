/*
 * Registers the shift-supervision feature with Koin. One shared API service feeds one shared
 * repository, and every request builds a new SupervisionTurnoViewModel from that repository and
 * the session manager.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.TurnosEnVivo
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoApiService
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.SupervisionTurnoRepository
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui.SupervisionTurnoViewModel
import org.koin.dsl.module

val supervisionTurnoModule = module {
    single { SupervisionTurnoApiService(get()) }
    // Registered under the interface type, so it must be requested as SupervisionTurnoRepository,
    // not as the Impl class.
    single<SupervisionTurnoRepository> {
        SupervisionTurnoRepositoryImpl(get())
    }

    // `TurnosEnVivo` y `UiMessageBus` son opcionales: si no están registrados llegan como null.
    factory {
        // Factory scope gives each injection its own ViewModel instance.
        SupervisionTurnoViewModel(
            get<SupervisionTurnoRepository>(),
            get<SessionManager>(),
            getOrNull<TurnosEnVivo>(),
            getOrNull<UiMessageBus>()
        )
    }
}
