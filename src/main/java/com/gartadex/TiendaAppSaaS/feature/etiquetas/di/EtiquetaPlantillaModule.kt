/*
 * Koin wiring for label printing provides one shared API service, one shared repository, and a new
 * print-dialog view model per lookup that works with whichever optional services are registered.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.di

import com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.api.PlantillaEtiquetaApiService
import com.gartadex.TiendaAppSaaS.feature.etiquetas.data.repository.EtiquetaPlantillaRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaPlantillaRepository
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.ImpresionEtiquetas
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.EtiquetaImprimirViewModel
import io.ktor.client.HttpClient
import org.koin.dsl.module

val etiquetaPlantillaModule = module {
    // get<HttpClient>() needs an HttpClient definition elsewhere; Koin throws when none is found.
    single { PlantillaEtiquetaApiService(get<HttpClient>()) }
    single<EtiquetaPlantillaRepository> { EtiquetaPlantillaRepositoryImpl(get<PlantillaEtiquetaApiService>()) }
    // The printing service, sound and session are optional: without them the dialog still opens.
    factory {
        // factory builds a new view model on every lookup, and getOrNull passes null for each
        // optional dependency that has no definition.
        EtiquetaImprimirViewModel(
            plantillaRepository = get<EtiquetaPlantillaRepository>(),
            impresion = getOrNull<ImpresionEtiquetas>(),
            feedbackSoundPlayer = getOrNull(),
            sessionManager = getOrNull(),
            uiMessageBus = getOrNull(),
        )
    }
}
