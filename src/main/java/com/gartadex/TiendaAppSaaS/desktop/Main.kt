/*
 * Starts the desktop client and tears it down when the application exits. The startup order is:
 * install the error and gesture hooks, configure image loading with a disk cache, start Koin with
 * every feature and desktop module, then open the Compose window. A coroutine scope runs alongside
 * the window. It syncs the device mode once. It also watches the signed-in company and user pair,
 * queuing batch sales and retrying pending quotations whenever that pair changes. When the window
 * loop returns, that scope is cancelled before the databases and Koin are closed, because its
 * collectors still resolve objects from Koin.
 */
package com.gartadex.TiendaAppSaaS.desktop

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.window.LocalWindowExceptionHandlerFactory
import androidx.compose.ui.window.application
import com.gartadex.TiendaAppSaaS.core.di.initKoin
import com.gartadex.TiendaAppSaaS.core.imagen.configurarCargadorImagenes
import com.gartadex.TiendaAppSaaS.core.network.RefreshAuthenticator
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.config.DesktopEnvironment
import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.desktop.core.errores.RegistroErrores
import com.gartadex.TiendaAppSaaS.desktop.core.gestos.GestosTrackpadMac
import com.gartadex.TiendaAppSaaS.desktop.core.imagen.DecodificadorImagenNitido
import com.gartadex.TiendaAppSaaS.desktop.core.imagen.desktopFotoPerfilModule
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopListadosModule
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSettingsDirectory
import com.gartadex.TiendaAppSaaS.desktop.core.sonido.desktopSonidoModule
import com.gartadex.TiendaAppSaaS.desktop.core.tema.desktopTemaModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion.actualizacionDesktopModule
import com.gartadex.TiendaAppSaaS.desktop.feature.avisos.desktopAvisosModule
import com.gartadex.TiendaAppSaaS.desktop.feature.bloqueo_app.desktopBloqueoAppModule
import com.gartadex.TiendaAppSaaS.desktop.feature.cambio_empresa.desktopCambioEmpresaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.cotizacion.data.sync.CotizacionSyncManager
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.di.desktopCredencialModule
import com.gartadex.TiendaAppSaaS.desktop.feature.dashboard.desktopDashboardModule
import com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.di.desktopEtiquetasModule
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync.VentaLoteSyncManager
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.di.desktopFacturacionLocalModule
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.di.pantallaClienteModule
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.desktop.impresion.desktopImpresionModule
import com.gartadex.TiendaAppSaaS.desktop.window.MainWindow
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.di.aperturaCajaModule
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.avisos.di.avisoModule
import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.di.bloqueoAppModule
import com.gartadex.TiendaAppSaaS.feature.bodega.di.bodegaModule
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.di.cajasFisicasModule
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.di.cambioEmpresaModule
import com.gartadex.TiendaAppSaaS.feature.cliente.di.clienteModule
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.di.segmentoUbicacionModule
import com.gartadex.TiendaAppSaaS.feature.combo.di.comboModule
import com.gartadex.TiendaAppSaaS.feature.compra.di.compraModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.di.configuracionInventarioModule
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.di.configuracionVentasModule
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.di.consolidadoDiaModule
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.di.conteoInventarioModule
import com.gartadex.TiendaAppSaaS.feature.cotizacion.di.cotizacionModule
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.di.credencialFisicaModule
import com.gartadex.TiendaAppSaaS.feature.dashboard.di.dashboardModule
import com.gartadex.TiendaAppSaaS.feature.empleados.di.empleadoModule
import com.gartadex.TiendaAppSaaS.feature.empresa.di.empresaModule
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.di.felActivacionModule
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.gastos.di.gastoModule
import com.gartadex.TiendaAppSaaS.feature.horario_servicio.di.horarioServicioModule
import com.gartadex.TiendaAppSaaS.feature.inicio.di.inicioModule
import com.gartadex.TiendaAppSaaS.feature.inventario.di.inventarioModule
import com.gartadex.TiendaAppSaaS.feature.mi_plan.di.miPlanModule
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.di.movimientoFuenteModule
import com.gartadex.TiendaAppSaaS.feature.notificaciones.di.notificacionesModule
import com.gartadex.TiendaAppSaaS.feature.perfil.di.perfilModule
import com.gartadex.TiendaAppSaaS.feature.prestamos.di.prestamoModule
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.di.categoriaModule
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.di.departamentoModule
import com.gartadex.TiendaAppSaaS.feature.producto_marca.di.marcaModule
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.di.propiedadProductoModule
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.di.productoRendimientoModule
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.di.unidadMedidaModule
import com.gartadex.TiendaAppSaaS.feature.proveedor.di.proveedorModule
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.di.reportesClientesModule
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.di.reportesFiscalModule
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.di.reportesProductosModule
import com.gartadex.TiendaAppSaaS.feature.roles.di.rolesModule
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.di.supervisionTurnoModule
import com.gartadex.TiendaAppSaaS.feature.transferencia.di.transferenciaModule
import com.gartadex.TiendaAppSaaS.feature.usuarios.di.usuarioModule
import com.gartadex.TiendaAppSaaS.feature.ventas.di.ventasModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Entry point with a fixed backend URL; the real work is in launchDesktop, which takes any
 * DesktopEnvironment so other entry points can pass their own.
 */
