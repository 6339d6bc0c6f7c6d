/*
 * Covers transfer metadata and opening a transfer from a pending deep link, adding products to a
 * count by barcode scan, and the delete, recount and remove actions on count items. Setup matches
 * the other inventory tests, adding the product, presentation, transfer and count modules, and a
 * product sync module that keeps its local data under the temp folder. The cuando helper here does
 * more than wait for a state. After the state is reached it also waits for the shared
 * EscriturasEnCurso counter to fall to zero, so no step begins while a write is still pending. A
 * timeout becomes an AssertionError that shows the last state. Fixed keys such as "k-1" and "pv-1"
 * cannot clash because every test gets its own backend.
 */
package com.gartadex.TiendaAppSaaS.inventario

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.core.util.desktopAritmeticaModule
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.desktop.navigation.PendingDeepLink
import com.gartadex.TiendaAppSaaS.desktop.navigation.selectTransferencia
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.request.CrearBodegaRequest
import com.gartadex.TiendaAppSaaS.feature.bodega.di.bodegaModule
import com.gartadex.TiendaAppSaaS.feature.bodega.domain.BodegaRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.di.conteoInventarioModule
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui.ConteoProductoUi
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui.ConteosUiState
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui.ConteosViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.AjusteInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.di.inventarioModule
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionVentaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request.CrearTransferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request.ItemTransferenciaRequest
import com.gartadex.TiendaAppSaaS.feature.transferencia.di.transferenciaModule
import com.gartadex.TiendaAppSaaS.feature.transferencia.domain.TransferenciaRepository
import com.gartadex.TiendaAppSaaS.feature.transferencia.ui.TransferenciasViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Metadatos y apertura de una transferencia desde un aviso; alta de conteo escaneando y acciones sobre sus ítems. */
@org.junit.jupiter.api.Timeout(120)
class TransferenciaConteoAccionesTest {
    /**
     * A new folder for each test keeps both the session file and the synced product data apart
     * from other tests.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // The backend is created inside arrancar, so every test starts from freshly seeded data.
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopAritmeticaModule, bodegaModule, inventarioModule,
                productoPresentacionesModule, productoModule, transferenciaModule, conteoInventarioModule,
                desktopProductoSyncModule(carpeta.resolve("servidor")))
        }
        // Setup blocks until login has finished and permissions are loaded, so tests can use
        // permission-gated actions right away.
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        // Closes Koin while the server is still up, then stops the server with a 100 ms grace
        // period and a 1000 ms timeout.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * The condition and the drain of in-flight writes share one 30 s budget; on timeout
     * withTimeoutOrNull yields null, which becomes an AssertionError printing the flow's current
     * value for diagnosis.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S =
        withTimeoutOrNull(30_000) { first(condicion).also { EscriturasEnCurso.cuenta.first { it == 0 } } } ?: throw AssertionError("estado: $value")

    /**
     * Shorthand so count tests can write vm.cuando instead of vm.uiState.cuando.
     */
    private suspend fun ConteosViewModel.cuando(condicion: (ConteosUiState) -> Boolean) = uiState.cuando(condicion)

    /**
     * Every bodega created here is SALA_VENTAS; each call uses a fresh UUID key.
     */
    private suspend fun bodega(codigo: String): Long =
        koin.koin.get<BodegaRepository>().crear(UUID.randomUUID().toString(), CrearBodegaRequest(codigo, "Bodega $codigo", "SALA_VENTAS")).id

    /** Un producto con stock controlado, su presentación Caja x12 con código de barras, y el catálogo local al día. */
    private suspend fun producto(): Pair<Long, Long> {
        // Stock control is on, so ajustes and counts can apply to this product.
        val id = koin.koin.get<ProductoRepository>().crearProducto("k-1", CrearProductoRequest(unidadMedidaId = 1, departamentoId = 1,
            categoriaId = 1, nombre = "Galletas", nombreFacturacion = "Galletas", controlaStock = true, requiereVencimiento = false), true).id
        val presentaciones = koin.koin.get<PresentacionesRepository>()
        // Factor 12 is what turns one box into 12 units in the transfer test, and this barcode is
        // the one scanned in the count test.
        presentaciones.crearVenta("pv-1", id, CrearPresentacionVentaRequest(unidadMedidaId = 1,
            nombrePresentacion = "Caja x12", factorConversion = Decimal("12"), precioVenta = Decimal("60"),
            cantidadMinimaVenta = Decimal("1"), codigoBarras = "7401000000012"))
        // The presentation id is looked up by name in the inventory listing, not taken from the
        // create call's result.
        val caja = presentaciones.listarParaInventario(id).first { it.nombrePresentacion == "Caja x12" }.id
        // Sync runs after the presentation exists, so the local catalog holds the barcode when a
        // scan needs it.
        koin.koin.get<ProductoSyncRepository>().sincronizar()
        return id to caja
    }

