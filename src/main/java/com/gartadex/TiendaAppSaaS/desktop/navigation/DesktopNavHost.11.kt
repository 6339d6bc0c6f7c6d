package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.desktop.configuracion.ConfiguracionDispositivoViewModel
import com.gartadex.TiendaAppSaaS.desktop.configuracion.ProductoCatalogoAjustesViewModel
import com.gartadex.TiendaAppSaaS.desktop.core.sonido.PreferenciasSonido
import com.gartadex.TiendaAppSaaS.desktop.core.tema.PreferenciaTema
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui.PantallaClienteViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.imagenes.DescargaImagenesCatalogo
import com.gartadex.TiendaAppSaaS.desktop.impresion.ConfiguracionImpresoraViewModel
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraDesktop
import com.gartadex.TiendaAppSaaS.desktop.impresion.ImpresoraTicketsDesktop
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui.CajasFisicasViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui.ConfiguracionInventarioViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui.ConfiguracionTicketViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.ConfiguracionVentasViewModel
import com.gartadex.TiendaAppSaaS.feature.empleados.ui.EmpleadosViewModel
import com.gartadex.TiendaAppSaaS.feature.empresa.ui.EmpresaViewModel
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.ui.FelActivacionViewModel
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario.UsuarioNotificacionesViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.PropiedadProductoViewModel
import com.gartadex.TiendaAppSaaS.feature.roles.ui.GestionPermisosViewModel
import com.gartadex.TiendaAppSaaS.feature.usuarios.ui.UsuariosViewModel
import org.koin.core.context.GlobalContext

// View model factories for the navigation host, resolved from the root Koin scope.
private fun empleadosViewModel(): EmpleadosViewModel =
    GlobalContext.get().get()

/**
 * Whether repeated calls return a new instance or the same one depends on how the type is declared
 * in Koin.
 */
private fun cajasFisicasViewModel(): CajasFisicasViewModel =
    GlobalContext.get().get()

private fun usuariosViewModel(): UsuariosViewModel =
    GlobalContext.get().get()

private fun gestionPermisosViewModel(): GestionPermisosViewModel =
    GlobalContext.get().get()

private fun usuarioNotificacionesViewModel(): UsuarioNotificacionesViewModel =
    GlobalContext.get().get()

/**
 * Selects the cash register named in the deep link's metadata and opens its shift
 * for the given opening; links without a register id are ignored.
 */
private fun seleccionarCajaFisica(
    estaciones: CajasFisicasViewModel,
    aperturaId: Long,
    link: PendingDeepLink,
) {
    // When the metadata has no "cajaFisicaId" value that metaLong can read as a Long, it yields
    // null, so neither the selection nor the shift opening runs.
    DeepLinkResolver.metaLong(link.metadata, "cajaFisicaId")?.let { caja ->
        estaciones.seleccionar(caja)
        // The shift opens only after the register from the link has been selected, and only for
        // that branch.
        estaciones.abrirTurno(aperturaId)
    }
}

/**
 * The view model is built here with its constructor instead of being resolved from Koin. Only the
 * ticket printer and the label printer come from the container.
 */
private fun configuracionImpresoraViewModel(): ConfiguracionImpresoraViewModel =
    ConfiguracionImpresoraViewModel(
        impresora = GlobalContext.get().get<ImpresoraTicketsDesktop>(),
        etiquetadora = GlobalContext.get().get<EtiquetadoraDesktop>(),
    )

private fun pantallaClienteViewModel(): PantallaClienteViewModel =
    GlobalContext.get().get()

private fun configuracionDispositivoViewModel(): ConfiguracionDispositivoViewModel {
    // The Koin context is fetched once and reused for all five dependencies. GlobalContext.get()
    // throws if Koin has not been started.
    val koin = GlobalContext.get()
    return ConfiguracionDispositivoViewModel(
        impresora = koin.get<ImpresoraTicketsDesktop>(),
        preferenciasSonido = koin.get<PreferenciasSonido>(),
        sonido = koin.get<FeedbackSoundPlayer>(),
        configuracionVentas = koin.get<ConfiguracionVentasRepository>(),
        tema = koin.get<PreferenciaTema>(),
    )
}

private fun productoCatalogoAjustesViewModel(): ProductoCatalogoAjustesViewModel {
    val koin = GlobalContext.get()
    // Only the combo repository uses getOrNull and may be passed as null. The product repository
    // and image downloader use get, so a missing binding for either throws before the view model
    // is built.
    return ProductoCatalogoAjustesViewModel(
        productSyncRepositoryImpl = koin.get<ProductoSyncRepositoryImpl>(),
        descargaImagenes = koin.get<DescargaImagenesCatalogo>(),
        // Combos are optional on this host.
        comboSyncRepositoryImpl = koin.getOrNull<ComboSyncRepositoryImpl>(),
    )
}

private fun propiedadProductoViewModel(): PropiedadProductoViewModel =
    GlobalContext.get().get()

private fun empresaViewModel(): EmpresaViewModel =
    GlobalContext.get().get()

private fun configuracionInventarioViewModel(): ConfiguracionInventarioViewModel =
    GlobalContext.get().get()

private fun configuracionVentasViewModel(): ConfiguracionVentasViewModel =
    GlobalContext.get().get()

private fun configuracionTicketViewModel(): ConfiguracionTicketViewModel =
    GlobalContext.get().get()

private fun felActivacionViewModel(): FelActivacionViewModel =
    GlobalContext.get().get()
