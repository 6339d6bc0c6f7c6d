/*
 * Drives the client feature through its ViewModels against the backend behind the Koin instance
 * inherited from PruebaClientes. Test data is created straight through ClienteRepository and the
 * inherited helpers. Each test then calls view-model actions and reads the result from the state
 * that cuando returns for a predicate. Final checks go back to the repository to see what was
 * stored. Amounts typed into forms are in cents, so 50_000 shows up as 500.00.
 */
package com.gartadex.TiendaAppSaaS.clientes

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.AsignarCreditoRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request.CrearClienteRequest
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClientePanelMode
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClienteSection
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteEstadoCuentaViewModel
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteFiltroDraft
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteViewModel
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui.SegmentoOverlay
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui.SegmentoUbicacionViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentasViewModel
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** Clientes, su crédito, estado de cuenta y cobro, y los segmentos de ubicación, por sus ViewModels. */
class ClientesTest : PruebaClientes() {
    /**
     * A getter, not a stored value: each access resolves ClienteRepository from koin again.
     */
    private val repo get() = koin.koin.get<ClienteRepository>()

    /**
     * nit defaults to null; the duplicate-NIT test passes one to set up the clash.
     */
    private suspend fun cliente(nombre: String, nit: String? = null): Long =
        repo.crearCliente(UUID.randomUUID().toString(), CrearClienteRequest(nombres = nombre, nit = nit)).id

    /** El ViewModel con el cliente [id] abierto en su detalle. */
    private suspend fun abierto(id: Long): ClienteViewModel = koin.koin.get<ClienteViewModel>().also { vm ->
        vm.seleccionar(id)
        // Returns only after the detail matches id and isDetalleLoading is false, so callers act
        // on a fully loaded detail.
        vm.uiState.cuando { it.detalle?.id == id && !it.isDetalleLoading }
    }

    @Test
    fun `CLI-01 CLI-02 busca, filtra y exporta la lista`() = runBlocking<Unit> {
        // Three clients, one with a credit of 100 assigned, so the list totals 3 and the credit
        // filter later leaves exactly that one.
        cliente("Ana López"); cliente("Beto Ruiz")
        repo.asignarCredito("k", cliente("Carla Díaz"), AsignarCreditoRequest(Decimal("100"), "Cliente fiel"))
        val vm = koin.koin.get<ClienteViewModel>()
        vm.cargarSiEsNecesario()
        assertEquals(3, vm.uiState.cuando { it.listaCargada && !it.isLoading }.page.totalElements)
        vm.updateBusqueda("beto"); vm.buscar()
        // The lowercase query still has to match the capitalised name, so the test expects the
        // search to ignore case.
        assertEquals(listOf("Beto Ruiz"), vm.uiState.cuando { it.busquedaAplicada == "beto" && !it.isLoading }.page.content.map { it.nombreCompleto })
        // The search is cleared first, so the advanced filter is the only restriction on the next
        // page.
        vm.limpiarBusqueda()
        vm.abrirFiltroAvanzado(); vm.updateFiltroDraft(ClienteFiltroDraft(permiteCredito = true)); vm.aplicarFiltroAvanzado()
        assertEquals(listOf("Carla Díaz"), vm.uiState.cuando { it.filtroPermiteCredito == true && !it.isLoading }.page.content.map { it.nombreCompleto })
        vm.exportar(ExportFormato.EXCEL)
        // Only the first emission of archivoExportado is taken, with a 30 second cap.
        val archivo = withTimeout(30_000) { vm.archivoExportado.first() }
        // An .xlsx workbook is a zip archive, and zip data begins with the two bytes PK, so this
        // checks the content and not just the file name.
        assertTrue(archivo.nombre.endsWith(".xlsx") && archivo.contenido.copyOf(2).decodeToString() == "PK")
    }

    @Test
    fun `CLI-03 crea y edita un cliente, y el NIT repetido se rechaza`() = runBlocking<Unit> {
        cliente("Ana López", nit = "1234567")
        val vm = koin.koin.get<ClienteViewModel>()
        vm.abrirCrear()
        vm.updateForm { it.copy(nombres = "Luis", apellidos = "Pérez", nit = "1234567") }
        vm.guardar()
        // The repeated NIT must come back as a formError that names NIT, and the client is not
        // created.
        assertTrue(vm.uiState.cuando { it.formError != null }.formError!!.contains("NIT"))
        sinEscrituras()
        vm.updateForm { it.copy(nit = "7654321") }
        vm.guardar()
        // The expected nombreCompleto is nombres and apellidos joined by a space; the id of the
        // new client then drives the edit.
        val id = vm.uiState.cuando { it.detalle?.nombreCompleto == "Luis Pérez" }.detalle!!.id
        vm.abrirEditar(id)
        // The phone is changed only after the edit form is filled from the stored client, so the
        // update starts from loaded data.
        vm.uiState.cuando { !it.isLoadingEdicion && it.form.nombres == "Luis" }
        vm.updateForm { it.copy(telefono = "5555-1234") }
        vm.guardar()
        // After saving an edit, the panel goes back to DETALLE and shows the new phone.
        assertEquals("5555-1234", vm.uiState.cuando { it.panelMode == ClientePanelMode.DETALLE && it.detalle?.telefono != null }.detalle!!.telefono)
    }

