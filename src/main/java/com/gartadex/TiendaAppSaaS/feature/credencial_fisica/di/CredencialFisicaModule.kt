/*
 * Registers the physical-credential API service and repository as Koin singletons, so each
 * injection shares one instance.
 */
package com.gartadex.TiendaAppSaaS.feature.credencial_fisica.di

import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.api.CredencialFisicaApiService
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.repository.CredencialFisicaRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import org.koin.dsl.module

val credencialFisicaModule = module {
    single { CredencialFisicaApiService(get()) }
    // Bound to the domain interface, so consumers ask for CredencialFisicaRepository; its get()
    // resolves the API service registered above.
    single<CredencialFisicaRepository> { CredencialFisicaRepositoryImpl(get()) }
}
