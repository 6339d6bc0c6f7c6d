/*
 * End-to-end checks of combo creation, validation, deactivation and sync to the local catalog,
 * each starting from the fresh state built by ComboPrueba. Every test creates products through
 * producto, loads the viewmodel with cargarSiEsNecesario, builds combos with armar and waits with
 * cuando, because saves and list reloads finish asynchronously.
 */
package com.gartadex.TiendaAppSaaS.producto

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository.ComboSyncRepositoryImpl
import com.gartadex.TiendaAppSaaS.desktop.feature.producto.di.desktopProductoSyncModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.combo.di.comboModule
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CambioEstadoCombo
import com.gartadex.TiendaAppSaaS.feature.combo.ui.ComboPanelMode
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CombosUiState
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CombosViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.CrearProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.di.productoPresentacionesModule
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.di.unidadMedidaModule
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
import kotlin.test.assertNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Combos (CombosViewModel de comboModule, con el catálogo local sincronizado) contra el backend de prueba. */
@Timeout(120)
class CombosTest : ComboPrueba() {
    @Test
    fun `CMB-03 crea un combo con dos productos del catalogo y queda en el listado`() = runBlocking {
        producto("Hamburguesa"); producto("Refresco")
        val vm = koin.koin.get<CombosViewModel>()
        vm.cargarSiEsNecesario()
        vm.armar("Combo clásico", listOf("Hamburguesa", "Refresco"), 4500)
        // Saving moves through several states; requiring the DETALLE panel, a detail and a
        // non-empty page waits until both the detail and the reloaded list show the new combo.
        val s = vm.cuando { it.panelMode == ComboPanelMode.DETALLE && it.detalle != null && it.page.content.isNotEmpty() }
        assertEquals("Combo clásico", s.detalle?.nombre)
        // Component order must match the order in which armar selected them.
        assertEquals(listOf("Hamburguesa", "Refresco"), s.detalle?.componentes?.map { it.nombreProducto })
        // The 4500 cents passed to armar must come back as a price whose text is "45".
        assertEquals("45", s.detalle?.precioVenta.toString())
        assertEquals(listOf("Combo clásico"), s.itemsVisibles.map { it.nombre })
    }

    @Test
    fun `CMB-03 un producto sin existencia deja el combo en cero disponibles`() = runBlocking {
        producto("Hamburguesa")
        // Only Refresco gets stock 10; Hamburguesa is left without a set stock, which the
        // assertion below expects to read as 0.0.
        koin.koin.get<ProductoRepository>().establecerExistencia(producto("Refresco"), Decimal("10"), null, null)
        val vm = koin.koin.get<CombosViewModel>()
        vm.cargarSiEsNecesario()
        vm.abrirCrear()
        vm.abrirSelectorProducto()
        val s = vm.cuando { !it.selectorLoading && it.productosSelector.size >= 2 }
        s.productosSelector.forEach { vm.seleccionarProducto(it) }
        // Sorted because this test does not fix selector order. The form is read from
        // uiState.value right after selecting, with no wait. One component at 0.0 leaves zero
        // complete combos, so combosDisponibles must be 0.
        assertEquals(listOf(0.0, 10.0), vm.uiState.value.form.componentes.map { it.stock }.sorted())
        assertEquals(0, vm.uiState.value.form.combosDisponibles)
    }

    @Test
    fun `un combo con un solo producto no se guarda y una baja lo saca de los activos`() = runBlocking {
        producto("Hamburguesa"); producto("Refresco")
        val vm = koin.koin.get<CombosViewModel>()
        vm.cargarSiEsNecesario()
        // Sin nombre ni precio no se guarda; al llenarlos sus errores se van.
        vm.abrirCrear()
        // Saving an empty form must set both errors at once rather than stopping at the first.
        vm.guardar()
        assertEquals(true, vm.uiState.value.form.let { it.nombreError != null && it.precioError != null })
        vm.updateNombre("Solo uno")
        vm.updatePrecioVentaCents(3000)
        assertEquals(null to null, vm.uiState.value.form.let { it.nombreError to it.precioError })
        // armar calls abrirCrear and refills the name and price; with a single product the save is
        // rejected, and the component error is read right after without waiting.
        vm.armar("Solo uno", listOf("Hamburguesa"), 3000)
        assertEquals("El combo debe tener al menos 2 productos", vm.uiState.value.form.componentesError)
        // A second form with both products, which does save.
        vm.armar("Combo doble", listOf("Hamburguesa", "Refresco"), 5000)
        vm.cuando { it.detalle?.nombre == "Combo doble" }
        vm.abrirCambioEstado(CambioEstadoCombo.BAJA)
        vm.confirmarCambioEstado()
        // Deactivation closes the dialog, updates the detail and reloads the list; requiring all
        // four conditions avoids reading a half-updated state, and the empty page shows the
        // inactive combo is left out of the listing.
        val s = vm.cuando { it.cambioEstado == null && it.detalle?.estado == false && it.page.content.isEmpty() && !it.isLoading }
        assertNull(s.page.content.firstOrNull())
    }

    @Test
    fun `SYNC-02 el combo creado llega al catalogo local del punto de venta y su baja lo saca`() = runBlocking {
        producto("Hamburguesa"); producto("Refresco")
        val vm = koin.koin.get<CombosViewModel>()
        vm.cargarSiEsNecesario()
        vm.armar("Combo clásico", listOf("Hamburguesa", "Refresco"), 4500)
        // The !! cannot throw, since cuando only returns a state whose detalle is non-null.
        val id = vm.cuando { it.detalle != null }.detalle!!.id
        val local = koin.koin.get<ComboSyncRepositoryImpl>()
        // sincronizar pulls the server's combos into the local catalog; the local queries below
        // depend on it.
        local.sincronizar()
        // The unaccented query "clasico" must still find "Combo clásico".
        assertEquals(listOf("Combo clásico"), local.observarParaVenta("clasico").first().map { it.combo.nombre })
        assertEquals(2, local.obtenerComboConComponentes(id)?.componentes?.size)
        vm.abrirCambioEstado(CambioEstadoCombo.BAJA)
        vm.confirmarCambioEstado()
        vm.cuando { it.detalle?.estado == false }
        // A second sync after the deactivation removes the combo locally, so the unfiltered query
        // must return nothing.
        local.sincronizar()
        assertEquals(emptyList(), local.observarParaVenta().first())
    }
}
