/*
 * Drives the product screen in a Compose UI test to check that the label action of the selected
 * presentation hands that presentation's data to the print callback. The base class seeds a
 * product with a "Caja x12" sale presentation and opens its full sheet in a view model, and the
 * test selects that presentation before composing. The screen is rendered with a callback that
 * only records what it receives. Clicking the node described "Imprimir etiqueta" must then yield
 * the product name, presentation name, barcode and price.
 */
package com.gartadex.TiendaAppSaaS.producto

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaPresentacion
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductosScreen
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Timeout

/** La ficha del producto abre la impresión de etiquetas de la presentación elegida. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class ProductoEtiquetaUiTest : ProductoPrueba() {
    @Test
    fun `ETQ-01 el panel de la presentacion abre la etiqueta con sus datos`() {
        val (id, caja) = runBlocking { conCaja("Galletas") }
        val vm = runBlocking { ficha(id) }
        vm.seleccionarPresentacion(caja)
        var etiqueta: EtiquetaPresentacion? = null
        runComposeUiTest {
            setContent {
                TiendaAppSaaSTheme {
                    ProductosScreen(vm, { false }, koin.koin.get(), koin.koin.get(), koin.koin.get(), koin.koin.get(), koin.koin.get(),
                        imprimirEtiqueta = { datos, _ -> etiqueta = datos })
                }
            }
            // The button may appear only after the detail panel composes, so the test polls the
            // semantics tree instead of clicking at once.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasContentDescription("Imprimir etiqueta")).fetchSemanticsNodes().isNotEmpty() }
            onNode(hasContentDescription("Imprimir etiqueta")).performClick()
            waitUntil(timeoutMillis = 30_000) { etiqueta != null }
            // Spaces are stripped from the price, so the check passes whether or not the formatted
            // amount puts a space between "Q" and the digits.
            assertEquals(listOf("Galletas", "Caja x12", "7401000000012", "Q60.00"),
                etiqueta!!.let { listOf(it.nombreProducto, it.nombrePresentacion, it.codigoBarras, it.precio.replace(" ", "")) })
        }
    }
}
