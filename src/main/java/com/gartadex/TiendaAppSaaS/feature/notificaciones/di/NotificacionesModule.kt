/*
 * Registers the notifications feature in Koin. The inbox and matrix API services and their
 * repositories are singles, with each repository bound to its domain interface. The inbox and
 * per-user notification ViewModels are factories, so every screen gets a fresh instance. The API
 * services receive their HttpClient from elsewhere in the graph.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.di

import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.api.NotificacionInboxApiService
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.api.NotificacionMatrizApiService
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.repository.NotificacionInboxRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.repository.NotificacionMatrizRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.notificaciones.domain.NotificacionInboxRepository
import com.gartadex.TiendaAppSaaS.feature.notificaciones.domain.NotificacionMatrizRepository
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox.NotificacionInboxViewModel
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario.UsuarioNotificacionesViewModel
import org.koin.dsl.module

val notificacionesModule = module {
    single { NotificacionInboxApiService(get()) }
    single { NotificacionMatrizApiService(get()) }
    single<NotificacionInboxRepository> { NotificacionInboxRepositoryImpl(get()) }
    single<NotificacionMatrizRepository> { NotificacionMatrizRepositoryImpl(get()) }

    factory { NotificacionInboxViewModel(get()) }
    // RolesRepository lo registra rolesModule.
    factory { UsuarioNotificacionesViewModel(get(), get(), getOrNull()) }
}
