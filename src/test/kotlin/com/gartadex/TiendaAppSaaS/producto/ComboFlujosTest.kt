/*
 * Exercises the combo view model end to end against the stub backend. It covers paging and search,
 * detail and history, assorted combos with levels, image upload, status changes, and validation
 * errors. Each test seeds two products through listo and builds combos with crear, which uses
 * armar and returns the saved combo's id once its detail shows. Actions are called on the view
 * model and the tests then wait on its state until the backend's answer appears, so assertions
 * read a settled state.
 */
package com.gartadex.TiendaAppSaaS.producto

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.combo.di.comboModule
import com.gartadex.TiendaAppSaaS.feature.combo.domain.ComboTipo
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CambioEstadoCombo
import com.gartadex.TiendaAppSaaS.feature.combo.ui.ComboFiltroTab
import com.gartadex.TiendaAppSaaS.feature.combo.ui.ComboPanelMode
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CombosUiState
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CombosViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.OrigenCambio
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.di.unidadMedidaModule
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Path
import javax.imageio.ImageIO
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Listado, detalle, niveles, imagen y estado de combos (CombosViewModel de comboModule) contra el backend de prueba. */
@Timeout(120)
class ComboFlujosTest : ComboPrueba() {
    /**
     * Used as both the level name and the level unit in CMB-04.
     */
    private val unidad = UnidadMedidaComboResponse(id = 1, nombre = "Unidad")

    /** Catálogo con dos productos y el ViewModel con su listado cargado. */
    private suspend fun listo(): CombosViewModel {
        // The products are seeded before the first load, so both the listing and the product
        // selector can see them.
        producto("Hamburguesa"); producto("Refresco")
        return koin.koin.get<CombosViewModel>().also { it.cargarSiEsNecesario() }
    }

    /**
     * Returns the new combo's id once the detail shows that name and loading has ended. The
     * default price is 4500 cents.
     */
    private suspend fun CombosViewModel.crear(nombre: String, precioCents: Long = 4500): Long {
        armar(nombre, listOf("Hamburguesa", "Refresco"), precioCents)
        return cuando { it.detalle?.nombre == nombre && !it.isLoading }.detalle!!.id
    }

    @Test
    fun `CMB-01 pagina los combos activos por nombre y busca en la pagina`() = runBlocking {
        val vm = listo()
        listOf("Combo Res", "Combo Pollo", "Combo Pescado").forEach { vm.crear(it) }
        vm.cambiarPageSize(2)
        // Three combos with page size 2: page 0 holds 2, ordered by name as Pescado then Pollo,
        // with totalElements 3 and totalPages 2.
        val p0 = vm.cuando { it.pageSize == 2 && !it.isLoading && it.page.content.size == 2 && it.cargado } // cargado: la pantalla deja el esqueleto
        assertEquals(listOf("Combo Pescado", "Combo Pollo"), p0.page.content.map { it.nombre })
        assertEquals(3L to 2, p0.page.totalElements to p0.page.totalPages)
        // A search with spaces and uppercase still finds Combo Pollo, filtering only the items of
        // the loaded page.
        vm.updateBusqueda(" POL ")
        assertEquals(listOf("Combo Pollo"), vm.uiState.value.itemsVisibles.map { it.nombre })
        vm.updateBusqueda("")
        // Page 1 holds the third name in order, Combo Res.
        vm.cargarPagina(1)
        assertEquals(listOf("Combo Res"), vm.cuando { it.page.number == 1 && !it.isLoading }.page.content.map { it.nombre })
    }

    @Test
    fun `CMB-02 el detalle muestra componentes y costo, y el historial el alta y el cambio de precio`() = runBlocking {
        val vm = listo()
        val id = vm.crear("Combo clásico")
        vm.abrirEditar()
        vm.cuando { !it.form.isLoadingEdicion && it.form.nombre == "Combo clásico" }
        // 5000 cents shows as 50 in the detail's price.
        vm.updatePrecioVentaCents(5000)
        vm.guardar()
        vm.cuando { it.detalle?.precioVenta?.toString() == "50" }
        vm.cerrarPanel()
        vm.seleccionar(id)
        val d = vm.cuando { it.detalle != null && !it.isDetalleLoading }.detalle!!
        assertEquals(listOf("Hamburguesa", "Refresco"), d.componentes.map { it.nombreProducto })
        vm.abrirHistorial()
        val h = vm.cuando { it.historialComboId == id && !it.isHistorialLoading }
        assertEquals(ComboPanelMode.HISTORIAL, h.panelMode)
        // The history must hold both the creation and the manual price edit.
        assertEquals(setOf(OrigenCambio.ALTA, OrigenCambio.EDICION_MANUAL), h.historial.map { it.origen }.toSet())
        vm.cerrarHistorial()
        // Closing the history returns to the detail panel.
        assertEquals(ComboPanelMode.DETALLE, vm.uiState.value.panelMode)
    }