fun main() {
    launchDesktop(
        DesktopEnvironment.fromUrl("https://backend.example/api/")
    )
}

/**
 * The opt-in is needed for LocalWindowExceptionHandlerFactory, an experimental Compose API used
 * further down.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun launchDesktop(environment: DesktopEnvironment) {
    // Prints the window title and API base URL to standard output before any setup, so the console
    // shows which backend this run targets.
    println("${environment.windowTitle} | API: ${environment.apiBaseUrl}")
    // Runs before Koin, the coroutines and the window are created, so the error handling it
    // installs is already in place when any of them start.
    RegistroErrores.instalarEnHilos()
    GestosTrackpadMac.instalar()

    // Apariencia de las ventanas nativas de macOS según el modo del sistema.
    System.setProperty("apple.awt.application.appearance", "system")

    // Cargador de imágenes con caché en disco dentro del directorio de ajustes
    // y decodificación nítida.
    configurarCargadorImagenes(
        carpetaCacheDisco = desktopSettingsDirectory().resolve("cache").resolve("imagenes").toString(),
        decodificador = DecodificadorImagenNitido.Factory(),
    )

    // The session file's location comes from the environment and the settings directory. Several
    // modules below receive sessionFile.parent, so their local files sit in the same directory as
    // the session file.
    val sessionFile = environment.sessionFile(desktopSettingsDirectory())
    // Passes the full module list together with the backend base URL. Anything later fetched
    // through koinApp.koin.get must be defined in one of these modules, or the get call fails at
    // that point.
    val koinApp = initKoin(
        platformModules = arrayOf(
            desktopSessionModule(sessionFile),
            desktopProductoSyncModule(sessionFile.parent),
            desktopFacturacionLocalModule(sessionFile.parent),
            cotizacionModule,
            desktopCredencialModule(sessionFile.parent),
            desktopEtiquetasModule(sessionFile.parent),
            desktopFotoPerfilModule(sessionFile.parent),
            credencialFisicaModule,
            actualizacionDesktopModule,
            authModule,
            dashboardModule,
            desktopDashboardModule,
            reportesClientesModule,
            reportesProductosModule,
            consolidadoDiaModule,
            reportesFiscalModule,
            ventasModule,
            fuentesDineroModule,
            movimientoFuenteModule,
            cajasFisicasModule,
            aperturaCajaModule,
            clienteModule,
            segmentoUbicacionModule,
            compraModule,
            bodegaModule,
            gastoModule,
            inventarioModule,
            transferenciaModule,
            conteoInventarioModule,
            prestamoModule,
            empleadoModule,
            rolesModule,
            notificacionesModule,
            usuarioModule,
            proveedorModule,
            productoModule,
            comboModule,
            supervisionTurnoModule,
            productoRendimientoModule,
            productoPresentacionesModule,
            configuracionVentasModule,
            unidadMedidaModule,
            departamentoModule,
            categoriaModule,
            marcaModule,
            propiedadProductoModule,
            desktopListadosModule,
            desktopAritmeticaModule,
            desktopSonidoModule,
            desktopTemaModule,
            desktopImpresionModule,
            cambioEmpresaModule,
            desktopCambioEmpresaModule,
            pantallaClienteModule,
            inicioModule,
            avisoModule,
            desktopAvisosModule(sessionFile.parent),
            perfilModule,
            miPlanModule,
            horarioServicioModule,
            bloqueoAppModule,
            desktopBloqueoAppModule(sessionFile.parent),
            configuracionInventarioModule,
            empresaModule,
            felActivacionModule,
        ),
        baseUrl = environment.apiBaseUrl,
    )

    // Scope de sesión: al cambiar de empresa o de usuario encola las ventas por
    // lote y reintenta las cotizaciones pendientes.
    val sessionScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    // Only the code after scope creation is guarded. If initKoin throws, the finally block never
    // runs, so no cleanup is attempted for a container that was never built.
    try {
        // Sincroniza el modo de dispositivo al arrancar.
        sessionScope.launch {
            // Runs on its own child of the SupervisorJob, so a failure here does not cancel the
            // session-change collector launched next.
            koinApp.koin.get<RefreshAuthenticator>().sincronizarDeviceMode()
        }
        // Each change of session triggers the sync work below, including at startup once a session
        // exists. The collector lives as long as sessionScope and ends only when the finally block
        // cancels it.
        sessionScope.launch {
            // The claims are reduced to the pair (empresaId, usuarioEmpresaId) before
            // deduplication, so other claim changes trigger nothing. distinctUntilChanged comes
            // before filterNotNull, so a logout resets it. For example, the sequence (1,10),
            // (1,10), null, (1,10) triggers twice: once for the first pair, and again after the
            // null.
            koinApp.koin
                .get<SessionManager>()
                .userInfo
                .map { claims -> claims?.let { it.empresaId to it.usuarioEmpresaId } }
                .distinctUntilChanged()
                .filterNotNull()
                .collect {
                    // The managers are resolved from Koin on every emission rather than captured
                    // once. The two calls run in order inside collect, so the next session change
                    // is not handled until both have returned.
                    koinApp.koin.get<VentaLoteSyncManager>().encolar()
                    // Reintenta cotizaciones pendientes de enviar.
                    koinApp.koin.get<CotizacionSyncManager>()
                        .sincronizarPendientes()
                }
        }

        // application blocks this thread until the application exits. After that, or if it throws,
        // control falls through to the finally block.
        application {
            // Providing the factory here makes every window created inside this block route its
            // uncaught exceptions through RegistroErrores.fabricaVentana.
            CompositionLocalProvider(
                // Las excepciones de las ventanas las maneja RegistroErrores.
                LocalWindowExceptionHandlerFactory provides RegistroErrores.fabricaVentana,
            ) {
                // Closing the main window calls exitApplication, which ends the whole application
                // loop and not just this window.
                MainWindow(
                    onCloseRequest = ::exitApplication,
                    title = environment.windowTitle,
                )
            }
        }
    } finally {
        // Cancel the session scope first and wait for its coroutines to finish, so its collectors
        // stop calling koin.get before the database and Koin shut down.
        runBlocking { sessionScope.coroutineContext.job.cancelAndJoin() }
        // Runs after the session scope has been joined, so no sync coroutine is still using a
        // database. It must come before koinApp.close because DatabaseManager is fetched from
        // Koin.
        koinApp.koin.get<DatabaseManager>().closeAll()
        // Closing Koin is the last step. Nothing may call koin.get after this point.
        koinApp.close()
    }
}