    @Test
    fun `CLI-04 desactiva con razon y reactiva`() = runBlocking<Unit> {
        val id = cliente("Ana López")
        val vm = abierto(id)
        // Confirming with a blank reason is rejected at once: razonError is read from value
        // without waiting.
        vm.abrirDesactivar(); vm.confirmarEliminar()
        assertEquals("La razón es obligatoria", vm.uiState.value.eliminar?.razonError)
        vm.updateRazonEliminar("Se mudó"); vm.confirmarEliminar()
        // Success closes the dialog and clears the selection, and the repository still returns the
        // client with estado false instead of losing it.
        vm.uiState.cuando { it.eliminar == null && it.selectedId == null }
        assertEquals(false, repo.obtenerPorId(id).estado)
        // Reactivation goes through abierto again, which selects the now inactive client and waits
        // for its detail before activar.
        val otro = abierto(id)
        otro.activar()
        otro.uiState.cuando { it.detalle?.estado == true }
    }

    @Test
    fun `CLI-05 elimina un cliente sin ventas y rechaza uno con ventas`() = runBlocking<Unit> {
        val conVentas = cliente("Ana López")
        // A credit sale ties this client to sales, so deleting it must fail with an error that
        // mentions ventas.
        ventaCredito(conVentas, "50.00")
        val vm = abierto(conVentas)
        vm.abrirEliminar(); vm.confirmarEliminar()
        assertTrue(vm.uiState.cuando { it.eliminar?.error != null }.eliminar!!.error!!.contains("ventas"))
        val sinVentas = cliente("Beto Ruiz")
        val otro = abierto(sinVentas)
        otro.abrirEliminar(); otro.confirmarEliminar()
        otro.uiState.cuando { it.eliminar == null && it.selectedId == null }
        // Without sales the delete removes the client: fetching it afterwards throws
        // BackendException with status 404.
        assertEquals(404, assertFailsWith<BackendException> { repo.obtenerPorId(sinVentas) }.statusCode)
    }

    @Test
    fun `CLI-06 asigna, ajusta, bloquea y reactiva el credito, sin reducirlo bajo el saldo`() = runBlocking<Unit> {
        val id = cliente("Ana López")
        val vm = abierto(id)
        vm.abrirCredito()
        // monto is in cents, so 50_000 becomes a credit limit of 500.00.
        vm.updateCreditoForm { it.copy(monto = 50_000, motivo = "Buen historial") }
        vm.asignarCredito()
        assertEquals("500.00", vm.uiState.cuando { it.credito?.permiteCredito == true }.credito!!.limiteCredito.toFixed(2))
        // This 300.00 credit sale leaves a balance of 300.00 against the 500.00 limit.
        ventaCredito(id, "300.00")
        // A reduction to 200.00 would put the limit under the 300.00 balance, so it must fail with
        // an error that names saldo.
        vm.updateCreditoForm { it.copy(tipoAjuste = "REDUCCION", monto = 20_000, motivo = "Riesgo") }
        vm.ajustarCredito()
        assertTrue(vm.uiState.cuando { it.creditoOperacionError != null }.creditoOperacionError!!.contains("saldo"))
        sinEscrituras()
        vm.updateCreditoForm { it.copy(tipoAjuste = "AUMENTO", monto = 80_000, motivo = "Más compras") }
        vm.ajustarCredito()
        // The expected numbers treat monto as the resulting limit: 80_000 gives 800.00, not 500.00
        // plus 800.00, and 800.00 − 300.00 owed leaves 500.00 available.
        assertEquals("500.00", vm.uiState.cuando { it.credito?.limiteCredito?.toFixed(2) == "800.00" }.credito!!.saldoDisponible.toFixed(2))
        vm.updateCreditoForm { it.copy(motivoBloqueo = "Atraso") }
        vm.bloquearCredito()
        // Blocking and reactivating are each checked through the tipoAjusteCredito value they
        // leave on the credit.
        vm.uiState.cuando { it.credito?.tipoAjusteCredito == "BLOQUEO" }
        vm.updateCreditoForm { it.copy(motivo = "Pagó") }
        vm.reactivarCredito()
        vm.uiState.cuando { it.credito?.tipoAjusteCredito == "REACTIVACION" }
    }

    @Test
    fun `CLI-07 CLI-13 abre la gestion desde otro modulo y lista las ventas del cliente`() = runBlocking<Unit> {
        val id = cliente("Ana López")
        val venta = ventaCredito(id, "40.00")
        ventaCredito(cliente("Beto Ruiz"), "10.00")
        val vm = koin.koin.get<ClienteViewModel>()
        vm.abrirGestionDesde(id)
        val s = vm.uiState.cuando { it.detalle?.id == id }
        // Opening management from another module selects the client and starts the hub on VENTAS.
        assertEquals(id to ClienteSection.VENTAS, s.hubClienteId to s.hubSeccion)
        val ventas = koin.koin.get<VentasViewModel>()
        ventas.fijarCliente(id)
        // Only the first client's 40.00 sale may be listed; the 10.00 sale belongs to the other
        // client.
        assertEquals(listOf(venta), ventas.uiState.cuando { it.clienteId == id && !it.isLoading && it.page.content.isNotEmpty() }.page.content.map { it.id })
    }

