/*
 * Holds two fixed chart palettes, light and dark, with the same Paleta shape; paleta() picks one
 * by reading LocalIsDarkTheme during composition, so charts follow the theme without storing
 * anything.
 */
package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

// Paleta de colores para gráficos y visualizaciones. Selecciona versión clara/oscura según el tema activo.
object ChartColors {

    data class Paleta(
        val efectivo: Color,
        val tarjeta: Color,
        val transferencia: Color,
        val credito: Color,
        val entrada: Color,
        val salida: Color,
        val track: Color
    ) {
        /**
         * A getter, so each read builds a new list in the order efectivo, tarjeta, transferencia,
         * credito; an index maps to the same field in both palettes, and entrada, salida and track
         * are left out.
         */
        val metodos: List<Color>
            get() = listOf(efectivo, tarjeta, transferencia, credito)
    }

    private val claro = Paleta(
        efectivo      = Color(0xFF16A67B),
        tarjeta       = Color(0xFF3B82F6),
        transferencia = Color(0xFF8B5CF6),
        credito       = Color(0xFFF59E0B),
        entrada       = Color(0xFF16A67B),
        salida        = Color(0xFFEF6C4D),
        track         = Color(0xFFE3E8F0)
    )

    private val oscuro = Paleta(
        efectivo      = Color(0xFF34D399),
        tarjeta       = Color(0xFF60A5FA),
        transferencia = Color(0xFFA78BFA),
        credito       = Color(0xFFFBBF24),
        entrada       = Color(0xFF34D399),
        salida        = Color(0xFFF87171),
        track         = Color(0xFF313A48)
    )

    /**
     * It only reads a composition local, so it must be called from composition.
     */
    @Composable
    @ReadOnlyComposable
    fun paleta(): Paleta = if (LocalIsDarkTheme.current) oscuro else claro
}
