/*
 * Runs the purchase-editing flows end to end: a CompraViewModel from Koin talks over HTTP to a
 * seeded Backend served on a free local port, with the admin session opened in arrancar. Each test
 * seeds suppliers, a main warehouse, products and 12-unit box presentations straight into company
 * 1 with fila. It then drives the ViewModel through its public actions and waits on uiState with
 * cuando, because saves and reloads finish asynchronously. The cases cover saving a draft whose
 * line sum differs from its document total and applying it only after accepting the difference,
 * and replacing a removed line while editing. They also cover the advanced supplier filter, the
 * adjustment credit note, the product sheet and opening a purchase from its id alone.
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
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraFiltroDraft
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraFiltroTab
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraFormState
import com.gartadex.TiendaAppSaaS.feature.compra.ui.CompraViewModel
import com.gartadex.TiendaAppSaaS.feature.compra.ui.LineaCompraItemForm
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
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
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Compras: editar el borrador y su cuadre, filtro avanzado, nota del ajuste, ficha de producto y apertura desde una notificación. */
@Timeout(120)
class ComprasEdicionTest {
    /**
     * A fresh folder for each test holds the session file, so the login state of one test never
     * reaches another.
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
        // Port 0 lets the operating system choose a free port; the bound port is read back after
        // start to build the API base URL.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(b)
        }
        servidor.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), compraModule)
        }
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            // Blocks setup until the session reports permissions, failing after 30 seconds, so the
            // ViewModel actions below are not refused for lack of them.
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Suspends until uiState matches condicion and returns the matching state; on timeout
     * withTimeout throws, without reporting the state that was reached.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S = withTimeout(30_000) { first(condicion) }

    /**
     * Creates a row in company 1's collection and returns its id; the !! throws if the response
     * carries no long id.
     */
    private fun fila(coleccion: String, vararg pares: Pair<String, Any?>): Long =
        b.empresa(1).coleccion(coleccion).crear(JsonObject(emptyMap()).con(*pares)).long("id")!!

    /**
     * Builds a form line of cantidad boxes at 6.00 each, always with uid 1, so a second line in
     * the same form needs its own uid. For example, cantidad "2" makes a 12.00 line.
     */
    private fun linea(producto: Long, caja: Long, cantidad: String) =
        LineaCompraItemForm(uid = 1, productoId = producto, nombreProducto = "Café", presentacionId = caja, cantidad = cantidad, costoPresentacion = "6.00")

    @Test
    fun `COM-03 COM-04 edita el borrador, avisa la diferencia, guarda igual y aplicar pide aceptarla`() = runBlocking<Unit> {
        val proveedor = fila("proveedores", "razonSocial" to "Distribuidora Sol")
        fila("bodegas", "nombre" to "Sala", "esPrincipal" to true)
        val producto = fila("productos", "nombre" to "Café")
        val caja = fila("presentaciones-producto", "productoId" to producto, "nombrePresentacion" to "Caja", "factorConversion" to 12)
        val vm = koin.koin.get<CompraViewModel>()
        vm.abrirCrear()
        // A draft with no lines and a document total of 1000 cents (10.00); the wait on detalle
        // below shows it saves straight away.
        vm.updateForm { CompraFormState(fechaDocumento = "2025-05-01", proveedorId = proveedor, totalDocumentoCents = 1000) }
        vm.intentarGuardar()
        vm.uiState.cuando { it.detalle != null }

        // abrirEditar loads the saved draft into the form, so the total read back must still be
        // the 1000 cents entered above.
        vm.abrirEditar()
        val form = vm.uiState.value.form
        assertEquals(1000L, form.totalDocumentoCents)
        vm.updateForm { form.copy(numeroDocumento = "F-9", lineasForm = listOf(linea(producto, caja, "2"))) }
        vm.intentarGuardar()
        // The flag is read right after intentarGuardar without any wait, so the mismatch prompt
        // must be set before the call returns.
        assertTrue(vm.uiState.value.confirmarGuardarDiferencia)
        // The difference is the document total minus the line sum: 1000 − 1200 = −200 cents.
        assertEquals(-200L, vm.diferenciaLineasCents())
        vm.guardarConDiferencia()
        // Waits both for edit mode to close and for the reloaded detail to show its one line, so
        // the assertions read the purchase as saved on the server.
        val editada = vm.uiState.cuando { it.compraEnEdicion == null && it.detalle?.lineas?.size == 1 }.detalle!!
        assertEquals("F-9", editada.numeroDocumento)
        assertEquals("-2.00", editada.diferenciaDocumento.toFixed(2))
        // Guardada igual, la compra conserva el total del documento y su saldo.
        assertEquals(listOf("10.00", "10.00"), listOf(editada.total, editada.saldoPendiente).map { it.toFixed(2) })

        // The first apply, without accepting the difference, must end in an error in the apply
        // dialog; only abrirAplicarConDiferencia followed by a second confirm reaches APLICADA.
        vm.abrirAplicar()
        vm.confirmarAplicar()
        assertNotNull(vm.uiState.cuando { it.aplicar?.error != null }.aplicar!!.error)
        vm.abrirAplicarConDiferencia()
        vm.confirmarAplicar()
        vm.uiState.cuando { it.detalle?.estadoCompra == "APLICADA" }
    }

