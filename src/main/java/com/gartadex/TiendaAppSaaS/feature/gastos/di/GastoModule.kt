/*
 * Wires the expenses feature into Koin. The API service and the repository are singles, so one
 * instance of each is shared across the graph, while both view models are factories, so each
 * injection gets a fresh one. Required dependencies are resolved with get, which fails at
 * resolution time when nothing is registered. Optional ones use getOrNull and arrive as null
 * instead.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.di

import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.api.GastoApiService
import com.gartadex.TiendaAppSaaS.feature.gastos.data.repository.GastoRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.gastos.domain.GastoRepository
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo.ConsumoInternoViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.ValidadorStockVenta
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import io.ktor.client.HttpClient
import org.koin.dsl.module

// DI de gastos: API, repositorio, el ViewModel de la pantalla y el del consumo interno.
val gastoModule = module {
    // Needs an HttpClient registered in some other module. Without one, resolving this single
    // throws the first time it is requested.
    single { GastoApiService(get<HttpClient>()) }
    // Bound under the GastoRepository interface, so consumers and the view models below ask for
    // the interface rather than the implementation. get() fills its constructor argument from the
    // graph.
    single<GastoRepository> { GastoRepositoryImpl(get()) }

    // Los opcionales usan getOrNull: pueden no estar registrados en Koin.
    factory {
        // Resolved once per factory call and shared by the constructor argument and the ahora
        // lambda, so both always refer to the same SessionManager.
        val sessionManager = get<SessionManager>()
        // The ahora lambda runs on every call rather than once. A company time zone that changes
        // after the view model is built is picked up on the next call, and a null userInfo or zone
        // falls back to the fixed zone id.
        GastosViewModel(
            repository = get(),
            fuenteDineroRepository = get<FuenteDineroRepository>(),
            sessionManager = sessionManager,
            preferencias = getOrNull<PreferenciasListado>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
            ahora = {
                val zona = sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala"
                ahoraEmpresa(zona)
            },
        )
    }
    // Only repository and sessionManager are required here. The other four dependencies are passed
    // as null whenever they are not registered in Koin.
    factory {
        ConsumoInternoViewModel(
            repository = get(),
            sessionManager = get(),
            productoSync = getOrNull<ProductoSyncRepository>(),
            validadorStock = getOrNull<ValidadorStockVenta>(),
            aritmetica = getOrNull<AritmeticaDecimal>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
        )
    }
}
