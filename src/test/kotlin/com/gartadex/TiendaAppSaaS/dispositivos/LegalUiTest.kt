/*
 * Renders the legal settings screen headlessly with a recording browser handler, clicks the three
 * document entries and checks that each opened exactly the link of its DocumentoLegal entry.
 */
package com.gartadex.TiendaAppSaaS.dispositivos

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.configuracion.ui.legal.DocumentoLegal
import com.gartadex.TiendaAppSaaS.feature.configuracion.ui.legal.LegalScreen
import kotlin.test.Test
import kotlin.test.assertEquals

/** Configuración › Legal, pintada sin ventana. */
@OptIn(ExperimentalTestApi::class)
class LegalUiTest {
    @Test
    fun `CFG-03 terminos, privacidad y eliminar cuenta se abren en el navegador`() = runComposeUiTest {
        val abiertos = mutableListOf<String>()
        // Stands in for the system browser: each link the screen opens is only appended to
        // abiertos, so the order of clicks is kept.
        val navegador = object : UriHandler { override fun openUri(uri: String) { abiertos += uri } }
        setContent { CompositionLocalProvider(LocalUriHandler provides navegador) { TiendaAppSaaSTheme { LegalScreen() } } }
        listOf("Términos de uso", "Política de privacidad", "Eliminar cuenta").forEach { onNodeWithText(it).performClick() }
        // The clicks follow the declaration order of DocumentoLegal.entries, so both lists must
        // match element by element.
        assertEquals(DocumentoLegal.entries.map { it.url }, abiertos)
        // Three distinct links rule out two entries opening the same address.
        assertEquals(3, abiertos.toSet().size)
    }
}
