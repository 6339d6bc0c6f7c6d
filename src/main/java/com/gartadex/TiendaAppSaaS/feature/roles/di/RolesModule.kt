/*
 * Koin module that registers the roles feature's API service and repository as singletons.
 */
package com.gartadex.TiendaAppSaaS.feature.roles.di

import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.api.RolesApiService
import com.gartadex.TiendaAppSaaS.feature.roles.data.repository.RolesRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.roles.domain.RolesRepository
import org.koin.dsl.module

val rolesModule = module {
    single { RolesApiService(get()) }
    // Registered under the interface type, so injection points request RolesRepository and get
    // this shared implementation.
    single<RolesRepository> { RolesRepositoryImpl(get()) }
}