    @Test
    fun `COM-03 al editar, la linea agregada no ocupa la que se quito`() = runBlocking<Unit> {
        val proveedor = fila("proveedores", "razonSocial" to "Distribuidora Sol")
        fila("bodegas", "nombre" to "Sala", "esPrincipal" to true)
        val cafe = fila("productos", "nombre" to "Café")
        val te = fila("productos", "nombre" to "Té")
        val azucar = fila("productos", "nombre" to "Azúcar")
        val caja = { p: Long -> fila("presentaciones-producto", "productoId" to p, "nombrePresentacion" to "Caja", "factorConversion" to 12) }
        // Creates one box presentation per product, each with the same name and factor.
        val (cajaCafe, cajaTe, cajaAzucar) = Triple(caja(cafe), caja(te), caja(azucar))
        val vm = koin.koin.get<CompraViewModel>()
        vm.abrirCrear()
        // Café at 2 × 6.00 = 12.00 plus Té at 3 × 6.00 = 18.00 makes 30.00, matching the 3000-cent
        // total, so the save needs no difference prompt. The Té line gets uid 2 because linea
        // always uses 1.
        vm.updateForm { CompraFormState(fechaDocumento = "2025-05-01", proveedorId = proveedor, totalDocumentoCents = 3000,
            lineasForm = listOf(linea(cafe, cajaCafe, "2"), linea(te, cajaTe, "3").copy(uid = 2, nombreProducto = "Té"))) }
        vm.intentarGuardar()
        val previas = vm.uiState.cuando { it.detalle?.lineas?.size == 2 }.detalle!!.lineas

        vm.abrirEditar()
        // Removes the line with the highest server id; the final assertion shows that this was the
        // Té line.
        vm.eliminarLineaDelFormCreacion(previas.maxOf { it.id })
        // Azúcar at 4 × 4.50 = 18.00 takes Té's place, so the lines still total 30.00 and the save
        // goes straight through.
        vm.updateLineaForm { it.copy(productoId = azucar, nombreProducto = "Azúcar", presentacionId = cajaAzucar, cantidad = "4", costoPresentacion = "4.50") }
        vm.agregarLineaAlFormCreacion()
        vm.intentarGuardar()
        // Waits for the 4.00 quantity specifically, since the earlier detail already has two lines
        // and a count check alone could pass before the edit lands.
        val editada = vm.uiState.cuando { it.compraEnEdicion == null && it.detalle?.lineas?.any { l -> l.cantidad.toFixed(2) == "4.00" } == true }.detalle!!
        // Only Café and Azúcar remain: the new line was added as its own line rather than written
        // over the removed one.
        assertEquals(setOf(cafe, azucar), editada.lineas.map { it.productoId }.toSet())
    }

