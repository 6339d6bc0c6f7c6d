package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.ui.graphics.Color

/**
 * Colores fijos de la etiqueta impresa en pantalla (vista previa y lienzo del editor): el papel
 * es blanco en cualquier tema, porque la etiqueta se imprime sobre papel blanco.
 */
object EtiquetaColors {
    val papel = Color(0xFFFFFFFF)
    val textoSinEspacio = Color(0xFFB3261E)
    val guiaCorte = Color(0xFF9E9E9E)
    val margenSeguridad = Color(0x552196F3)
    val seleccion = Color(0xFF1E88E5)
}