    @Test
    fun `TRF-05 TRF-03 abre desde el aviso del producto una transferencia y edita su referencia y observacion`(): Unit = runBlocking {
        val origen = bodega("CEN"); val destino = bodega("NOR")
        val (producto, caja) = producto()
        // Gives the origin 24 units, two boxes' worth, at cost 1, so a one-box transfer has stock
        // to draw on.
        koin.koin.get<InventarioRepository>().ajustePositivo("a-1", AjusteInventarioRequest(producto, origen, Decimal("24"), Decimal("1")))
        val repo = koin.koin.get<TransferenciaRepository>()
        // One Caja x12 line, so the detail should report 1 × 12 = 12 total units.
        val id = repo.crear("t-1", CrearTransferenciaRequest(origen, destino, "Reposición",
            items = listOf(ItemTransferenciaRequest(producto, caja, Decimal("1"))))).id
        val vm = koin.koin.get<TransferenciasViewModel>()
        vm.cargarSiEsNecesario()
        // Opens the transfer the way a product notice would, passing its id in the deep link's
        // JSON payload, instead of picking it from the list.
        selectTransferencia(vm, 0, PendingDeepLink("PRODUCTO", producto, """{"transferenciaId":$id}"""))
        assertEquals("12", vm.uiState.cuando { it.detalle?.id == id }.detalle!!.totalUnidades.toString())
        vm.abrirEditar()
        // The reference is entered with spaces around it; the next wait expects it trimmed to
        // "GUIA-77".
        vm.updateEditar { it.copy(referenciaExterna = " GUIA-77 ", observacion = "Llegó completa") }
        vm.confirmarEditar()
        val d = vm.uiState.cuando { it.editar == null && it.detalle?.referenciaExterna == "GUIA-77" }.detalle!!
        // Editing changes only the reference and the observation; the motive set at creation must
        // stay as it was.
        assertEquals("Llegó completa" to "Reposición", d.observacion to d.motivoTraslado)
        // Reading it back through the repository shows the edit was saved on the backend, not only
        // in UI state.
        assertEquals("GUIA-77", repo.obtenerPorId(id).referenciaExterna)
    }

    @Test
    fun `CON-02 agrega al conteo el producto escaneado una sola vez`(): Unit = runBlocking {
        val (producto, _) = producto()
        val bodega = bodega("CEN")
        val vm = koin.koin.get<ConteosViewModel>()
        vm.cargarSiEsNecesario()
        // Waits for both the bodegas and the list to load, so the create form opens with complete
        // data.
        vm.cuando { it.bodegasCargadas && it.listaConsulta != null && !it.isLoading }
        vm.abrirCrear()
        vm.setFormBodega(bodega)
        // An unknown barcode is scanned first; the final assertion shows that it adds nothing.
        vm.escanearProductoCrear("0000000000000")
        vm.escanearProductoCrear("7401000000012")
        // Waits for the first real scan to land before scanning the same code again.
        vm.cuando { it.form.seleccionados.isNotEmpty() }
        vm.escanearProductoCrear("7401000000012")
        // Checked right after the repeat scan: scanning the same code twice must leave the product
        // listed once.
        assertEquals(listOf(producto), vm.uiState.value.form.seleccionados.map { it.productoId })
        vm.confirmarCrear()
        // The created count must contain exactly the scanned product.
        assertEquals(listOf(producto), vm.cuando { it.detalle?.items?.isNotEmpty() == true }.detalle!!.items!!.map { it.productoId })
    }

    @Test
    fun `CON-06 borra una captura, recuenta un producto terminado y lo quita del conteo`(): Unit = runBlocking {
        val id = bodega("CEN")
        // Stock of 10 for product 7 is added, so the count item has a system quantity to compare
        // against.
        koin.koin.get<InventarioRepository>().ajustePositivo("a-1", AjusteInventarioRequest(7, id, Decimal("10"), Decimal("1")))
        val vm = koin.koin.get<ConteosViewModel>()
        vm.cargarSiEsNecesario()
        vm.cuando { it.bodegasCargadas && it.listaConsulta != null && !it.isLoading }
        vm.abrirCrear(); vm.setFormBodega(id); vm.alternarProducto(ConteoProductoUi(7, "Café", null)); vm.confirmarCrear()
        // Waits for the single item to have no records, opens a record for it, waits for its
        // presentations to load, then saves the quantity. It returns the item once exactly one
        // record exists. Callers must first leave the item with no records, or the initial wait
        // times out.
        suspend fun registrar(cantidad: String) = vm.cuando { it.detalle?.items?.singleOrNull()?.let { i -> i.registros.isNullOrEmpty() } == true }.let { s ->
            vm.abrirRegistro(s.detalle!!.items!!.single())
            vm.cuando { it.registro?.cargandoPresentaciones == false }
            vm.setRegistroCantidad(cantidad); vm.confirmarRegistro()
            vm.cuando { st -> st.registro == null && st.detalle?.items?.single()?.registros?.size == 1 }.detalle!!.items!!.single()
        }
        val item = registrar("8")
        // Deleting a record uses pedir then confirmarAccionItem; the wait below checks that the
        // dialog closed and the records are gone.
        vm.pedirEliminarRegistro(item, item.registros!!.single())
        vm.confirmarAccionItem()
        vm.cuando { it.confirmarItem == null && it.detalle?.items?.single()?.registros.isNullOrEmpty() }
        // The item has no records again, so a new count of 9 can be registered and the item marked
        // as finished.
        vm.terminarItem(registrar("9").id)
        val terminado = vm.cuando { it.detalle?.items?.single()?.estado == "TERMINADO" }.detalle!!.items!!.single()
        vm.pedirRecontarItem(terminado)
        vm.confirmarAccionItem()
        // A recount puts the item back into EN_CONTEO, and the next assertion expects its earlier
        // record to be cleared.
        val recontado = vm.cuando { it.confirmarItem == null && it.detalle?.items?.single()?.estado == "EN_CONTEO" }.detalle!!.items!!.single()
        assertTrue(recontado.registros.isNullOrEmpty())
        vm.pedirQuitarItem(recontado)
        vm.confirmarAccionItem()
        // After removing its only product, the count is left with an empty item list.
        vm.cuando { it.confirmarItem == null && it.detalle?.items?.isEmpty() == true }
    }
}
