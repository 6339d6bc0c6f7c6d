/*
 * Renders the form for a new combo and checks that picking a unit in the units dialog writes it
 * into the form state. A Paquete unit is created through the repository first. The test then opens
 * the picker from its icon, clicks the unit's row inside the dialog, and waits for the selector to
 * close before checking the label.
 */
package com.gartadex.TiendaAppSaaS.producto

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.combo.ui.ComboFormPanel
import com.gartadex.TiendaAppSaaS.feature.combo.ui.CombosViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.CrearUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.domain.UnidadMedidaRepository
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Timeout

/** El formulario de un combo nuevo elige su unidad en el diálogo de unidades de medida. */
@Timeout(120)
@OptIn(ExperimentalTestApi::class)
class ComboEditorUiTest : ComboPrueba() {
    @Test
    fun `CMB-03 un combo nuevo abre el dialogo de unidades y toma la elegida`() {
        // Creates the Paquete unit so the dialog has a row to choose.
        runBlocking { koin.koin.get<UnidadMedidaRepository>().crear("u1", CrearUnidadMedidaRequest("Paquete", "PAQ")) }
        val vm = koin.koin.get<CombosViewModel>()
        vm.abrirCrear()
        runComposeUiTest {
            setContent {
                val state by vm.uiState.collectAsState()
                TiendaAppSaaSTheme { ComboFormPanel(state, vm, koin.koin.get()) }
            }
            onNode(hasContentDescription("Elegir unidad")).performClick()
            // Matches only clickable rows inside a dialog, so the same text elsewhere on screen is
            // never picked. Case is ignored, just as the label is compared uppercased.
            val fila = hasText("PAQUETE", ignoreCase = true) and hasClickAction() and hasAnyAncestor(isDialog())
            waitUntil(timeoutMillis = 30_000) { onAllNodes(fila).fetchSemanticsNodes().isNotEmpty() }
            onNode(fila).performClick()
            // The selector closing marks that the chosen unit was applied.
            waitUntil(timeoutMillis = 30_000) { !vm.uiState.value.form.mostrarSelectorUnidad }
            assertEquals("PAQUETE", vm.uiState.value.form.unidadMedidaLabel.uppercase())
        }
    }
}
