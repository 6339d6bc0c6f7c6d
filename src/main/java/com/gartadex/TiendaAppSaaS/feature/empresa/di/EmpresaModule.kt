/*
 * Registers the company feature's Koin bindings. The API service is built from the shared
 * HttpClient, the repository wraps that service, and each ViewModel lookup yields a new instance.
 * With createdAtStart false, nothing is built until first requested.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.di

import com.gartadex.TiendaAppSaaS.core.network.RefreshAuthenticator
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.api.EmpresaApiService
import com.gartadex.TiendaAppSaaS.feature.empresa.data.repository.EmpresaRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.empresa.domain.EmpresaRepository
import com.gartadex.TiendaAppSaaS.feature.empresa.ui.EmpresaViewModel
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.domain.InfoDocumentoEmpresaRepository
import io.ktor.client.HttpClient
import org.koin.dsl.module

/**
 * DI de la feature `empresa`: API y repositorio como `single`, ViewModel como `factory`.
 * `UiMessageBus` y `RefreshAuthenticator` son opcionales.
 */
val empresaModule = module(createdAtStart = false) {

    // --- API ---
    single<EmpresaApiService> { EmpresaApiService(get<HttpClient>()) }

    // --- Repositorio ---
    single<EmpresaRepository> {
        // get() resolves the single EmpresaApiService, so every ViewModel shares one repository
        // and API instance.
        EmpresaRepositoryImpl(api = get())
    }

    // --- ViewModel ---
    factory {
        // getOrNull gives null when a type has no binding, so the ViewModel must accept the last
        // three as absent, while get fails if the repository or SessionManager is missing.
        EmpresaViewModel(
            get<EmpresaRepository>(),
            get<SessionManager>(),
            getOrNull<UiMessageBus>(),
            getOrNull<RefreshAuthenticator>(),
            getOrNull<InfoDocumentoEmpresaRepository>(),
        )
    }
}
