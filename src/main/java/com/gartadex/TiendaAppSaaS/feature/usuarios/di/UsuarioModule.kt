/*
 * Registers the user feature with Koin: the API service and the repository are each built once and
 * shared, while the users ViewModel and the permissions-management ViewModel are built anew on
 * every request. Both ViewModels get the same UsuarioRepository instance. Dependencies fetched
 * with get must be registered in some loaded module, or building the ViewModel throws. Those
 * fetched with getOrNull arrive as null when absent.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.di

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CifradoCredencialQr
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.roles.domain.RolesRepository
import com.gartadex.TiendaAppSaaS.feature.roles.ui.GestionPermisosViewModel
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.api.UsuarioApiService
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.repository.UsuarioRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.ui.UsuariosViewModel
import org.koin.dsl.module

val usuarioModule = module {
    // single keeps one UsuarioApiService per Koin container, and the repository below receives
    // that same instance through get().
    single { UsuarioApiService(get()) }

    // The binding is made under the UsuarioRepository interface, so get<UsuarioRepository>() in
    // both factories resolves here and returns this one instance.
    single<UsuarioRepository> { UsuarioRepositoryImpl(get()) }

    // La credencial física solo se ofrece si su repositorio y el cifrado del QR están registrados.
    factory {
        UsuariosViewModel(
            repository = get<UsuarioRepository>(),
            rolesRepository = get<RolesRepository>(),
            sessionManager = get<SessionManager>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
            feedbackSoundPlayer = getOrNull<FeedbackSoundPlayer>(),
            credencialRepository = getOrNull<CredencialFisicaRepository>(),
            cifradoQr = getOrNull<CifradoCredencialQr>(),
        )
    }

    // This ViewModel belongs to the roles package but needs both RolesRepository and
    // UsuarioRepository, so it is declared next to the repository it depends on.
    factory {
        GestionPermisosViewModel(
            rolesRepository = get<RolesRepository>(),
            usuarioRepository = get<UsuarioRepository>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
        )
    }
}
