/*
 * Renders product detail screens headlessly with Compose UI tests. The view models come from the
 * ProductoPrueba base, which works against the test backend. Product data is created and loaded
 * with runBlocking before anything is rendered. One test draws the detail content from a fixed
 * state snapshot and records which dialog the callbacks ask to open. The other drives the full
 * products screen and waits for view model state that changes asynchronously.
 */
package com.gartadex.TiendaAppSaaS.producto

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.feature.producto.ui.DialogoProducto
import com.gartadex.TiendaAppSaaS.feature.producto.ui.PermisosDetalleProducto
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoDetalleCallbacks
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoDetalleContent
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductosScreen
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.CrearUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Timeout

/** Ficha completa de un producto pintada sin ventana, con su view model contra el backend de prueba. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class ProductoDetalleUiTest : ProductoPrueba() {
    @Test
    fun `PRO-16 con inventario simple la existencia se edita solo desde su lapiz`() {
        // Creating the product and loading its detail are finished before rendering, so the first
        // frame already has the data.
        val vm = runBlocking { ficha(crear("Arroz")) }
        val abiertos = mutableListOf<DialogoProducto>()
        runComposeUiTest {
            setContent {
                TiendaAppSaaSTheme {
                    // Gets a one-time snapshot of the state, which is not collected, with simple
                    // inventory and only the edit-existence permission granted.
                    ProductoDetalleContent(vm.uiState.value, NivelInventario.SIMPLE, PermisosDetalleProducto(false, false, false, editarExistencia = true),
                        ProductoDetalleCallbacks(onAbrirDialogo = { abiertos += it }))
                }
            }
            waitForIdle()
            // Rendering alone must not open any dialog.
            assertEquals(emptyList(), abiertos)
            // The pencil can be below the visible area, so it is scrolled into view before the
            // click.
            onNodeWithContentDescription("Actualizar existencia").performScrollTo().performClick()
            assertEquals(listOf(DialogoProducto.EXISTENCIA), abiertos)
        }
    }

    @Test
    fun `PRO-10 Agregar subdivision elige la unidad del nuevo nivel`() {
        // The unit must exist before the presentation form loads its choices.
        runBlocking { koin.koin.get<UnidadMedidaRepository>().crear("u-bolsa", CrearUnidadMedidaRequest("Bolsa", "BOL")) }
        val vm = runBlocking { ficha(crear("Frijol")) }
        // The new-presentation form is opened on the view model before the screen is drawn.
        vm.abrirNuevaPresentacion()
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { ProductosScreen(vm, { true }, koin.koin.get(), koin.koin.get(), koin.koin.get(), koin.koin.get(), koin.koin.get()) } }
            onNodeWithText("Subdivisiones de contenido").performScrollTo().performClick()
            onNodeWithText("Agregar subdivisión").performScrollTo().performClick()
            // Matches only a clickable "Bolsa" node inside a dialog, in any letter case, which
            // keeps out matching text elsewhere on the screen.
            val bolsa = hasText("BOLSA", ignoreCase = true) and hasClickAction() and hasAnyAncestor(isDialog())
            // The dialog's unit list loads asynchronously, so the test waits until the option
            // appears.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(bolsa).fetchSemanticsNodes().isNotEmpty() }
            onNode(bolsa).performClick()
            waitUntil(timeoutMillis = 30_000) { vm.uiState.value.presentacionForm?.subdivisiones?.isNotEmpty() == true }
            // The stored name is upper-cased before comparing, so the check does not depend on
            // letter case.
            assertEquals("BOLSA", vm.uiState.value.presentacionForm!!.subdivisiones.single().nombre.uppercase())
            onNodeWithText("Agregar nivel").assertExists()
        }
    }
}
