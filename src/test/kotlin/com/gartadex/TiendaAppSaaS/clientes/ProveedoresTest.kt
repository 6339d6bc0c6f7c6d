/*
 * Drives ProveedorViewModel against the backend behind the inherited koin. Test data goes in
 * through ProveedorRepository and CompraRepository, actions run on the view model, and results are
 * read from the state that cuando returns or checked again in the repository. abierto opens a
 * supplier and waits for its detail, which the image, purchase and contact tests need before
 * acting. updateForm takes a lambda with the form as receiver, so copy is called bare, while
 * updateContactoForm passes the form as it.
 */
package com.gartadex.TiendaAppSaaS.clientes

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.CrearCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraRepository
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.ImagenMarcaPendiente
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request.CrearProveedorRequest
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor
import com.gartadex.TiendaAppSaaS.feature.proveedor.ui.ProveedorFiltroDraft
import com.gartadex.TiendaAppSaaS.feature.proveedor.ui.ProveedorViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** Proveedores (lista, exportación, formulario, imagen, contactos, baja, compras) por su ViewModel. */
class ProveedoresTest : PruebaClientes() {
    /**
     * A getter: each access resolves ProveedorRepository from koin again.
     */
    private val repo get() = koin.koin.get<ProveedorRepository>()

    private suspend fun proveedor(nombre: String): Long =
        repo.crearProveedor(UUID.randomUUID().toString(), CrearProveedorRequest(nombre = nombre)).id

    private suspend fun abierto(id: Long): ProveedorViewModel = koin.koin.get<ProveedorViewModel>().also { vm ->
        vm.seleccionar(id)
        // Returns only after the detail matches id and is no longer loading.
        vm.uiState.cuando { it.detalle?.id == id && !it.isDetalleLoading }
    }

    @Test
    fun `PRV-01 PRV-02 busca, filtra por estado y exporta`() = runBlocking<Unit> {
        // One of the two suppliers is deactivated with a reason; the first page still counts both,
        // and only the filter by estado = false isolates it.
        proveedor("Distribuidora Sol"); val baja = proveedor("Lácteos Luna")
        repo.eliminarProveedor(baja, "Cerró")
        val vm = koin.koin.get<ProveedorViewModel>()
        vm.cargarSiEsNecesario()
        assertEquals(2, vm.uiState.cuando { it.listaCargada && !it.isLoading }.page.totalElements)
        vm.updateBusqueda("sol"); vm.buscar()
        // The lowercase query must still match, so the test expects a search that ignores case.
        assertEquals(listOf("Distribuidora Sol"), vm.uiState.cuando { it.busquedaAplicada == "sol" && !it.isLoading }.page.content.map { it.nombre })
        vm.limpiarBusqueda()
        vm.abrirFiltroAvanzado(); vm.updateFiltroDraft(ProveedorFiltroDraft(estado = false)); vm.aplicarFiltroAvanzado()
        assertEquals(listOf(baja), vm.uiState.cuando { it.filtroEstado == false && !it.isLoading }.page.content.map { it.id })
        vm.exportar(ExportFormato.PDF)
        // A PDF file starts with %PDF, so the first four bytes confirm the exported format.
        assertEquals("%PDF", withTimeout(30_000) { vm.archivoExportado.first() }.contenido.copyOf(4).decodeToString())
    }

    @Test
    fun `PRV-03 crea y edita con regimen y calendario de visitas`() = runBlocking<Unit> {
        val vm = koin.koin.get<ProveedorViewModel>()
        vm.abrirCrear()
        vm.updateForm { copy(nombre = "Distribuidora Sol", visitaFrecuencia = "QUINCENAL", diasVisita = setOf(20)) }
        vm.guardar()
        // QUINCENAL needs two days of the month, so a single day sets diasVisitaError, read from
        // value right after guardar.
        assertEquals("Debes ingresar dos días del mes", vm.uiState.value.form.diasVisitaError)
        vm.updateForm { copy(diasVisita = setOf(5, 20), emiteFactura = true, regimenFiscal = RegimenFiscalProveedor.GENERAL) }
        vm.guardar()
        val d = vm.uiState.cuando { it.detalle?.nombre == "Distribuidora Sol" }.detalle!!
        // The stored days come back as a list in the order given, and the regime comes back as its
        // name string.
        assertEquals(listOf(5, 20) to "GENERAL", d.diasVisita to d.regimenFiscal)
        vm.abrirEditar(d.id)
        vm.uiState.cuando { !it.isLoadingEdicion && it.form.nombre == "Distribuidora Sol" }
        vm.updateForm { copy(telefono = "2222-3333") }
        vm.guardar()
        vm.uiState.cuando { it.panelMode == ProveedorPanelMode.DETALLE && it.detalle?.telefono == "2222-3333" }
    }