    @Test
    fun `CLI-09 CLI-10 estado de cuenta, exportacion y un cobro repartido entre ventas`() = runBlocking<Unit> {
        val id = cliente("Ana López")
        // Two credit sales of 60.00 and 40.00 make the total to collect 100.00.
        val primera = ventaCredito(id, "60.00")
        ventaCredito(id, "40.00")
        // An active bank money source is stored through the inherited fila helper so that
        // fuentesCobro has something to pick below.
        fila("fuentes-dinero", "nombre" to "Banco Industrial", "tipoFuente" to "BANCO", "activa" to true)
        val vm = koin.koin.get<ClienteEstadoCuentaViewModel>()
        vm.inicializar(id)
        assertEquals("100.00", vm.uiState.cuando { it.estadoCuenta != null }.estadoCuenta!!.totalPorCobrar.toFixed(2))
        vm.exportar(ExportFormato.PDF)
        // A PDF file starts with the bytes %PDF, so the first four bytes confirm the export
        // format.
        assertEquals("%PDF", withTimeout(30_000) { vm.archivoExportado.first() }.contenido.copyOf(4).decodeToString())
        vm.abrirCobro()
        val fuente = vm.uiState.cuando { it.fuentesCobro.isNotEmpty() }.fuentesCobro.first()
        vm.updateTipoPago(TipoPagoVenta.TRANSFERENCIA)
        // 15_000 cents is 150.00, more than the 100.00 owed; the error must quote 100.00 and is
        // read straight from value, so this rejection happens inside confirmarCobro without
        // waiting.
        vm.updateMontoCents(15_000)
        vm.seleccionarFuente(fuente)
        vm.confirmarCobro()
        assertTrue(vm.uiState.value.cobro!!.errorMonto!!.contains("100.00"))
        // 70.00 pays off the 60.00 sale and puts 10.00 on the 40.00 one: one sale settled, 30.00
        // left, and the settled sale drops out of the statement.
        vm.updateMontoCents(7_000)
        vm.confirmarCobro()
        val r = vm.uiState.cuando { it.resultado != null }.resultado!!
        assertEquals(1, r.ventasSaldadas)
        val ec = vm.uiState.cuando { it.estadoCuenta?.totalPorCobrar?.toFixed(2) == "30.00" }.estadoCuenta!!
        assertTrue(ec.ventas.none { it.ventaId == primera })
    }

    @Test
    fun `CLI-11 mensaje de WhatsApp con el nombre del cliente y la empresa`() = runBlocking<Unit> {
        val vm = abierto(cliente("Ana María"))
        val mensaje = vm.mensajeWhatsApp(vm.uiState.value.detalle!!)
        // Only the first word of nombres appears between asterisks, followed by a greeting and a
        // sender line that also opens an asterisk.
        assertTrue(mensaje.startsWith("Hola *Ana*, Buen") && mensaje.contains("Le escribo de parte de *"))
    }

    @Test
    fun `CLI-12 crea, edita y desactiva un segmento y el cliente lo usa`() = runBlocking<Unit> {
        val vm = koin.koin.get<SegmentoUbicacionViewModel>()
        // The view model is started with null, and the list must finish loading before the create
        // form opens.
        vm.iniciar(null)
        vm.uiState.cuando { !it.isLoading }
        vm.abrirCrear()
        // Colour and coordinates are entered as form strings, as a user would type them.
        vm.updateForm { it.copy(nombre = "Zona Norte", colorHex = "#FF0000", latitud = "14.6", longitud = "-90.5") }
        vm.guardar()
        // single() also proves that creating added exactly one segment to the list.
        val seg = vm.uiState.cuando { s -> s.items.any { it.nombre == "Zona Norte" } }.items.single()
        vm.abrirEditar(seg)
        // Renaming waits for the EDITAR overlay with its data loaded, so the form is not
        // overwritten by the load.
        vm.uiState.cuando { it.overlay == SegmentoOverlay.EDITAR && !it.isLoadingEdicion }
        vm.updateForm { it.copy(nombre = "Zona Norte 2") }
        vm.guardar()
        vm.uiState.cuando { s -> s.items.any { it.nombre == "Zona Norte 2" } }
        // The client is created with the segment id straight through the repository, and its
        // stored detail must report the renamed segment.
        val id = repo.crearCliente("s", CrearClienteRequest(nombres = "Ana", segmentoUbicacionId = seg.id)).id
        assertEquals("Zona Norte 2", repo.obtenerPorId(id).nombreSegmentoUbicacion)
        vm.pedirDesactivar(seg); vm.confirmarDesactivar()
        // After deactivation the list is empty and a success message is set, so inactive segments
        // are left out of items.
        vm.uiState.cuando { it.mensajeExito != null && it.items.isEmpty() }
    }
}
