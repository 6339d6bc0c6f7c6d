/*
 * Renders the home alert curtain and its detail overlay together in a windowless Compose test,
 * with a remembered `detalle` state linking them. The first test clicks an alert, then each detail
 * action, and records in a list which callbacks fire and in what order. The second test checks the
 * curtain's summary text when a single product is below its minimum.
 */
package com.gartadex.TiendaAppSaaS.cuenta

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.ANCHO_CORTINA_ALERTAS
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.AlertaInicio
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.CortinaAlertas
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.DetalleAlertaOverlay
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioAlertasUiState
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.ResumenBajoMinimo
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.TipoAlertaInicio
import kotlin.test.Test
import kotlin.test.assertEquals

/** Cortina de alertas y su detalle, unidos como en DesktopNavHost, pintados sin ventana. */
@OptIn(ExperimentalTestApi::class)
class AlertasInicioUiTest {
    @Test
    fun `INI-03 el detalle de una alerta abre el producto o el centro de control`() = runComposeUiTest {
        // Each callback appends a tag here, so the final assertion checks both which actions fired
        // and their order.
        val abiertos = mutableListOf<String>()
        val alerta = AlertaInicio(TipoAlertaInicio.SIN_COSTO, 7, "Café molido", null, "Se vendió sin costo cargado")
        setContent {
            // This state is shared by the two composables: picking an alert in the curtain fills
            // it, and the overlay's close callback sets it back to null.
            var detalle by remember { mutableStateOf<AlertaInicio?>(null) }
            TiendaAppSaaSTheme {
                Box(Modifier.fillMaxSize()) {
                    // The curtain's first callback also appends "centro", so the final list alone
                    // does not show whether the curtain or the overlay produced that entry.
                    CortinaAlertas(true, InicioAlertasUiState(cargado = true, alertas = listOf(alerta), total = 1), { abiertos += "centro" }, {}, {}, {},
                        onVerDetalle = { detalle = it })
                    // The overlay's end is inset by the curtain width, and it gets its own product
                    // and control-center callbacks.
                    DetalleAlertaOverlay(detalle, { detalle = null }, Modifier.padding(end = ANCHO_CORTINA_ALERTAS),
                        { abiertos += "producto $it" }, { abiertos += "centro" })
                }
            }
        }
        onNodeWithText("Café molido").performClick()
        onNodeWithText("Abrir producto").performClick()
        onNodeWithText("Centro de control").performClick()
        // Closing sets `detalle` to null, so the overlay's "Abrir producto" button must no longer
        // exist.
        onNodeWithText("Cerrar").performClick()
        onNodeWithText("Abrir producto").assertDoesNotExist()
        // The alert was built with 7 in its second field, and the product callback received 7,
        // giving "producto 7".
        assertEquals(listOf("producto 7", "centro"), abiertos)
    }

    @Test
    fun `INI-02 un solo producto bajo el minimo no se anuncia como todo en orden`() = runComposeUiTest {
        // The state has no alert list, only `bajoMinimo` with a count of 1 and a total of 1, so
        // the header must say attention is needed rather than the all-clear text.
        setContent { TiendaAppSaaSTheme { CortinaAlertas(true, InicioAlertasUiState(cargado = true, bajoMinimo = ResumenBajoMinimo(1), total = 1), {}, {}, {}, {}) } }
        onNodeWithText("Necesita atención (1)").assertExists()
        onNodeWithText("1 producto bajo el mínimo").assertExists()
        onNodeWithText("Todo en orden.").assertDoesNotExist()
    }
}
