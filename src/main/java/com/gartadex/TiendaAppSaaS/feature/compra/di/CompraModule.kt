/*
 * Registers the purchase feature in Koin. The API service and the repository are singletons, so
 * every consumer shares one instance built on the app's HttpClient. The ViewModel is a factory, so
 * each request for it builds a new instance with its own state.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.di

import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.api.CompraApiService
import com.gartadex.TiendaAppSaaS.feature.compra.data.repository.CompraRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraRepository
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraViewModel
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import io.ktor.client.HttpClient
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import org.koin.dsl.module
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository

// DI de compras: API, repositorio y el ViewModel de la pantalla y de los paneles de detalle.
val compraModule = module {
    // The HttpClient must be registered in another loaded module; if it is not, Koin throws when
    // this service is first resolved, not when the module loads.
    single { CompraApiService(get<HttpClient>()) }
    // Bound to the interface type, so consumers ask for CompraRepository and receive this
    // implementation, built on the service above.
    single<CompraRepository> { CompraRepositoryImpl(get()) }

    // Los opcionales usan getOrNull: pueden no estar registrados en Koin.
    factory {
        // repository and sessionManager use plain get(), so a missing definition for either throws
        // here. Each getOrNull dependency is passed as null when absent.
        CompraViewModel(
            repository = get(),
            sessionManager = get(),
            fuenteDineroRepository = getOrNull<FuenteDineroRepository>(),
            preferencias = getOrNull<PreferenciasListado>(),
            proveedorRepository = getOrNull<ProveedorRepository>(),
            productoSync = getOrNull<ProductoSyncRepository>(),
            presentaciones = getOrNull<PresentacionesRepository>(),
            bodegaRepository = getOrNull<BodegaRepository>(),
        )
    }
}
