package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.LineaPantalla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws the first letter of a product's name in large type, or "?" when the name is blank.
@Composable
private fun InicialDelNombre(
    linea: LineaPantalla,
    tipografia: Typography,
    escala: Escala,
    colores: ColorScheme,
) {
    // Trimming keeps leading spaces from becoming the initial; empty or all-blank names give null
    // and fall back to "?". String uppercase can yield two letters, e.g. "ß" becomes "SS".
    val letra = linea.nombre.trim().firstOrNull()?.toString()?.uppercase() ?: "?"
    AppText(
        texto = letra,
        style = tipografia.displayLarge.tam(escala, 120),
        color = colores.onSurfaceVariant,
        fontWeight = FontWeight.Bold,
    )
}
