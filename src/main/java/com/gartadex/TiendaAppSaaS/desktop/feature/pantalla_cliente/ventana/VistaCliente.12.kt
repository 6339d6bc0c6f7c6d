package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.LineaPantalla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import java.util.Locale

// Draws the uppercase initial of a line's name inside a thumbnail, or "?" when the name is blank.
@Composable
private fun InicialMiniatura(linea: LineaPantalla, e: Escala, colorScheme: ColorScheme) {
    // Trimming keeps leading spaces from becoming the initial; Locale.ROOT keeps the uppercase
    // result independent of the system locale, and may yield two characters, as "ß" gives "SS".
    val inicial = linea.nombre.trim().firstOrNull()?.toString()?.uppercase(Locale.ROOT) ?: "?"
    AppText(inicial, style = AppTheme.typography.headlineMedium.tam(e, 40),
        color = colorScheme.onSurfaceVariant, fontWeight = FontWeight.Bold)
}
