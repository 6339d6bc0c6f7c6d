/*
 * Tests the right-hand tool rail in a headless Compose test. The rail helper draws the rail with
 * fixed notification data and a calculator flag held in composition state, and shows the floating
 * calculator next to it while that flag is set. Each rail callback appends a fixed label to a
 * shared list, so a test can compare the order of the labels with the order of its clicks.
 */
package com.gartadex.TiendaAppSaaS.auth

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.desktop.navigation.CalculadoraFlotante
import com.gartadex.TiendaAppSaaS.desktop.navigation.HerramientasRail
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.ColorAviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.VisibilidadAviso
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosUiState
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.SidebarNotificaciones
import kotlin.test.Test
import kotlin.test.assertEquals

/** Rail de herramientas de la derecha (como lo une DesktopNavHost), pintado sin ventana. */
@OptIn(ExperimentalTestApi::class)
class HerramientasRailUiTest {
    /**
     * Labels added by the rail's callbacks in the order they fire. JUnit makes a new instance for
     * each test method, so every test starts with an empty list.
     */
    private val clics = mutableListOf<String>()

    /**
     * The calculator flag is remembered state, so the rail's toggle and the calculator's close
     * callback both change the same value, and recomposition adds or removes the calculator. Pass
     * an AvisosUiState to give the calendar some notes.
     */
    private fun ComposeUiTest.rail(avisos: AvisosUiState = AvisosUiState()) = setContent {
        var calculadora by remember { mutableStateOf(false) }
        TiendaAppSaaSTheme {
            Box(Modifier.fillMaxSize()) {
                HerramientasRail(SidebarNotificaciones(3, false, { clics += "campana" }) {}, avisos, false, { clics += "notas" },
                    calculadora, { calculadora = !calculadora }, false, { clics += "alertas" }, false, { clics += "bloquear" })
                if (calculadora) CalculadoraFlotante { calculadora = false }
            }
        }
    }

    /**
     * Matching on clickability as well as exact text keeps the lookup off other nodes with the
     * same text, such as the display, because onNode fails when more than one node matches.
     */
    private fun ComposeUiTest.tecla(t: String) = onNode(hasText(t) and hasClickAction()).performClick()

    @Test
    fun `NAV-07 la calculadora del rail se abre, calcula y se cierra`() = runComposeUiTest {
        rail()
        onNodeWithContentDescription("Calculadora").performClick()
        // Typing 7, +, 5, = must leave 12 on screen. After the calculator closes, no node with
        // that text may remain.
        listOf("7", "+", "5", "=").forEach { tecla(it) }
        onNodeWithText("12").assertIsDisplayed()
        onNodeWithContentDescription("Cerrar calculadora").performClick()
        onNodeWithText("12").assertDoesNotExist()
    }

    @Test
    fun `NAV-08 los botones del rail llaman a campana, notas, alertas y bloqueo`() = runComposeUiTest {
        rail()
        // The expected labels follow this click order: notifications fires the bell callback,
        // product alerts fires the alerts callback, show notes fires the notes callback, and lock
        // fires the lock callback.
        listOf("Notificaciones", "Alertas de productos", "Mostrar notas", "Bloquear").forEach {
            onNodeWithContentDescription(it).performClick()
            onAllNodes(isRoot()).onFirst().performMouseInput { moveTo(Offset(900f, 700f)) } // el puntero sale y se oculta el tooltip, como con un ratón real
        }
        assertEquals(listOf("campana", "alertas", "notas", "bloquear"), clics)
    }

    @Test
    fun `AVI-06 el calendario del rail marca los dias en que vence una nota`() = runComposeUiTest {
        // The note is due today in the given zone, at 18:00 of that date, so the calendar must
        // mark the current day. Color and visibility take the first enum entry because any value
        // works here.
        val hoy = hoyEmpresa("America/Guatemala").toString()
        rail(AvisosUiState(listOf(Aviso(1, "Pagar luz", ColorAviso.entries.first(), VisibilidadAviso.entries.first(), true, false, null, 2, "Ana", "${hoy}T18:00:00", hoy))))
        onNodeWithContentDescription("Calendario").performClick()
        onNodeWithText("Vence una nota").assertIsDisplayed()
    }
}
