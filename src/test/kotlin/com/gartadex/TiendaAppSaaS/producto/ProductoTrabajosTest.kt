/*
 * Drives the product catalogue end to end against the in-process test backend. Each test takes
 * ProductoViewModel, PropiedadProductoViewModel, ProductosAsociadosEstado or
 * ProductoSyncRepositoryImpl from the shared Koin container. Data is seeded through repositories
 * such as productos, presentaciones and CompraRepository, or written straight into company 1's
 * backend collections. It is then read back through view-model state, exported bytes or the local
 * catalogue. Most view-model steps are followed by cuando, which waits for a state matching the
 * condition and returns it, so asserts never read a state the asynchronous load has not reached.
 * The ticket test calls ticketVista directly and makes no backend call.
 */
package com.gartadex.TiendaAppSaaS.producto

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.navigation.PendingDeepLink
import com.gartadex.TiendaAppSaaS.desktop.navigation.abrirProductoDesdeLink
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.repository.ProductoSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.producto.domain.CatalogoProducto
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoDetallePanel
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductosAsociadosEstado
import com.gartadex.TiendaAppSaaS.feature.producto.ui.FormatoTicket
import com.gartadex.TiendaAppSaaS.feature.producto.ui.PapelTicket
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ticketVista
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.di.unidadMedidaModule
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import kotlin.test.assertNull
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.CrearCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.LineaCompraRequest
import com.gartadex.TiendaAppSaaS.feature.compra.domain.CompraRepository
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import kotlinx.serialization.json.JsonObject
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ValorPropiedadItemRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.PropiedadProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.domain.PropiedadProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.PropiedadProductoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoUiState
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearCodigoBarrasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionVentaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Trabajos del catálogo de productos por el ProductoViewModel de productoModule contra el backend de prueba. */
@Timeout(120)
class ProductoTrabajosTest : ProductoPrueba() {

    @Test
    fun `PRO-02 un codigo escaneado muestra solo su producto, y uno desconocido vuelve a buscar el texto`() = runBlocking {
        // The product from conCaja is the one expected to own barcode 7401000000012; the plain
        // crear product gives the search a second row it must filter out.
        conCaja("Galletas"); crear("Agua pura")
        val vm = koin.koin.get<ProductoViewModel>()
        vm.cargarSiEsNecesario()
        // Waits for both products before searching, so the barcode result replaces a loaded list
        // rather than racing the first page load.
        vm.cuando { it.page.totalElements == 2L }
        // The surrounding spaces are expected to be trimmed, since the match must still find
        // Galletas.
        vm.buscarCodigoEscaneado(" 7401000000012 ")
        assertEquals(listOf("Galletas"), vm.cuando { it.esBusquedaBarcode && !it.isLoading }.page.content.map { it.nombre })
        vm.buscarCodigoEscaneado("7409999999999")
        // An unknown code leaves barcode mode and searches the digits as text. No product name
        // contains them, so the wait on listaConsulta and the zero total show that the text search
        // ran and came back empty.
        val s = vm.cuando { !it.esBusquedaBarcode && !it.isLoading && it.listaConsulta != null }
        assertEquals(0L, s.page.totalElements)
    }

    @Test
    fun `PRO-03 PRO-04 exporta el listado a Excel y PDF y oculta los costos`() = runBlocking {
        crear("Galletas"); crear("Agua pura")
        val vm = koin.koin.get<ProductoViewModel>()
        vm.cargarSiEsNecesario()
        vm.cuando { it.page.totalElements == 2L }
        // An .xlsx file is a ZIP container, so its bytes start with PK; first() takes the next
        // file archivoExportado emits.
        vm.exportar(ExportFormato.EXCEL)
        val xlsx = withTimeout(30_000) { vm.archivoExportado.first() }
        assertTrue(xlsx.nombre.endsWith(".xlsx")); assertEquals("PK", String(xlsx.contenido, 0, 2))
        // Reports the Excel file as saved before the PDF export is requested, so the next emission
        // read is the PDF.
        vm.archivoGuardado(xlsx.nombre)
        vm.exportar(ExportFormato.PDF)
        assertEquals("%PDF", String(withTimeout(30_000) { vm.archivoExportado.first() }.contenido, 0, 4))
        // Costs start visible, and one toggle hides them.
        assertTrue(vm.uiState.value.costosVisibles)
        vm.toggleCostosVisibles()
        assertEquals(false, vm.uiState.value.costosVisibles)
    }

