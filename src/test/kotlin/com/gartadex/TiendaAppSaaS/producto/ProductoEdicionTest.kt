/*
 * Exercises ProductoViewModel editing flows against the test backend: product name, price tool and
 * reventa levels, presentation activation and deletion, internal notes, and photos. Products come
 * from the ProductoPrueba helpers. Each action that reports success is run through aviso, which
 * waits both for the exact message on the UI bus and for all writes in progress to finish, so the
 * next step sees settled data. Results are checked both on the view model state and by reading
 * back through the products repository.
 */
package com.gartadex.TiendaAppSaaS.producto

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoDetallePanel
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.di.unidadMedidaModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoFiltroConsulta
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoUiState
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoViewModel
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
import kotlin.test.assertTrue
import kotlin.test.assertNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import com.gartadex.TiendaAppSaaS.feature.producto.ui.DestinoFoto
import com.gartadex.TiendaAppSaaS.feature.producto.ui.DialogoProducto
import com.gartadex.TiendaAppSaaS.feature.producto.ui.GestorPrecioConfig
import com.gartadex.TiendaAppSaaS.feature.producto.ui.calcularGestorPrecio
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.math.roundToLong
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Edición de productos, presentaciones y fotos por el ProductoViewModel contra el backend de prueba. */
@Timeout(120)
class ProductoEdicionTest : ProductoPrueba() {
    /** Corre [accion] y espera el aviso [texto] que el ViewModel manda al bus de mensajes (y limpia enseguida del estado). */
    private suspend fun aviso(texto: String, accion: () -> Unit) = coroutineScope {
        // The undispatched start runs the collector until it first suspends, so it is already
        // subscribed to the bus before accion emits. With the default start it would subscribe
        // only after accion had run and could miss the message.
        val llega = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(30_000) { koin.koin.get<UiMessageBus>().messages.first { it.text == texto } } }
        // El aviso sale antes de que la escritura suelte su guarda: se espera a que termine antes de la acción siguiente.
        accion(); llega.await(); withTimeout(30_000) { EscriturasEnCurso.cuenta.first { it == 0 } }; Unit
    }

    @Test
    fun `PRO-07 edita el nombre de un producto, sin nombre no se envia`() = runBlocking {
        val vm = ficha(crear("Galletas"))
        vm.abrirEditarProducto()
        // Editing needs the form to finish loading first.
        vm.cuando { it.edicionProducto?.form != null && it.edicionProducto?.cargando == false }
        vm.actualizarFormProducto { it.copy(nombre = " ") }
        vm.guardarProducto()
        // A blank name fails validation on the form and is not saved.
        assertTrue(vm.uiState.value.edicionProducto?.form?.errores?.nombre != null)
        vm.actualizarFormProducto { it.copy(nombre = "Galletas de vainilla", nombreFacturacion = "Galletas de vainilla") }
        // El aviso sale, el editor se cierra y la ficha abierta se recarga con el nombre nuevo.
        aviso("Producto actualizado correctamente.") { vm.guardarProducto() }
        // A successful save closes the editor and sets edicionProducto to null.
        assertNull(vm.uiState.value.edicionProducto)
        vm.cuando { it.detalleActual?.producto?.nombre == "Galletas de vainilla" }
        Unit
    }

    @Test
    fun `PRO-09 PRO-13 el gestor calcula el precio desde el costo y se guarda en la presentacion, reventa abre su panel`() = runBlocking {
        // The pair from conCaja is split into the product id and the caja presentation id.
        val (id, caja) = conCaja("Galletas")
        val vm = ficha(id)
        vm.seleccionarPresentacion(caja)
        vm.abrirPrecioReventa()
        // Opening reventa pricing switches the detail panel, and volverPanel goes back to the
        // presentation panel.
        assertEquals(ProductoDetallePanel.PRECIO_REVENTA, vm.uiState.value.panelDetalle)
        vm.volverPanel()
        assertEquals(ProductoDetallePanel.PRESENTACION, vm.uiState.value.panelDetalle)
        vm.abrirEditarPresentacion()
        vm.abrirGestor()
        assertTrue(vm.uiState.value.gestorAbierto)
        // Costo 100, margen 30 % en régimen general: neto 142.86 y 160.00 con IVA.
        val r = calcularGestorPrecio(100.0, GestorPrecioConfig(gananciaPct = 30.0))
        assertEquals(160.0, r.precioFinal, 0.001)
        // The price goes in as whole cents: 160.0 × 100 = 16000, and roundToLong keeps a
        // floating-point error from dropping a cent.
        vm.usarPrecioGestor((r.precioFinal * 100).roundToLong())
        // Using the tool's price closes it.
        assertEquals(false, vm.uiState.value.gestorAbierto)
        // Niveles de reventa: la caja se parte en 2 paquetes de 6 unidades.
        vm.actualizarPresentacionForm { it.copy(subdivisiones = listOf(SubdivisionItem(1, "Paquete x6", 2), SubdivisionItem(2, "Unidad", 6))) }
        aviso("Presentación actualizada correctamente.") { vm.guardarPresentacion() }
        // The presentation is read back from the repository, so this checks what was stored, not
        // the form.
        val guardada = productos.obtenerPorId(id).presentaciones.single { it.id == caja }
        // The stored price of 16000 cents reads back as "160".
        assertEquals("160", guardada.precioVenta.toString())
        assertTrue(guardada.subdivisionesInformativas!!.contains("Paquete x6"))
    }

    @Test
    fun `PRO-11 desactiva, reactiva y elimina una presentacion, la principal no se desactiva`() = runBlocking {
        val (id, caja) = conCaja("Galletas")
        val vm = ficha(id)
        // With no expected message, the action must fail: the helper waits for the dialog to stop
        // saving and show an error. Otherwise it waits for the success message.
        suspend fun accion(dialogo: DialogoProducto, pid: Long, aviso: String?) {
            vm.abrirAccionPresentacion(dialogo, pid)
            if (aviso == null) { vm.confirmarAccionPresentacion(); vm.cuando { !it.guardandoDialogo && it.dialogoError != null } }
            else aviso(aviso) { vm.confirmarAccionPresentacion() }
        }
        accion(DialogoProducto.DESACTIVAR_PRESENTACION, caja, "Presentación desactivada correctamente.")
        assertEquals(false, productos.obtenerPorId(id).presentaciones.single { it.id == caja }.activo)
        accion(DialogoProducto.REACTIVAR_PRESENTACION, caja, "Presentación reactivada correctamente.")
        assertEquals(true, productos.obtenerPorId(id).presentaciones.single { it.id == caja }.activo)
        accion(DialogoProducto.ELIMINAR_PRESENTACION, caja, "Presentación eliminada correctamente.")
        // Once the caja is deleted, only the main presentation remains, so single picks it.
        val principal = productos.obtenerPorId(id).presentaciones.single()
        accion(DialogoProducto.DESACTIVAR_PRESENTACION, principal.id, null)
        assertEquals("La presentación principal no se puede desactivar", vm.uiState.value.dialogoError)
    }

    @Test
    fun `PRO-17 guarda y quita la nota interna`() = runBlocking {
        val id = crear("Galletas")
        val vm = ficha(id)
        // The note is stored trimmed of leading and trailing spaces.
        aviso("Nota interna actualizada.") { vm.guardarNotaInterna("  Pedir al proveedor los lunes ") }
        // La ficha abierta se recarga y muestra la nota guardada.
        vm.cuando { it.detalleActual?.producto?.notaInterna == "Pedir al proveedor los lunes" }
        // A note that is only spaces removes it instead of saving it.
        aviso("Nota interna eliminada.") { vm.guardarNotaInterna("   ") }
        vm.cuando { it.detalleActual?.producto?.notaInterna.isNullOrEmpty() }
        // The note is also gone from the repository, not only from the screen.
        assertTrue(productos.obtenerPorId(id).producto.notaInterna.isNullOrEmpty())
    }

    @Test
    fun `PRO-19 agrega una foto a la galeria, le pone descripcion, la elimina y sube la principal`() = runBlocking {
        val vm = ficha(crear("Galletas"))
        vm.abrirFotos()
        assertEquals(ProductoDetallePanel.FOTOS, vm.uiState.value.panelDetalle)
        // Bytes that are not an image give this message and leave no pending photo.
        aviso("El archivo no es una imagen que se pueda leer (JPG, PNG o WebP).") { vm.prepararFoto("no es imagen".toByteArray(), DestinoFoto.NuevaGaleria(null)) }
        assertNull(vm.uiState.value.fotoPendiente)
        // A blank 40×30 RGB picture is encoded as PNG in memory as valid upload data.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        vm.prepararFoto(png, DestinoFoto.NuevaGaleria(null))
        vm.subirFoto(null, 0, Encuadre())
        val foto = vm.cuando { it.fotos.size == 1 && !it.subiendoFoto }.fotos.single()
        // The description is trimmed, and the order is set to 2.
        vm.actualizarFotoGaleria(foto.id, "  Frente ", 2)
        vm.cuando { it.fotos.singleOrNull()?.descripcion == "Frente" && it.fotos.single().orden == 2 }
        aviso("Foto eliminada de la galería.") { vm.eliminarFotoGaleria(foto.id) }
        vm.cuando { it.fotos.isEmpty() }
        // La foto principal (full y thumb) reemplaza la imagen del producto.
        vm.prepararFoto(png, DestinoFoto.Principal)
        vm.subirFoto(null, 0, Encuadre())
        // Uploading the main photo fills the detail's full-size image URL.
        vm.cuando { it.detalleActual?.urlImagenFull != null && !it.subiendoFoto }
        // La lista de productos trae la miniatura de la foto principal.
        assertTrue(productos.listarPaginado(ProductoFiltroConsulta(), 0, 10).content.single().urlImagen != null)
    }

}
