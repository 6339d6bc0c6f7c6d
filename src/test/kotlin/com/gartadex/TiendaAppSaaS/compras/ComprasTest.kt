/*
 * Exercises the purchase lifecycle through CompraViewModel against a seeded Backend served over
 * HTTP on a free local port. The flow is: create a draft, apply it to stock, pay it from a money
 * source and list it by tab. Later tests annul it, register and annul supplier adjustments, and
 * export a PDF. arrancar builds Koin with the money-source and purchase modules and blocks until
 * the logged-in session has permissions; cerrar closes Koin, then stops the server. Tests seed
 * company 1 with fila and read stock and source balances straight from the Backend, so each check
 * compares what the ViewModel shows with the server's own records. compraAplicada and compraPagada
 * chain the shared steps, so later tests start from an applied or a fully paid purchase.
 */
package com.gartadex.TiendaAppSaaS.compras

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.compra.di.compraModule
import com.gartadex.TiendaAppSaaS.feature.compra.ui.AjusteProveedorForm
import com.gartadex.TiendaAppSaaS.feature.compra.ui.MotivoAjusteProveedor
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.di.fuentesDineroModule
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraFiltroTab
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraFormState
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraViewModel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.FuentePagoLinea
import com.gartadex.TiendaAppSaaS.feature.compra.ui.LineaCompraItemForm
import com.gartadex.TiendaAppSaaS.feature.compra.ui.PagoCompraFormState
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.existencia
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.saldoFuente
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Compras (crear, aplicar al stock, pagar, anular) a través del CompraViewModel contra el backend de prueba. */
class ComprasTest {
    /**
     * A fresh folder for each test holds the session file, so a remembered login does not leak
     * between tests.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // Port 0 asks the operating system for a free port; the actual port is read back from the
        // started engine.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(b)
        }
        servidor.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), fuentesDineroModule, compraModule)
        }
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            // Setup ends only once permissions are loaded, and fails after 30 seconds otherwise.
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
    }

    @AfterTest
    fun cerrar() {
        // Closes the Koin graph first, then stops the server with a 100 ms grace period and a 1000
        // ms timeout.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Suspends until uiState satisfies condicion and returns that state; withTimeout throws after
     * 30 seconds without a match.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Creates a row in company 1's collection and returns its id; the !! throws if none comes
     * back.
     */
    private fun fila(coleccion: String, vararg pares: Pair<String, Any?>): Long =
        b.empresa(1).coleccion(coleccion).crear(JsonObject(emptyMap()).con(*pares)).long("id")!!

    @Test
    fun `COM-01 COM-03 COM-05 COM-07 crea, aplica al stock, paga y lista por pestaña`() = runBlocking<Unit> {
        val proveedor = fila("proveedores", "razonSocial" to "Distribuidora Sol")
        val bodega = fila("bodegas", "nombre" to "Sala", "esPrincipal" to true)
        val producto = fila("productos", "nombre" to "Café")
        val caja = fila("presentaciones-producto", "productoId" to producto, "nombrePresentacion" to "Caja", "factorConversion" to 12)
        val fuente = fila("fuentes-dinero", "nombre" to "Caja chica", "activa" to true)
        // An opening balance of 100 in the source; the 50.00 payment below must leave 50.00.
        fila("movimientos-fuente", "fuenteDineroId" to fuente, "tipoMovimiento" to "SALDO_INICIAL", "monto" to 100)
        val vm = koin.koin.get<CompraViewModel>()
        // Triggers the first list load, and the wait makes sure it has finished before the form
        // opens.
        vm.cargarSiEsNecesario()
        vm.uiState.cuando { it.cargado && !it.isLoading }

        vm.abrirCrear()
        // 2 boxes at 60.00 = 120.00, equal to the 12000-cent total, so the draft saves without a
        // difference prompt.
        vm.updateForm { CompraFormState(fechaDocumento = "2025-05-01", proveedorId = proveedor, totalDocumentoCents = 12000,
            lineasForm = listOf(LineaCompraItemForm(uid = 1, productoId = producto, nombreProducto = "Café", presentacionId = caja,
                cantidad = "2", costoPresentacion = "60.00"))) }
        vm.intentarGuardar()
        val creada = vm.uiState.cuando { it.detalle != null }.detalle!!
        assertEquals("BORRADOR", creada.estadoCompra)
        assertEquals("120.00", creada.total.toFixed(2))

        vm.abrirAplicar()
        vm.confirmarAplicar()
        val aplicada = vm.uiState.cuando { it.detalle?.estadoCompra == "APLICADA" }.detalle!!
        // Each box holds 12 units, so 2 boxes put 24 units of Café in the main warehouse, read
        // straight from the Backend.
        assertEquals("24.00", b.empresa(1).existencia(producto, bodega).setScale(2).toPlainString())
        // Applying does not pay: the whole 120.00 is still owed.
        assertEquals("120.00", aplicada.saldoPendiente.toFixed(2))

        vm.abrirPagos()
        vm.updatePagoForm { PagoCompraFormState(montoBrutoCents = 5000, fuentes = listOf(FuentePagoLinea(1, fuenteDineroId = fuente, montoCents = 5000))) }
        vm.intentarRegistrarPago()
        // intentarRegistrarPago only opens a confirmation; the payment is sent by
        // confirmarRegistrarPago, once that confirmation exists in state.
        vm.uiState.cuando { it.confirmarPago != null }
        vm.confirmarRegistrarPago()
        // 120.00 − 50.00 paid leaves 70.00 pending.
        assertEquals("70.00", vm.uiState.cuando { it.detalle?.montoPagado?.toFixed(2) == "50.00" }.detalle!!.saldoPendiente.toFixed(2))
        assertEquals("50.00", b.empresa(1).saldoFuente(fuente).toPlainString()) // el pago sale de la fuente

        // POR_PAGAR must list the purchase, which still owes 70.00; BORRADORES must come back
        // empty, because the only purchase is now applied.
        vm.cambiarFiltro(CompraFiltroTab.POR_PAGAR)
        assertEquals(listOf(creada.id), vm.uiState.cuando { it.filtroPendientesPago && !it.isLoading && it.page.content.isNotEmpty() }.page.content.map { it.id })
        vm.cambiarFiltro(CompraFiltroTab.BORRADORES)
        assertEquals(0, vm.uiState.cuando { it.filtroEstadoCompra == "BORRADOR" && !it.isLoading }.page.content.size)
    }