    @Test
    fun `PRO-05 PRO-24 abre el resumen, la ficha completa desde un enlace y elige la vista de presentaciones`() = runBlocking {
        val (id, _) = conCaja("Galletas")
        val vm = koin.koin.get<ProductoViewModel>()
        vm.seleccionar(id)
        // seleccionar loads the summary detail, and the conCaja product is expected to carry two
        // presentations.
        assertEquals(2, vm.cuando { it.detalle?.producto?.id == id }.detalle!!.presentaciones.size)
        vm.abrirDetalleCompleto()
        // Opening the full sheet starts on the RENDIMIENTO panel.
        assertEquals(ProductoDetallePanel.RENDIMIENTO, vm.cuando { it.detalleCompletoId == id }.panelDetalle)
        vm.setVistaPresentaciones("INVENTARIO", "NOMBRE")
        assertEquals("INVENTARIO", vm.uiState.value.vistaPresentaciones)
        val otro = crear("Agua pura")
        // ficha opens the sheet of a given id, and the newly created product must show by name.
        assertEquals("Agua pura", ficha(otro).uiState.value.detalleActual?.producto?.nombre)
    }

    @Test
    fun `PRO-24 con la ficha de un producto abierta, una notificacion de otro abre la ficha de ese con su historial de costos`() = runBlocking {
        val galletas = crear("Galletas"); val agua = crear("Agua pura")
        val vm = ficha(galletas)
        // PendingDeepLink.de turns a PRODUCTO notification into a link, and !! fails the test if
        // it gives null. The link targets agua while the open sheet shows galletas.
        abrirProductoDesdeLink(vm, agua, PendingDeepLink.de(NotificacionResponse(referenciaTipo = "PRODUCTO", referenciaId = agua))!!)
        // Waits until both the open sheet and the cost-history id move to agua, so the history is
        // not left on galletas.
        assertEquals("Agua pura", vm.cuando { it.detalleCompletoId == agua && it.historialProductoId == agua }.detalleActual?.producto?.nombre)
    }

    @Test
    fun `PRO-08 crea una unidad de medida mientras edita y la elige de la lista`() = runBlocking {
        val vm = koin.koin.get<ProductoViewModel>()
        // A blank name is rejected with the validation message, while empty strings in the last
        // two arguments are accepted by the next call.
        vm.crearUnidad(" ", "dz", "", "")
        assertEquals("El nombre y la abreviatura son obligatorios.", vm.uiState.value.unidadError)
        vm.crearUnidad(" Docena ", "dz", "", "Doce unidades")
        // The padded name must come back trimmed as Docena, both as unidadCreada and in the
        // reloaded unit list, with the loading flag cleared.
        val s = vm.cuando { it.unidadCreada == "Docena" && !it.unidadesCargando && it.unidades.any { u -> u.nombre == "Docena" } }
        assertNull(s.unidadError)
    }

    @Test
    fun `PRO-20 da de baja un producto y elimina otro, con existencias no se elimina`() = runBlocking {
        val baja = crear("Galletas"); val conStock = crear("Arroz"); val borrar = crear("Agua pura")
        // Three units in stock are what must block the physical deletion of Arroz.
        productos.establecerExistencia(conStock, Decimal("3"), null, "Conteo")
        val vm = ficha(baja)
        // fisico = false deactivates the product: the sheet closes, and the product stays readable
        // with estado false.
        vm.eliminarProducto(fisico = false)
        vm.cuando { it.detalleCompletoId == null && !it.guardandoDialogo }
        assertEquals(false, productos.obtenerPorId(baja).producto.estado)
        vm.abrirDirecto(conStock); vm.cuando { it.detalleActual?.producto?.id == conStock }
        vm.eliminarProducto(fisico = true)
        // The refusal surfaces as dialogoError with this exact text, and the product is left in
        // place.
        assertEquals("No se puede eliminar: el producto tiene existencias", vm.cuando { it.dialogoError != null }.dialogoError)
        vm.abrirDirecto(borrar); vm.cuando { it.detalleActual?.producto?.id == borrar }
        vm.eliminarProducto(fisico = true)
        vm.cuando { it.detalleCompletoId == null && !it.guardandoDialogo }
        // After physical deletion the product can no longer be read at all.
        assertFailsWith<Exception> { productos.obtenerPorId(borrar) }
        // runBlocking returns its last value; ending with Unit keeps the test's return type Unit,
        // because JUnit does not run test methods that return a value.
        Unit
    }

