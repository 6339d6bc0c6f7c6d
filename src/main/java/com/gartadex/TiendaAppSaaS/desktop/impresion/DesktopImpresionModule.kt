package com.gartadex.TiendaAppSaaS.desktop.impresion

import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.desktop.compartir.CompartirDocumentosVentaDesktop
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.api.ConfiguracionTicketApiService
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.repository.ConfiguracionTicketRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.domain.ConfiguracionTicketRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui.ConfiguracionTicketViewModel
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.api.InfoDocumentoEmpresaApiService
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.repository.InfoDocumentoEmpresaRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.domain.InfoDocumentoEmpresaRepository
import io.ktor.client.HttpClient
import org.koin.dsl.module

/**
 * DI de la impresión de escritorio: configuración del ticket y datos de la empresa para los
 * documentos, las impresoras de tickets y la etiquetadora guardadas en este equipo, el
 * compartir de documentos de venta y los ViewModel de la configuración de impresoras y del ticket.
 * El catálogo local y el reproductor de sonidos son opcionales.
 */
val desktopImpresionModule = module {

    // --- Configuración del ticket y datos de la empresa ---
    single { ConfiguracionTicketApiService(get<HttpClient>()) }
    single<ConfiguracionTicketRepository> { ConfiguracionTicketRepositoryImpl(get(), get()) }
    single { InfoDocumentoEmpresaApiService(get<HttpClient>()) }
    single<InfoDocumentoEmpresaRepository> { InfoDocumentoEmpresaRepositoryImpl(get(), get()) }

    // --- Impresoras de este equipo ---
    single { PreferenciasImpresora() }
    single { EtiquetadoraDesktop() }
    single {
        ImpresoraTicketsDesktop(
            preferencias = get(),
            configuracionTicket = get(),
            infoDocumento = get(),
            felRepository = get(),
            aperturaCajaApi = get(),
            sessionManager = get(),
            sonido = getOrNull<FeedbackSoundPlayer>(),
            catalogo = getOrNull<ProductoSyncRepositoryImpl>(),
        )
    }
    single<ImpresoraTickets> { get<ImpresoraTicketsDesktop>() }

    // --- Compartir documentos de venta ---
    single<CompartirDocumentosVenta> { CompartirDocumentosVentaDesktop(get(), get(), get()) }

    // --- ViewModel ---
    factory { ConfiguracionImpresoraViewModel(impresora = get(), etiquetas = get()) }
    factory { ConfiguracionTicketViewModel(get(), get(), getOrNull<UiMessageBus>()) }
}
