/*
 * Registers the movement-source feature in Koin, with one shared API service and one repository
 * bound to its implementation.
 */
package com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.di

import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.api.MovimientoFuenteApiService
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.repository.MovimientoFuenteRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository
import io.ktor.client.HttpClient
import org.koin.dsl.module

val movimientoFuenteModule = module {
    // get<HttpClient>() needs an HttpClient bound elsewhere in the Koin graph.
    single { MovimientoFuenteApiService(get<HttpClient>()) }
    single<MovimientoFuenteRepository> { MovimientoFuenteRepositoryImpl(get()) }
}
