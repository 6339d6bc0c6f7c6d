/*
 * Registers the desktop point-of-sale billing graph in a Koin module: shared singletons for
 * locally stored sales, their threshold, their upload to the backend and quotation upload, then
 * one factory per screen ViewModel. The singles form a chain, with VentaSyncUploader and
 * UmbralVentasLocales feeding VentaLoteSyncManager, which in turn backs VentasSinSubirCierreLocal
 * and the cash and payment ViewModels, so every consumer sees the same sync state. Each ViewModel
 * is built fresh on every request and receives those shared singles. Declaration order inside the
 * block does not matter to Koin, because each get resolves when its definition is first built.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.di

import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.ahoraEmpresa
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaHistorialViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaResumenViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.cotizacion.data.sync.CotizacionSyncManager
import com.gartadex.TiendaAppSaaS.desktop.feature.cotizacion.data.sync.CotizacionSyncUploader
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.PreferenciasDescuento
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository.VentaLocalRepository
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync.UmbralVentasLocales
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync.VentaLoteSyncManager
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync.VentaSyncUploader
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync.VentasSinSubirCierreLocal
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.FacturacionViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador.ConfirmarBorradorViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador.VentaBorradorViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.TrackingViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos.VentasLocalesViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor.PantallaClienteEmisor
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui.IndicadorPantallaCliente
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.gastos.ui.PosGastoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui.PosMovimientoViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui.PosTransferenciaViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.VentasSinSubirCierre
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.CotizacionRepository
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.empresa.domain.EmpresaRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.domain.FuenteDineroRepository
import com.gartadex.TiendaAppSaaS.feature.gastos.domain.GastoRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.ValidadorStockVenta
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.MovimientoFuenteRepository
import com.gartadex.TiendaAppSaaS.feature.pos.domain.CajaEnVivo
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository

import java.nio.file.Path

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Cableado Koin (Desktop) del ciclo de cobro POS: ventas locales, su subida
 * al backend, la sincronización de cotizaciones y los ViewModels de
 * facturación, caja y pago.
 *
 * Las dependencias opcionales se resuelven con `getOrNull<T>()` (null si no
 * están registradas).
 */
