/*
 * Registers the auth feature's dependencies with Koin: one shared API service and repository, and
 * fresh view models that pull them in by type.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.di

import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.api.AuthApiService
import com.gartadex.TiendaAppSaaS.feature.auth.data.repository.AuthRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.auth.ui.AuthSessionViewModel
import com.gartadex.TiendaAppSaaS.feature.auth.ui.LoginViewModel
import com.gartadex.TiendaAppSaaS.feature.auth.ui.forgotpassword.ForgotPasswordViewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

val authModule = module {
    // The first argument resolves only a definition qualified "http_refresh"; without one, Koin
    // fails when this single is first created.
    single { AuthApiService(get(named("http_refresh")), get()) }
    // Typed as the interface, so get() for AuthRepository resolves here.
    single<AuthRepository> {
        AuthRepositoryImpl(
            api = get(),
            preferences = get(),
            fin = get(),
            authenticator = get(),
        )
    }
    // Factory gives each injection a new view model.
    factory { LoginViewModel(get(), get()) }
    factory { ForgotPasswordViewModel(get()) }
    // getOrNull passes null when no matching definition exists.
    factory { AuthSessionViewModel(get(), get(), getOrNull()) }
}
