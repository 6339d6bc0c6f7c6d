/*
 * Registers the customer-screen feature's dependencies in a Koin module, where each get() resolves
 * a constructor argument from the container. Every entry except the view model is a single, shared
 * by the whole app; the view model is a factory, so each request builds a new one. Definitions
 * resolve lazily, so their order here does not matter.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.di

import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data.PantallaClienteArchivo
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data.PantallaVinculoStore
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data.PreferenciasSegundoMonitor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteEmisor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteServidor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui.IndicadorPantallaCliente
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui.PantallaClienteViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana.DesplazamientoCliente
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana.SegundoMonitor
import org.koin.core.module.Module
import org.koin.dsl.module

/** Pantalla del cliente: emisor, servidor WebSocket, segundo monitor e indicador del POS. */
val pantallaClienteModule: Module = module {
    single { PantallaClienteArchivo() }
    single { PantallaVinculoStore(get()) }
    single { PreferenciasSegundoMonitor(get()) }
    // getOrNull() yields null instead of failing when its type has no definition, so the emitter
    // is still built without its last two arguments.
    single { PantallaClienteEmisor(get(), getOrNull(), getOrNull()) }
    single { PantallaClienteServidor(get(), get()) }
    single { SegundoMonitor(get()) }
    single { DesplazamientoCliente() }
    single { IndicadorPantallaCliente(get(), get()) }
    factory { PantallaClienteViewModel(get(), get(), get()) }
}
