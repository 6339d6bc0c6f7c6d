package com.gartadex.TiendaAppSaaS.feature.etiquetas.di

import com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.api.PlantillaEtiquetaApiService
import com.gartadex.TiendaAppSaaS.feature.etiquetas.data.repository.EtiquetaPlantillaRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaPlantillaRepository
import io.ktor.client.HttpClient
import org.koin.dsl.module

val etiquetaPlantillaModule = module {
    single { PlantillaEtiquetaApiService(get<HttpClient>()) }
    single<EtiquetaPlantillaRepository> { EtiquetaPlantillaRepositoryImpl(get<PlantillaEtiquetaApiService>()) }
}