fun desktopFacturacionLocalModule(directorioServidor: Path): Module = module {
    // Ventas POS locales; usa el catálogo local para el stock.
    single {
        // Built once on first request and shared by every ViewModel below that asks for it, so all
        // screens use the same local sales store. It asks for the catalog through the
        // ProductoSyncRepository interface, while the ViewModels below ask for
        // ProductoSyncRepositoryImpl.
        VentaLocalRepository(
            databaseManager = get<DatabaseManager>(),
            sessionManager = get(),
            productoSyncRepository = get<ProductoSyncRepository>(),
        )
    }
    // Umbral de drenado de ventas locales.
    single {
        // The only consumer of the directorioServidor argument, which the lambda captures, so it
        // is fixed for the life of this module. ConfiguracionVentasRepository is a hard get here,
        // so it must be registered before this single is first built or Koin throws.
        UmbralVentasLocales(
            directorioServidor = directorioServidor,
            sessionManager = get(),
            configuracionVentasRepository = get<ConfiguracionVentasRepository>(),
        )
    }
    // Subida de ventas al backend.
    single {
        // The batch manager below receives this same instance as its uploader, so there is one
        // shared uploader.
        VentaSyncUploader(
            databaseManager = get(),
            sessionManager = get(),
            ventaRemoteRepository = get<VentaRemoteRepository>(),
        )
    }
    single {
        // Combines the threshold and uploader declared above. Because it is a single, the cash
        // history screen, the payment screen and the unsent-sales view all hold one instance. The
        // message bus comes from getOrNull, so an unregistered UiMessageBus yields null instead of
        // a failed resolution.
        VentaLoteSyncManager(
            databaseManager = get(),
            sessionManager = get(),
            umbralVentasLocales = get<UmbralVentasLocales>(),
            uploader = get<VentaSyncUploader>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
        )
    }
    // Ventas confirmadas aún no entregadas al servidor, para el cierre de caja.
    single<VentasSinSubirCierre> {
        // Registered only under the VentasSinSubirCierre domain type, so callers must request that
        // interface; a get for VentasSinSubirCierreLocal itself finds no definition. All three
        // arguments are hard gets of singles from this module.
        VentasSinSubirCierreLocal(
            ventaLocalRepository = get(),
            ventaLoteSyncManager = get(),
            sessionManager = get(),
        )
    }
    // Subida de las cotizaciones pendientes.
    single {
        // Uploads through the CotizacionRepository domain interface and is handed to the manager
        // below, matching the uploader and batch manager pair used for sales.
        CotizacionSyncUploader(
            databaseManager = get(),
            sessionManager = get(),
            repository = get<CotizacionRepository>(),
        )
    }
    single {
        // PagoViewModel takes this shared instance with a hard get, so the payment screen cannot
        // be built unless this manager and its uploader resolve.
        CotizacionSyncManager(
            databaseManager = get(),
            sessionManager = get(),
            uploader = get<CotizacionSyncUploader>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
        )
    }
    // Preferencias de descuento del cajero.
    single { PreferenciasDescuento() }

    // ViewModels del ciclo de cobro.

    factory {
        // A new ViewModel per request. Only the catalog, the local sales repository and the
        // session are required; every other collaborator comes from getOrNull, so each may arrive
        // as null. PreferenciasDescuento is declared in this module, so it is non-null whenever
        // this module is loaded. The catalog is requested by its concrete class and needs a
        // registration under ProductoSyncRepositoryImpl itself.
        FacturacionViewModel(
            catalogo = get<ProductoSyncRepositoryImpl>(),
            ventaLocalRepository = get<VentaLocalRepository>(),
            configuracionVentasRepository = getOrNull<ConfiguracionVentasRepository>(),
            sessionManager = get(),
            credencialRepository = getOrNull<CredencialFisicaRepository>(),
            preferenciasDescuento = getOrNull<PreferenciasDescuento>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
            combosRepo = getOrNull<ComboSyncRepositoryImpl>(),
            pantallaCliente = getOrNull<PantallaClienteEmisor>(),
            indicadorPantallaCliente = getOrNull<IndicadorPantallaCliente>(),
        )
    }

    factory {
        // Takes both the local and remote sales repositories together with the shared batch
        // manager and threshold. Live cash, printing, sharing and company data are optional.
        CajaHistorialViewModel(
            ventaLocalRepository = get<VentaLocalRepository>(),
            ventaRemoteRepository = get<VentaRemoteRepository>(),
            ventaLoteSyncManager = get<VentaLoteSyncManager>(),
            umbral = get<UmbralVentasLocales>(),
            sessionManager = get<SessionManager>(),
            cajaEnVivo = getOrNull<CajaEnVivo>(),
            impresora = getOrNull<ImpresoraTickets>(),
            compartirDocumentos = getOrNull<CompartirDocumentosVenta>(),
            empresaRepository = getOrNull<EmpresaRepository>(),
        )
    }

    factory {
        // Requires the cash opening repository, both sales sources and the session. Expenses,
        // money movements, purchases, live cash, quotations and the bus each resolve to null when
        // no loaded module registers them.
        CajaResumenViewModel(
            aperturaRepository = get<AperturaCajaRepository>(),
            ventaRemoteRepository = get<VentaRemoteRepository>(),
            ventaLocalRepository = get<VentaLocalRepository>(),
            sessionManager = get<SessionManager>(),
            gastoRepository = getOrNull<GastoRepository>(),
            movimientoRepository = getOrNull<MovimientoFuenteRepository>(),
            compraRepository = getOrNull<CompraRepository>(),
            cajaEnVivo = getOrNull<CajaEnVivo>(),
            cotizacionRepository = getOrNull<CotizacionRepository>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
        )
    }

    factory {
        // Resolved once when the ViewModel is created and captured by the hoy lambda below. That
        // lambda reads userInfo.value on every call, so it uses the current session rather than
        // the value at creation.
        val sessionManager = get<SessionManager>()
        // GastoRepository is a hard get, so this screen cannot be created without it. When hoy
        // runs with no user info or a null zone, zona falls back to America/Guatemala. With a zone
        // such as America/Mexico_City set, the date comes from ahoraEmpresa in that zone.
        PosGastoViewModel(
            repository = get<GastoRepository>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
            impresora = getOrNull<ImpresoraTickets>(),
            // Fecha actual en la zona horaria de la empresa.
            hoy = {
                val zona = sessionManager.userInfo.value
                    ?.empresa_zona_horaria ?: "America/Guatemala"
                ahoraEmpresa(zona).date
            },
        )
    }

    factory {
        // The movement and cash opening repositories are hard gets. Only the bus and the printer
        // may be missing.
        PosMovimientoViewModel(
            movimientoRepository = get<MovimientoFuenteRepository>(),
            aperturaCajaRepository = get<AperturaCajaRepository>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
            impresora = getOrNull<ImpresoraTickets>(),
        )
    }

    factory {
        // Adds the money source repository and the session on top of the movement dependencies.
        // Messages and printing stay optional.
        PosTransferenciaViewModel(
            movimientoRepository = get<MovimientoFuenteRepository>(),
            aperturaCajaRepository = get<AperturaCajaRepository>(),
            fuenteDineroRepository = get<FuenteDineroRepository>(),
            sessionManager = get<SessionManager>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
            impresora = getOrNull<ImpresoraTickets>(),
        )
    }

    factory {
        // Drafts use VentaRemoteRepository, not the local store. Customer lookup and the catalog
        // are optional, so when either is absent null is passed and construction still succeeds.
        VentaBorradorViewModel(
            ventaRepository = get<VentaRemoteRepository>(),
            sessionManager = get<SessionManager>(),
            clienteRepository = getOrNull<ClienteRepository>(),
            catalogo = getOrNull<ProductoSyncRepositoryImpl>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
        )
    }

    factory {
        // Takes both the remote and local sales repositories and the session as hard gets. Stock
        // validation, catalog, printing and sharing are optional.
        ConfirmarBorradorViewModel(
            ventaRepository = get<VentaRemoteRepository>(),
            ventaLocalRepository = get<VentaLocalRepository>(),
            sessionManager = get<SessionManager>(),
            validadorStockVenta = getOrNull<ValidadorStockVenta>(),
            catalogo = getOrNull<ProductoSyncRepositoryImpl>(),
            impresora = getOrNull<ImpresoraTickets>(),
            compartirDocumentos = getOrNull<CompartirDocumentosVenta>(),
        )
    }

    factory {
        // Follows the expenses factory: the session is captured once, and the date lambda falls
        // back to America/Guatemala when the session has no user info or no zone.
        val sessionManager = get<SessionManager>()
        TrackingViewModel(
            repository = get<VentaRemoteRepository>(),
            sessionManager = sessionManager,
            uiMessageBus = getOrNull<UiMessageBus>(),
            // Fecha actual en la zona horaria de la empresa.
            hoy = {
                val zona = sessionManager.userInfo.value
                    ?.empresa_zona_horaria ?: "America/Guatemala"
                ahoraEmpresa(zona).date
            },
        )
    }

    factory {
        // Shares the VentaLocalRepository single with FacturacionViewModel and the other screens
        // above, so it works on the same local sales data.
        VentasLocalesViewModel(
            repository = get<VentaLocalRepository>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
        )
    }
    // Pago (modal de Cobrar).
    factory {
        // Has the widest set of collaborators: five hard gets, including the shared quotation
        // manager and the concrete catalog class, and nine optional ones. The batch sales manager
        // is resolved with getOrNull here but with get in CajaHistorialViewModel. Because it is
        // declared in this module, both resolve to the same shared instance.
        PagoViewModel(
            ventaLocalRepository = get<VentaLocalRepository>(),
            ventaRemoteRepository = get<VentaRemoteRepository>(),
            cotizacionSyncManager = get<CotizacionSyncManager>(),
            catalogo = get<ProductoSyncRepositoryImpl>(),
            sessionManager = get<SessionManager>(),
            clienteRepository = getOrNull<ClienteRepository>(),
            configuracionVentasRepository = getOrNull<ConfiguracionVentasRepository>(),
            validadorStockVenta = getOrNull<ValidadorStockVenta>(),
            uiMessageBus = getOrNull<UiMessageBus>(),
            impresora = getOrNull<ImpresoraTickets>(),
            compartirDocumentos = getOrNull<CompartirDocumentosVenta>(),
            felRepository = getOrNull<FelRepository>(),
            ventaLoteSyncManager = getOrNull<VentaLoteSyncManager>(),
            pantallaCliente = getOrNull<PantallaClienteEmisor>(),
        )
    }
}
