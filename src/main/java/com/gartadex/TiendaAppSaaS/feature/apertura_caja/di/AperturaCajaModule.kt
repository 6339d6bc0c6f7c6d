/*
 * Koin bindings for the cash-opening feature. The API service, the repository and both live
 * streams are singletons. The two streams use the HttpClient registered under "http_sse" rather
 * than the default client. AperturaCajaViewModel is a factory: four dependencies are required, and
 * the rest are optional and arrive as null when nothing is bound for them.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.di

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.AperturaCajaApiService
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.stream.TurnosStreamService
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.repository.AperturaCajaRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.TurnosEnVivo
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.VentasSinSubirCierre
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.pos.data.remote.stream.CajaStreamService
import com.gartadex.TiendaAppSaaS.feature.pos.domain.CajaEnVivo
import io.ktor.client.HttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module

val aperturaCajaModule = module {
    // single means one shared API service per Koin container, built over the unqualified
    // HttpClient.
    single { AperturaCajaApiService(get<HttpClient>()) }

    // The repository is bound to its interface type, so consumers must ask for
    // AperturaCajaRepository to get this implementation.
    single<AperturaCajaRepository> { AperturaCajaRepositoryImpl(api = get<AperturaCajaApiService>()) }

    // Turnos y caja en vivo van por el cliente SSE.
    single<TurnosEnVivo> { TurnosStreamService(get<HttpClient>(named("http_sse"))) }
    // The named qualifier picks the SSE client. Resolution fails if no HttpClient is registered
    // under "http_sse".
    single<CajaEnVivo> { CajaStreamService(get<HttpClient>(named("http_sse"))) }

    // Lo opcional llega como null cuando su módulo no está cargado.
    factory {
        // As a factory, each resolution builds a new ViewModel. The plain get() calls throw when
        // their type is not bound, while each getOrNull yields null instead.
        AperturaCajaViewModel(
            repository = get<AperturaCajaRepository>(),
            fuenteRepository = get(),
            sessionManager = get(),
            authPreferences = get(),
            deviceInfo = getOrNull<DeviceInfoProvider>(),
            turnosEnVivo = getOrNull<TurnosEnVivo>(),
            impresora = getOrNull<ImpresoraTickets>(),
            configuracionVentas = getOrNull<ConfiguracionVentasRepository>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
            ventasSinSubirCierre = getOrNull<VentasSinSubirCierre>(),
            cajaEnVivo = getOrNull<CajaEnVivo>(),
        )
    }
}