    @Test
    fun `COM-01 COM-08 COM-09 COM-10 filtra por proveedor, adjunta la nota, abre el producto y la compra de una notificacion`() = runBlocking<Unit> {
        val sol = fila("proveedores", "razonSocial" to "Distribuidora Sol")
        val luna = fila("proveedores", "razonSocial" to "Distribuidora Luna")
        fila("bodegas", "nombre" to "Sala", "esPrincipal" to true)
        val producto = fila("productos", "nombre" to "Café")
        val caja = fila("presentaciones-producto", "productoId" to producto, "nombrePresentacion" to "Caja", "factorConversion" to 12)
        val vm = koin.koin.get<CompraViewModel>()
        vm.abrirCrear()
        // The first supplier's purchase is dated April with no lines, and the second is dated May.
        // Filtering by the first supplier up to 2025-04-30 must therefore match only the first
        // purchase.
        vm.updateForm { CompraFormState(fechaDocumento = "2025-04-01", proveedorId = luna, totalDocumentoCents = 500) }
        vm.intentarGuardar()
        val deLuna = vm.uiState.cuando { it.detalle != null }.detalle!!.id
        vm.abrirCrear()
        // 2 boxes at 6.00 = 12.00, which matches the 1200-cent total.
        vm.updateForm { CompraFormState(fechaDocumento = "2025-05-01", proveedorId = sol, totalDocumentoCents = 1200, lineasForm = listOf(linea(producto, caja, "2"))) }
        vm.intentarGuardar()
        // Waits for a detail whose id differs from the first purchase, since that detail may still
        // be in state when the wait starts.
        val compra = vm.uiState.cuando { it.detalle != null && it.detalle?.id != deLuna }.detalle!!

        vm.abrirFiltroAvanzado()
        vm.updateFiltroDraft(CompraFiltroDraft(proveedorId = luna, nombreProveedor = "Distribuidora Luna", hasta = "2025-04-30"))
        vm.aplicarFiltroAvanzado()
        // Waits until the supplier filter is in state, loading is done and exactly one row is
        // shown, then checks that this row is the first purchase.
        assertEquals(listOf(deLuna), vm.uiState.cuando { it.filtroProveedorId == luna && !it.isLoading && it.page.content.size == 1 }.page.content.map { it.id })
        vm.limpiarFiltrosAvanzados()

        // The detail in state is still the second purchase, so this applies it; the adjustment is
        // registered only after the state reads APLICADA.
        vm.abrirAplicar()
        vm.confirmarAplicar()
        vm.uiState.cuando { it.detalle?.estadoCompra == "APLICADA" }
        vm.abrirAjusteDetalle()
        // A 300-cent adjustment with a comment; the check below expects it to start with its
        // credit note pending.
        vm.registrarAjuste(AjusteProveedorForm(uid = 1, montoCents = 300, comentario = "Faltó una unidad"))
        val ajuste = vm.uiState.cuando { it.registrarAjuste == null && it.detalle?.ajustes?.size == 1 }.detalle!!.ajustes!!.single()
        assertEquals(true, ajuste.notaPendiente)
        vm.abrirNotaAjuste(ajuste.id)
        // With the first two arguments blank, the save is refused with the required-field message,
        // which is read at once with the note dialog still open.
        vm.guardarNotaAjuste("", "", "2025-05-03")
        assertEquals("El número y la fecha de la nota son obligatorios", vm.uiState.value.notaAjuste?.error)
        vm.guardarNotaAjuste("NC", "77", "2025-05-03")
        // Once saved, the dialog closes, the adjustment is no longer pending and carries the
        // number given as the second argument.
        assertEquals("77", vm.uiState.cuando { it.notaAjuste == null && it.detalle?.ajustes?.single()?.notaPendiente == false }.detalle!!.ajustes!!.single().notaNumero)

        // verProducto only sets the id of the product sheet to show, checked here without waiting;
        // cerrarFichaProducto closes the sheet again.
        vm.verProducto(compra.lineas.single().productoId)
        assertEquals(producto, vm.uiState.value.productoFichaId)
        vm.cerrarFichaProducto()

        // A ViewModel fetched from Koin again and given only the purchase id must load the full
        // detail, including the supplier name.
        val otra = koin.koin.get<CompraViewModel>()
        otra.seleccionar(compra.id)
        assertEquals("Distribuidora Sol", otra.uiState.cuando { it.detalle != null }.detalle!!.nombreProveedor)
    }
}