    @Test
    fun `CMB-04 arma un combo surtido de dos niveles copiando los productos del primero`() = runBlocking {
        val vm = listo()
        vm.abrirCrear()
        vm.updateNombre("Caja surtida")
        vm.setTipo(ComboTipo.ABIERTO)
        vm.agregarNivel()
        val k1 = vm.uiState.value.form.niveles.single().localKey
        // First level: name and unit from the fixture, tope 2, price 3000 cents.
        vm.abrirSelectorNombreNivel(k1); vm.seleccionarNombreNivel(unidad)
        vm.abrirSelectorUnidadNivel(k1); vm.seleccionarUnidadNivel(unidad)
        vm.updateNivelTope(k1, "2"); vm.updateNivelPrecioCents(k1, 3000)
        // Opens the product selector for level 1. Both products are then picked from that same
        // loaded list, with pedirFiguraParaNivel called again before the second pick.
        vm.pedirFiguraParaNivel(k1)
        val s = vm.cuando { !it.selectorLoading && it.productosSelector.size >= 2 }
        vm.seleccionarProducto(s.productosSelector.first { it.producto.nombre == "Hamburguesa" })
        vm.pedirFiguraParaNivel(k1)
        vm.seleccionarProducto(s.productosSelector.first { it.producto.nombre == "Refresco" })
        vm.agregarNivel()
        val k2 = vm.uiState.value.form.niveles.last().localKey
        vm.abrirSelectorNombreNivel(k2); vm.seleccionarNombreNivel(unidad)
        vm.updateNivelTope(k2, "4"); vm.updateNivelPrecioCents(k2, 5500)
        // Level 2 gets no products of its own; it copies them from level 1.
        vm.abrirCopiarFiguras(k2); vm.copiarFigurasDesde(k1)
        vm.guardar()
        val d = vm.cuando { it.detalle?.nombre == "Caja surtida" }.detalle!!
        assertEquals("ABIERTO", d.tipo)
        // Topes 2 and 4, and each level lists both products.
        assertEquals(listOf(2.0, 4.0), d.niveles.map { it.topeCantidad })
        d.niveles.forEach { n -> assertEquals(listOf("Hamburguesa", "Refresco"), n.figuras.map { it.nombreProducto }) }
        // precioDesde matches level 1's 3000 cents, the lower of the two level prices, 3000 and
        // 5500.
        assertEquals("30", d.precioDesde.toString())
    }

    @Test
    fun `CMB-05 la imagen encuadrada se sube al guardar el combo`() = runBlocking {
        val vm = listo()
        vm.crear("Combo clásico")
        vm.abrirEditar()
        vm.cuando { !it.form.isLoadingEdicion && it.form.nombre == "Combo clásico" }
        // A 16×16 RGB PNG built in memory.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        vm.proponerImagen(png)
        // Accepting the crop must clear the pending image before saving.
        vm.aceptarEncuadre(null, 0, Encuadre())
        assertNull(vm.uiState.value.form.imagenPorEncuadrar)
        vm.guardar()
        vm.cuando { it.panelMode == ComboPanelMode.DETALLE && !it.isDetalleLoading }
        // The detail is refreshed so that urlImagenFull reflects the upload.
        vm.refreshDetalle()
        val url = vm.cuando { it.detalle?.urlImagenFull != null }.detalle!!.urlImagenFull!!
        assertTrue(url.contains("/api/archivos/"))
    }

    @Test
    fun `CMB-06 la baja lleva el combo a inactivos y reactivarlo lo devuelve`() = runBlocking {
        val vm = listo()
        vm.crear("Combo clásico")
        vm.abrirCambioEstado(CambioEstadoCombo.REACTIVAR)
        assertNull(vm.uiState.value.cambioEstado) // un combo activo no se reactiva
        vm.abrirCambioEstado(CambioEstadoCombo.BAJA)
        // Confirming the baja sets estado to false.
        vm.confirmarCambioEstado()
        vm.cuando { it.cambioEstado == null && it.detalle?.estado == false && !it.isLoading }
        vm.cambiarTab(ComboFiltroTab.INACTIVOS)
        // The inactive tab lists the deactivated combo.
        assertEquals(listOf("Combo clásico"), vm.cuando { !it.isLoading && it.page.content.isNotEmpty() }.page.content.map { it.nombre })
        vm.abrirCambioEstado(CambioEstadoCombo.REACTIVAR)
        vm.confirmarCambioEstado()
        // After reactivation, the inactivos page being shown is empty.
        vm.cuando { it.detalle?.estado == true && !it.isLoading && it.page.content.isEmpty() }
        vm.cambiarTab(ComboFiltroTab.ACTIVOS)
        assertEquals(listOf("Combo clásico"), vm.cuando { !it.isLoading && it.page.content.isNotEmpty() }.page.content.map { it.nombre })
    }

    @Test
    fun `un nombre repetido lo rechaza el backend y un surtido sin niveles completos no se envia`() = runBlocking {
        val vm = listo()
        vm.crear("Combo clásico")
        // Same name with a lowercase c. The backend refuses it and the panel stays in the editor.
        vm.armar("combo clásico", listOf("Hamburguesa", "Refresco"), 3000)
        val s = vm.cuando { it.form.formError != null && !it.form.isSubmitting }
        assertEquals("Nombre en uso" to ComboPanelMode.EDITOR, s.form.formError to s.panelMode)
        vm.abrirCrear()
        vm.updateNombre("Caja surtida")
        vm.setTipo(ComboTipo.ABIERTO)
        // Saving an ABIERTO combo with no levels fails in the form.
        vm.guardar()
        assertEquals("Agrega al menos un nivel", vm.uiState.value.form.nivelesError)
        vm.agregarNivel()
        // A level without products gives both a general error and a per-level error, and nothing
        // is submitted.
        vm.guardar()
        val f = vm.uiState.value.form
        assertEquals("Revisa los datos de los niveles" to "Agrega al menos 1 producto", f.nivelesError to f.niveles.single().figurasError)
        assertEquals(false, f.isSubmitting)
    }
}