    @Test
    fun `PROP-04 los valores de propiedad guardados se ven en la ficha y no dejan eliminar la propiedad`() = runBlocking<Unit> {
        // Creates a LISTA property with the single option Rojo; single() fails unless exactly one
        // option comes back.
        val color = koin.koin.get<PropiedadProductoRepository>().crear(
            PropiedadProductoRequest("Color", "LISTA", esFiltrable = true, generaVariante = false, opciones = listOf("Rojo"))).opciones!!.single()
        // The product stores the pair of property id and option id as its value for that property.
        val id = productos.crearProducto("k-Camisa", CrearProductoRequest(unidadMedidaId = 1, departamentoId = 1, categoriaId = 1, nombre = "Camisa",
            nombreFacturacion = "Camisa", controlaStock = true, requiereVencimiento = false,
            propiedades = listOf(ValorPropiedadItemRequest(color.propiedadId, color.id))), generarAutomaticamente = true).id
        // Waits until the sheet's properties belong to this product before mapping them to name
        // and value pairs.
        assertEquals(listOf("Color" to "Rojo"), ficha(id).cuando { it.propiedadesProductoId == id }.propiedades.map { it.propiedadNombre to it.valor })
        val vm = koin.koin.get<PropiedadProductoViewModel>()
        vm.cargar()
        vm.uiState.first { it.items.isNotEmpty() }
        // While Camisa holds a value, asking for physical deletion fills enUso with the products
        // using the property, instead of asking for confirmation.
        vm.pedirEliminarFisico(color.propiedadId)
        assertEquals(listOf("Camisa"), vm.uiState.first { it.enUso != null }.enUso!!.productos.map { it.nombre })
        // Sin valores ya no la usa ningún producto: se ofrece eliminarla.
        productos.reemplazarValoresPropiedad(id, emptyList())
        vm.pedirEliminarFisico(color.propiedadId)
        vm.uiState.first { it.confirmarEliminarFisico != null }
    }

    @Test
    fun `PRO-21 lista los productos que comparten una categoria`() = runBlocking {
        crear("Galletas"); crear("Agua pura")
        // Loads inside the runBlocking scope passed as this; CATEGORIA selects listing by
        // category, and category 1 named General is opened.
        val asociados = ProductosAsociadosEstado(productos, this, CatalogoProducto.CATEGORIA)
        asociados.abrir(1, "General")
        val s = withTimeout(30_000) { asociados.uiState.first { !it.cargando } }
        // Items are expected sorted by name, so Agua pura precedes Galletas even though it was
        // created after it.
        assertEquals(listOf("Agua pura", "Galletas"), s.items.map { it.nombre })
        assertEquals(2L, s.total)
    }

    @Test
    fun `PRO-22 la vista del ticket sigue la configuracion de la empresa y corta el nombre en compacto`() {
        // The company config asks for MM_80 with unit price, so it overrides the MM58 paper passed
        // in and marks the view as deEmpresa.
        val empresa = ticketVista(ConfiguracionTicketResponse(anchoPapel = "MM_80", mostrarPrecioUnitario = true), PapelTicket.MM58, FormatoTicket.DETALLADO)
        assertEquals(PapelTicket.MM80, empresa.papel); assertTrue(empresa.deEmpresa)
        // 48 columnas menos cantidad, unidad, P.U., subtotal y 4 espacios dejan 16 para el nombre.
        assertEquals(16, empresa.limiteNombre)
        // Without a config, the paper and format passed in apply: compact drops the unit price and
        // caps the name at 13 columns, while detailed on the same paper sets no cap (null).
        val libre = ticketVista(null, PapelTicket.MM58, FormatoTicket.COMPACTO)
        assertEquals(false, libre.conPU); assertEquals(13, libre.limiteNombre)
        assertNull(ticketVista(null, PapelTicket.MM58, FormatoTicket.DETALLADO).limiteNombre)
    }