    @Test
    fun `PRV-04 sube la imagen del proveedor`() = runBlocking<Unit> {
        val id = proveedor("Distribuidora Sol")
        // An 8 × 8 RGB image encoded as PNG in memory gives real image bytes to upload.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val vm = abierto(id)
        vm.subirImagenProveedor(ImagenMarcaPendiente(png, null, 0, Encuadre()))
        val url = vm.uiState.cuando { it.detalle?.urlImagen != null }.detalle!!.urlImagen!!
        // The stored URL must point at the backend's file route under /api/archivos/.
        assertTrue(url.contains("/api/archivos/"))
    }

    @Test
    fun `PRV-05 PRV-07 lista sus compras, no se borra con compras y se desactiva con razon`() = runBlocking<Unit> {
        val id = proveedor("Distribuidora Sol")
        // A purchase with no lines is enough to tie the supplier to purchases.
        val compra = koin.koin.get<CompraRepository>().crearCompra("c1",
            CrearCompraRequest(tipoDocumento = "FACTURA", fechaDocumento = "2025-05-01", condicionPago = "CONTADO", proveedorId = id, lineas = emptyList())).id
        val vm = abierto(id)
        vm.abrirCompras()
        assertEquals(listOf(compra), vm.uiState.cuando { it.comprasCargadas && !it.isComprasLoading }.comprasPage.content.map { it.id })
        vm.abrirCompraDetalle(compra)
        // Opening a purchase switches the panel to COMPRA_DETALLE with that id selected, read at
        // once from value.
        assertEquals(ProveedorPanelMode.COMPRA_DETALLE to compra, vm.uiState.value.let { it.panelMode to it.selectedCompraId })
        vm.volverADetalle()
        vm.abrirEliminarFisico(); vm.confirmarEliminarFisico()
        // A physical delete is refused while purchases exist, with an error that names compras.
        assertTrue(vm.uiState.cuando { it.eliminarFisico?.errorMessage != null }.eliminarFisico!!.errorMessage!!.contains("compras"))
        sinEscrituras()
        vm.cerrarEliminarFisico()
        vm.abrirEliminar(); vm.updateRazonEliminar("Ya no surte"); vm.confirmarEliminar()
        vm.uiState.cuando { it.eliminar == null && it.selectedId == null }
        // Deactivating with a reason still succeeds, and the repository then reports estado false.
        assertEquals(false, repo.obtenerPorId(id).estado)
    }

    @Test
    fun `PRV-06 PRV-08 agrega, edita y borra contactos, y el mensaje de WhatsApp`() = runBlocking<Unit> {
        val vm = abierto(proveedor("Distribuidora Sol"))
        vm.abrirContactos()
        vm.abrirNuevoContacto()
        vm.updateContactoForm { it.copy(nombreCompleto = "Marta Gil", telefono = "5555-0000") }
        vm.guardarContacto()
        // Saving closes the contact dialog, and the detail must hold exactly one contact.
        val c = vm.uiState.cuando { it.contactoDialog == null && it.detalle?.contactos?.isNotEmpty() == true }.detalle!!.contactos.single()
        vm.abrirEditarContacto(c)
        vm.updateContactoForm { it.copy(cargo = "Ventas") }
        vm.guardarContacto()
        // Editing changes the cargo of that one contact instead of adding a second.
        vm.uiState.cuando { it.detalle?.contactos?.singleOrNull()?.cargo == "Ventas" }
        vm.pedirEliminarContacto(c.id); vm.confirmarEliminarContacto()
        vm.uiState.cuando { it.eliminarContacto == null && it.detalle?.contactos?.isEmpty() == true }
        // The message must start with the greeting, name the sender between asterisks and end with
        // a period.
        assertTrue(vm.mensajeWhatsApp().matches(Regex("Hola, Buen.*, le escribo de parte de \\*.+\\*\\.")))
    }
}
