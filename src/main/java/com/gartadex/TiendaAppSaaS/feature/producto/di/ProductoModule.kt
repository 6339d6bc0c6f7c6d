/*
 * Registers the product catalog's Koin bindings. The API service and the live stream service each
 * use an HttpClient, and the stream's client is looked up under the "http_sse" qualifier. The
 * repository wraps the API service. The three ViewModels are factories, so each resolution builds
 * a fresh instance, while the services and the repository are singletons shared by every consumer.
 * ProductoViewModel needs ProductoRepository and SessionManager through get, which fails when no
 * binding exists. Its other collaborators come through getOrNull and arrive as null when their
 * module is not loaded.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.di

import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui.BuscadorImagenesViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.domain.ConfiguracionTicketRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.api.ProductoApiService
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.stream.ProductoStreamService
import com.gartadex.TiendaAppSaaS.feature.producto.data.repository.ProductoRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoEnVivo
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui.ImportacionCatalogoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository
import io.ktor.client.HttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Catálogo de productos: API, repositorio, stream en vivo y los ViewModels del listado, la
 * importación desde Excel y el buscador de imágenes. Los repositorios de otras partes son
 * opcionales (getOrNull), como los declara el ViewModel.
 */
val productoModule = module {
    // Singleton: the repository on the next line and every other consumer receive this same API
    // service instance.
    single { ProductoApiService(get<HttpClient>()) }
    // Bound under the ProductoRepository interface, so consumers resolve it by that type and never
    // see ProductoRepositoryImpl.
    single<ProductoRepository> { ProductoRepositoryImpl(get<ProductoApiService>()) }
    // El stream en vivo usa el cliente SSE (sin tiempo límite de lectura).
    single<ProductoEnVivo> { ProductoStreamService(get<HttpClient>(named("http_sse"))) }

    // A factory, so every screen that resolves ProductoViewModel gets its own state.
    factory {
        // Resolved once and used twice: it is passed to the ViewModel, and it is captured by the
        // ahora lambda. Because of that, the lambda reads userInfo each time it is called, not
        // when the ViewModel is built. If there is no user info, or the zone is null, it falls
        // back to "America/Guatemala".
        val sessionManager = get<SessionManager>()
        ProductoViewModel(
            repository = get<ProductoRepository>(),
            sessionManager = sessionManager,
            presentacionesRepository = getOrNull<PresentacionesRepository>(),
            configuracionVentasRepository = getOrNull<ConfiguracionVentasRepository>(),
            unidadesRepository = getOrNull<UnidadMedidaRepository>(),
            enVivo = getOrNull<ProductoEnVivo>(),
            configuracionTicketRepository = getOrNull<ConfiguracionTicketRepository>(),
            preferencias = getOrNull<PreferenciasListado>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
            productoSync = getOrNull<ProductoSyncRepository>(),
            ahora = {
                ahoraEmpresa(sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala")
            },
        )
    }
    // Neither ViewModel takes injected dependencies here.
    factory { ImportacionCatalogoViewModel() }
    factory { BuscadorImagenesViewModel() }
}