    @Test
    fun `SYNC-01 el catalogo local guarda productos, presentaciones, codigos y costos y quita los borrados`() = runBlocking {
        val (id, caja) = conCaja("Galletas"); val agua = crear("Agua pura")
        // Adds a secondary barcode to the Caja presentation, so the local lookup must resolve it
        // to both the product and that presentation.
        presentaciones.agregarCodigoBarraSecundario("cb-1", id, caja, CrearCodigoBarrasRequest("7401000000029", "Sabor fresa"))
        productos.actualizarCostoReferencia(id, Decimal("4.25"))
        val local = koin.koin.get<ProductoSyncRepositoryImpl>()
        // The first sync fills the empty local catalogue with both products.
        local.sincronizar(false, false, null)
        assertEquals(2, local.contarLocal())
        val (p, pres) = local.buscarPorCodigoBarras("7401000000029")!!
        assertEquals("Galletas", p.nombre); assertEquals("Caja x12", pres.nombrePresentacion)
        // The reference cost set as Decimal 4.25 is read back locally as a Double.
        assertEquals(4.25, local.observarCostosReferenciaPorIds(listOf(id)).first()[id])
        assertEquals(2, local.obtenerProductoConPresentaciones(id)?.presentaciones?.size)
        // Un producto borrado en el servidor sale del catálogo local en la siguiente sync.
        productos.eliminarFisico(agua)
        local.sincronizar(false, false, null)
        assertEquals(1, local.contarLocal())
    }

    @Test
    fun `PRO-01 SYNC-01 la existencia, el costo y el historial de costos de una compra aplicada llegan al listado y al catalogo local`() = runBlocking {
        val (id, caja) = conCaja("Cafe molido")
        val e = b.empresa(1)
        // Company 1 gets a main warehouse and a supplier written straight into the backend store,
        // and the supplier id feeds the purchase.
        e.coleccion("bodegas").crear(JsonObject(emptyMap()).con("nombre" to "Sala", "esPrincipal" to true))
        val proveedor = e.coleccion("proveedores").crear(JsonObject(emptyMap()).con("razonSocial" to "Distribuidora Sol")).long("id")!!
        val local = koin.koin.get<ProductoSyncRepositoryImpl>()
        // Syncs before the purchase, so the later sync runs over an already filled catalogue.
        local.sincronizar(false, false, null)
        val compras = koin.koin.get<CompraRepository>()
        // One line of 2 cases at 60 each, with zero discount and zero tax, for a total of 120.
        val compra = compras.crearCompra("c-1", CrearCompraRequest(tipoDocumento = "FACTURA", fechaDocumento = "2025-05-01", condicionPago = "CONTADO",
            proveedorId = proveedor, lineas = listOf(LineaCompraRequest(presentacionId = caja, cantidad = Decimal("2"), costoUnitario = Decimal("60"),
                tipoLinea = "NORMAL", descuentoComercial = Decimal("0"), descuentoTipo = "MONTO", descuentoPorUnidad = false, impuesto = Decimal("0"),
                prorrateoGrupal = "NINGUNO"))))
        // Applying the purchase is the step whose effects on stock and cost are asserted; creating
        // it alone is not checked.
        compras.aplicarCompra("a-1", compra.id)
        // 2 cajas de 12 a 60 cada una: 24 unidades a 5 la unidad, en el listado y, tras la sync diferencial, en el catálogo local.
        val vm = koin.koin.get<ProductoViewModel>()
        vm.cargarSiEsNecesario()
        val fila = vm.cuando { it.page.content.any { f -> f.id == id } }.page.content.single { it.id == id }
        // Compared as text, so stock and cost must print exactly 24 and 5: 120 paid for 24 units
        // gives 5 per unit.
        assertEquals("24" to "5", fila.stock.toString() to fila.precioCosto.toString())
        // The applied purchase must leave a cost-history entry naming the supplier.
        assertEquals(listOf("Distribuidora Sol"), productos.historialCostos(id, 5).map { it.nombreProveedor })
        local.sincronizar(false, false, null)
        // The local catalogue exposes stock and cost as Doubles.
        assertEquals(24.0, local.obtenerProductoConPresentaciones(id)?.producto?.stockActual)
        assertEquals(5.0, local.observarCostosReferenciaPorIds(listOf(id)).first()[id])
    }
}
