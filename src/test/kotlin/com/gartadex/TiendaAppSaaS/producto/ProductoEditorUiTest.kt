/*
 * Drives the new-product editor on screen and checks that its department, category and unit
 * pickers each open their catalog dialog and write the choice into the view model's form. The
 * product view model and the unit view model are taken from the test Koin graph. A unit is seeded,
 * the editor is opened, and the screen is rendered from the collected state so it recomposes as
 * the form changes. Each pick waits for the asynchronous lists and form updates with a 30 second
 * limit, and the category is seeded only after the department id is known.
 */
package com.gartadex.TiendaAppSaaS.producto

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoEditorCallbacks
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoEditorScreen
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.ui.UnidadMedidaCallbacks
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.CrearCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.domain.CategoriaRepository
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.CrearUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Timeout

/** El editor de productos abre los diálogos de departamento, categoría y unidad del catálogo. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class ProductoEditorUiTest : ProductoPrueba() {
    /**
     * Waits up to 30 seconds until some node shows the text.
     */
    private fun ComposeUiTest.esperarTexto(t: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun `DEP-02 CATG-01 UNI-01 el editor crea y elige el departamento, elige categoria y unidad en sus dialogos`() {
        val vm = koin.koin.get<ProductoViewModel>()
        val unidades = koin.koin.get<com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaViewModel>()
        // The unit must exist before its dialog lists the options.
        runBlocking { koin.koin.get<UnidadMedidaRepository>().crear("u1", CrearUnidadMedidaRequest("Litro", "LT")) }
        // The editor must be open before composing, because the content draws nothing while
        // edicionProducto is null.
        vm.abrirNuevoProducto()
        runComposeUiTest {
            setContent {
                // Collecting the state makes the screen recompose after each form change.
                val state by vm.uiState.collectAsState()
                TiendaAppSaaSTheme {
                    state.edicionProducto?.let { e ->
                        ProductoEditorScreen(
                            e, ProductoEditorCallbacks(onCambio = vm::actualizarFormProducto, onDepartamento = vm::elegirDepartamentoEdicion,
                                unidades = UnidadMedidaCallbacks(gestion = unidades)),
                            state, true, koin.koin.get(), koin.koin.get(), koin.koin.get(),
                        )
                    }
                }
            }
            // Departamento: el diálogo del catálogo crea uno nuevo y se elige de su lista.
            onAllNodesWithText("Seleccionar...")[1].performScrollTo().performClick()
            onNode(hasContentDescription("Crear departamento")).performClick()
            esperarTexto("Nombre del departamento")
            // The dialog's first text field takes the new department's name.
            onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog())).onFirst().performTextInput("Bebidas")
            // The match is limited to the dialog, so the click hits that dialog's "Crear" button.
            onNode(hasText("Crear") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
            // The new department appears in the dialog's list only after it has been created.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("BEBIDAS", ignoreCase = true) and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
            onNode(hasText("BEBIDAS", ignoreCase = true) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
            // Picking from the list sets the form's departamentoId asynchronously.
            waitUntil(timeoutMillis = 30_000) { vm.uiState.value.edicionProducto?.form?.departamentoId != null }
            val depto = vm.uiState.value.edicionProducto!!.form!!.departamentoId!!
            // Categoría: el diálogo lista las del departamento elegido.
            runBlocking { koin.koin.get<CategoriaRepository>().crear("c1", CrearCategoriaProductoRequest(depto, "Gaseosas", null, null, null)) }
            // Once the department shows its name, the second "Seleccionar..." belongs to the
            // category picker.
            onAllNodesWithText("Seleccionar...")[1].performScrollTo().performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("GASEOSAS", ignoreCase = true) and hasClickAction() and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
            onNode(hasText("GASEOSAS", ignoreCase = true) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
            waitUntil(timeoutMillis = 30_000) { vm.uiState.value.edicionProducto?.form?.categoriaId != null }
            // Unidad: el diálogo de unidades de medida.
            onAllNodesWithText("Seleccionar...")[0].performScrollTo().performClick()
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("LITRO", ignoreCase = true) and hasClickAction() and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
            onNode(hasText("LITRO", ignoreCase = true) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
            // The unit id stays 0 until a unit is chosen.
            waitUntil(timeoutMillis = 30_000) { vm.uiState.value.edicionProducto?.form?.unidadId != 0L }
            // Choosing "Litro" also copies its abbreviation into the form.
            assertEquals("LT", vm.uiState.value.edicionProducto!!.form!!.unidadAbreviatura)
        }
    }
}
