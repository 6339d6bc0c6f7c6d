/*
 * Wires sales into Koin as two parallel chains, each going from HttpClient to an API service to a
 * repository: one for sales and one for FEL. Each element of a chain is a single shared instance.
 * The listing ViewModel and the detail ViewModel are created fresh on each request. They take
 * their required collaborators by type through get(), and their optional ones through getOrNull,
 * which yields null when nothing is registered. The detail ViewModel receives a function for
 * today's date instead of a fixed date.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.di

import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.api.FelApiService
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.api.VentaApiService
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.repository.FelRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.repository.VentaRemoteRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.pos.domain.CajaEnVivo
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentasViewModel
import io.ktor.client.HttpClient
import org.koin.dsl.module

// DI de ventas: API y repositorios remotos de ventas y FEL, y los ViewModels del listado y del detalle.
val ventasModule = module {

    // ── Data ──────────────────────────────────────────────────────
    single { VentaApiService(get<HttpClient>()) }
    // get() here resolves to the VentaApiService declared just above. Koin resolves definitions
    // when an instance is created, so the order of declarations does not matter.
    single<VentaRemoteRepository> { VentaRemoteRepositoryImpl(get()) }
    // The FEL chain follows the same pattern as the sales chain, with its repository bound under
    // the FelRepository interface.
    single { FelApiService(get<HttpClient>()) }
    single<FelRepository> { FelRepositoryImpl(get()) }

    // ── UI ────────────────────────────────────────────────────────
    // Los opcionales usan getOrNull: pueden no estar registrados en Koin.
    factory {
        // repository and sessionManager are required. The three optional collaborators reach the
        // ViewModel as null when they are not registered.
        VentasViewModel(
            repository = get(),
            sessionManager = get(),
            preferencias = getOrNull<PreferenciasListado>(),
            productoSync = getOrNull<ProductoSyncRepository>(),
            cajaEnVivo = getOrNull<CajaEnVivo>(),
        )
    }

    // A new VentaDetalleViewModel is built each time one is requested. The SessionManager is
    // fetched once per build and shared by the ViewModel and the hoy lambda.
    factory {
        // La fecha se toma en la zona horaria de la empresa de la sesión en cada llamada.
        val sessionManager = get<SessionManager>()
        // fuenteDineroRepository, cajaFisicaRepository, clienteRepository and aritmetica are not
        // declared in this module, so another loaded module must register them. In hoy, a null
        // userInfo or a null zone falls back to "America/Guatemala".
        VentaDetalleViewModel(
            repository = get(),
            fuenteDineroRepository = get(),
            cajaFisicaRepository = get(),
            clienteRepository = get(),
            felRepository = get(),
            impresora = getOrNull<ImpresoraTickets>(),
            compartirDocumentos = getOrNull<CompartirDocumentosVenta>(),
            aritmetica = get(),
            sessionManager = sessionManager,
            uiMessageBus = getOrNull<UiMessageBus>(),
            configuracionVentas = getOrNull<ConfiguracionVentasRepository>(),
            hoy = { hoyEmpresa(sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala") },
        )
    }
}