    /** Una compra de 2 cajas de Café a [costo] por un total de [totalCents], aplicada; el ViewModel queda en su detalle. */
    private suspend fun compraAplicada(totalCents: Long, costo: String): CompraViewModel {
        // Each call seeds a new supplier, main warehouse, product and 12-unit box; costo is the
        // price per box, and 2 boxes are bought.
        val vm = koin.koin.get<CompraViewModel>()
        val proveedor = fila("proveedores", "razonSocial" to "Distribuidora Sol")
        fila("bodegas", "nombre" to "Sala", "esPrincipal" to true)
        val producto = fila("productos", "nombre" to "Café")
        val caja = fila("presentaciones-producto", "productoId" to producto, "nombrePresentacion" to "Caja", "factorConversion" to 12)
        vm.abrirCrear()
        vm.updateForm { CompraFormState(fechaDocumento = "2025-05-01", proveedorId = proveedor, totalDocumentoCents = totalCents,
            lineasForm = listOf(LineaCompraItemForm(uid = 1, productoId = producto, nombreProducto = "Café", presentacionId = caja, cantidad = "2", costoPresentacion = costo))) }
        vm.intentarGuardar()
        vm.uiState.cuando { it.detalle != null }
        // Apply runs only after the saved detail appears, and the helper returns only once the
        // state reads APLICADA.
        vm.abrirAplicar()
        vm.confirmarAplicar()
        vm.uiState.cuando { it.detalle?.estadoCompra == "APLICADA" }
        return vm
    }

    /** Una compra de Q50 aplicada y pagada completa desde [fuente]; el ViewModel queda en su detalle. */
    private suspend fun compraPagada(fuente: Long): CompraViewModel {
        // 2 boxes at 25.00 = 50.00, matching the 5000-cent total, which the payment below covers
        // in full.
        val vm = compraAplicada(5000, "25.00")
        vm.abrirPagos()
        vm.updatePagoForm { PagoCompraFormState(montoBrutoCents = 5000, fuentes = listOf(FuentePagoLinea(1, fuenteDineroId = fuente, montoCents = 5000))) }
        vm.intentarRegistrarPago()
        vm.uiState.cuando { it.confirmarPago != null }
        vm.confirmarRegistrarPago()
        // Waits for PAGADA, so callers start from a detail with nothing left to pay.
        vm.uiState.cuando { it.detalle?.estadoPago == "PAGADA" }
        return vm
    }

    @Test
    fun `COM-06 anular una compra pagada devuelve el pago a su fuente y deja sus pagos anulados`() = runBlocking<Unit> {
        val fuente = fila("fuentes-dinero", "nombre" to "Caja chica", "activa" to true)
        fila("movimientos-fuente", "fuenteDineroId" to fuente, "tipoMovimiento" to "SALDO_INICIAL", "monto" to 100)
        // After compraPagada, the source holds 100 − 50 = 50.00.
        val vm = compraPagada(fuente)
        vm.abrirAnular()
        vm.updateMotivoAnular("Factura duplicada")
        vm.confirmarAnular()
        val anulada = vm.uiState.cuando { it.detalle?.estadoCompra == "ANULADA" }.detalle!!
        // Annulling marks the payment ANULADO, sets the amount paid back to 0.00 and returns the
        // 50.00 to the source: 50 + 50 = 100.00.
        assertEquals(listOf("ANULADO"), anulada.pagos.map { it.estadoPagoCompra })
        assertEquals("0.00 ANULADA", "${anulada.montoPagado.toFixed(2)} ${anulada.estadoPago}")
        assertEquals("100.00", b.empresa(1).saldoFuente(fuente).toPlainString())
    }

