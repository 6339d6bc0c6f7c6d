/*
 * Registers the quotation feature's Koin bindings: an API service and repository over the shared
 * HttpClient, a dispatch use case, a live stream service on the client qualified "http_sse", and
 * two view models. The data, domain and stream objects are singletons shared across the app. Each
 * view model request builds a fresh instance whose optional collaborators may resolve to null.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.di

import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.api.CotizacionApiService
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.repository.CotizacionRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.CotizacionRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.DespacharCotizacion
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.CotizacionesViewModel
import com.gartadex.TiendaAppSaaS.feature.general_stream.data.GeneralStreamService
import com.gartadex.TiendaAppSaaS.feature.general_stream.domain.GeneralEnVivo

import io.ktor.client.HttpClient

import org.koin.core.qualifier.named
import org.koin.dsl.module

val cotizacionModule = module {

    // ── Data ──────────────────────────────────────────────────────
    single { CotizacionApiService(get<HttpClient>()) }
    // Bound under the interface type, so any consumer requesting CotizacionRepository, including
    // the view models below, receives this one shared instance.
    single<CotizacionRepository> { CotizacionRepositoryImpl(get()) }

    // ── Domain ────────────────────────────────────────────────────
    single { DespacharCotizacion(get()) }

    // ── SSE ───────────────────────────────────────────────────────
    single<GeneralEnVivo> { GeneralStreamService(get<HttpClient>(named("http_sse"))) }

    // ── UI ────────────────────────────────────────────────────────
    factory {
        // Declared with factory, so every injection creates a new view model. getOrNull yields
        // null instead of throwing when a type has no definition, which the constructor must
        // accept.
        CotizacionesViewModel(
            repository          = get(),
            sessionManager      = get(),
            // Opcionales: pueden no estar registrados en Koin.
            clienteRepository   = getOrNull<ClienteRepository>(),
            preferencias        = getOrNull<PreferenciasListado>(),
            generalEnVivo       = getOrNull<GeneralEnVivo>(),
        )
    }

    factory {
        // Resolved once per view model creation and captured by the hoy lambda below. That lambda
        // reads userInfo.value on each call, so the date follows the session's current user. It
        // falls back to the America/Guatemala zone when there is no user info or no zone.
        val sessionManager = get<SessionManager>()
        CotizacionDetalleViewModel(
            repository              = get(),
            despacharCotizacion     = get(),
            impresora               = getOrNull<ImpresoraTickets>(),
            compartirDocumentos     = getOrNull<CompartirDocumentosVenta>(),
            aperturaRepository      = getOrNull<AperturaCajaRepository>(),
            deviceInfo              = getOrNull<DeviceInfoProvider>(),
            uiMessageBus            = getOrNull<UiMessageBus>(),
            // Fecha actual en la zona horaria de la empresa del usuario.
            hoy                     = {
                ahoraEmpresa(sessionManager.userInfo.value?.empresa_zona_horaria ?: "America/Guatemala").date
            },
        )
    }
}
