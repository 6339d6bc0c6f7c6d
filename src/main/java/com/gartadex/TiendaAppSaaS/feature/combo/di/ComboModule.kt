/*
 * Registers the combo feature with Koin. The API service and repository are singletons, and the
 * view model is built fresh each time. Dependencies resolve in a chain, from the HttpClient to the
 * service, the repository and the view model.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.di

import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.api.ComboApiService
import com.gartadex.TiendaAppSaaS.feature.combo.data.repository.ComboRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboRepository
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CombosViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository
import io.ktor.client.HttpClient
import org.koin.dsl.module

val comboModule = module {
    single { ComboApiService(get<HttpClient>()) }
    // The implementation is bound under the ComboRepository interface, so consumers must request
    // that interface type.
    single<ComboRepository> { ComboRepositoryImpl(get<ComboApiService>()) }
    // Factory scope means every injection gets a new CombosViewModel rather than a shared one.
    factory {
        // The three get() lookups fail if nothing is registered, while the four getOrNull()
        // lookups pass null instead.
        CombosViewModel(
            repository = get<ComboRepository>(),
            unidadRepository = get<UnidadMedidaRepository>(),
            sessionManager = get<SessionManager>(),
            productoSync = getOrNull<ProductoSyncRepository>(),
            configuracionVentas = getOrNull<ConfiguracionVentasRepository>(),
            preferencias = getOrNull<PreferenciasListado>(),
            uiMessageBus = getOrNull<UiMessageBus>()
        )
    }
}