    @Test
    fun `COM-08 el ajuste de una compra pagada ofrece las fuentes y su reintegro entra a la elegida`() = runBlocking<Unit> {
        val fuente = fila("fuentes-dinero", "nombre" to "Caja chica", "activa" to true)
        fila("movimientos-fuente", "fuenteDineroId" to fuente, "tipoMovimiento" to "SALDO_INICIAL", "monto" to 100)
        val vm = compraPagada(fuente)
        vm.abrirAjusteDetalle()
        // Waits until the source selector lists this source before registering, so the refund
        // source chosen below is one the dialog offers.
        vm.uiState.cuando { s -> s.fuentesSelectorItems.any { it.id == fuente } }
        vm.registrarAjuste(AjusteProveedorForm(uid = 1, motivo = MotivoAjusteProveedor.FALTANTE, montoCents = 1000, fuenteReintegroId = fuente))
        val ajuste = vm.uiState.cuando { it.registrarAjuste == null && it.detalle?.ajustes?.size == 1 }.detalle!!.ajustes!!.single()
        assertEquals("10.00", ajuste.montoReintegro.toFixed(2))
        // 50.00 left after the payment plus the 10.00 refund gives 60.00.
        assertEquals("60.00", b.empresa(1).saldoFuente(fuente).toPlainString())
    }

    @Test
    fun `COM-06 anular pide motivo y descartar quita el borrador de la lista`() = runBlocking<Unit> {
        val proveedor = fila("proveedores", "razonSocial" to "Distribuidora Sol")
        val vm = koin.koin.get<CompraViewModel>()
        vm.abrirCrear()
        // A draft with only a document total, enough to save without lines.
        vm.updateForm { CompraFormState(fechaDocumento = "2025-05-01", proveedorId = proveedor, totalDocumentoCents = 1000) }
        vm.intentarGuardar()
        vm.uiState.cuando { it.detalle != null }
        vm.abrirAnular()
        // Confirming without a motive sets the field error and changes nothing; cerrarAnular
        // closes that dialog before the discard dialog opens.
        vm.confirmarAnular()
        assertEquals("El motivo es obligatorio", vm.uiState.value.anular?.motivoError)
        vm.cerrarAnular()
        vm.abrirDescartar()
        vm.confirmarDescartar()
        // Discarding clears both the detail and its dialog; the next wait needs a finished reload
        // showing an empty list.
        vm.uiState.cuando { it.detalle == null && it.descartar == null }
        assertEquals(0, vm.uiState.cuando { !it.isLoading && it.cargado && it.page.content.isEmpty() }.page.content.size)
    }
    @Test
    fun `COM-02 COM-08 una nota de credito baja el saldo, se anula con motivo y se exporta a PDF`() = runBlocking<Unit> {
        // An applied purchase of 120.00: 2 boxes at 60.00.
        val vm = compraAplicada(12000, "60.00")

        vm.abrirAjusteDetalle()
        // A 2000-cent adjustment with reason OTRO and no refund source; the wait below shows it
        // lowers the balance from 120.00 to 100.00.
        vm.registrarAjuste(com.gartadex.TiendaAppSaaS.feature.compra.ui.AjusteProveedorForm(uid = 1,
            motivo = com.gartadex.TiendaAppSaaS.feature.compra.ui.MotivoAjusteProveedor.OTRO, montoCents = 2000, comentario = "Precio mal cobrado"))
        val conNota = vm.uiState.cuando { it.registrarAjuste == null && it.detalle?.saldoPendiente?.toFixed(2) == "100.00" }.detalle!!
        vm.abrirAnularAjuste(conNota.ajustes!!.single().id)
        // Without a motive, annulling the adjustment is refused; with one, the balance goes back
        // to 120.00.
        vm.confirmarAnularAjuste()
        assertEquals("El motivo es obligatorio", vm.uiState.value.anularAjuste?.motivoError)
        vm.updateMotivoAnularAjuste("Nota equivocada")
        vm.confirmarAnularAjuste()
        vm.uiState.cuando { it.anularAjuste == null && it.detalle?.saldoPendiente?.toFixed(2) == "120.00" }

        vm.exportar(com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato.PDF)
        // The export arrives on archivoExportado; its first four bytes must be the PDF file
        // signature.
        assertEquals("%PDF", String(withTimeout(30_000) { vm.archivoExportado.first() }.contenido.copyOfRange(0, 4)))
    }
}
