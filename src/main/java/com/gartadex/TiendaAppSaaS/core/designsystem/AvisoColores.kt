/*
 * Maps a notice color name to a palette of four colors, choosing a light or a dark table. Unknown
 * names fall back to the AMARILLO palette. A composable overload takes the dark flag from
 * LocalIsDarkTheme.
 */
package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

// Paletas fijas de aviso por nombre de color, en variante clara y oscura.
object AvisoColores {

    /**
     * Field order matches the positional arguments used in both tables below.
     */
    data class Paleta(
        val fondo: Color,
        val borde: Color,
        val tinta: Color,
        val tintaTenue: Color,
    )

    /**
     * Keys match exactly, so case matters: "amarillo" finds nothing and gets the fallback.
     */
    private val claro: Map<String, Paleta> = mapOf(
        "AMARILLO" to Paleta(Color(0xFFFFF3C4), Color(0xFFF0DE93), Color(0xFF4A3D12), Color(0xFF7C6B2E)),
        "ROSA" to Paleta(Color(0xFFFFDCE5), Color(0xFFF3B9C7), Color(0xFF5A2333), Color(0xFF8C4A5B)),
        "AZUL" to Paleta(Color(0xFFD3E6FF), Color(0xFFA9CBF3), Color(0xFF13355E), Color(0xFF3D6491)),
        "VERDE" to Paleta(Color(0xFFD5EFD3), Color(0xFFAAD6A6), Color(0xFF1E4A1E), Color(0xFF437A43)),
        "LILA" to Paleta(Color(0xFFE6DBFB), Color(0xFFC7B4EE), Color(0xFF3A2860), Color(0xFF64518F)),
    )

    /**
     * Must keep an AMARILLO entry, because paleta calls getValue on it, which throws
     * NoSuchElementException when the key is absent.
     */
    private val oscuro: Map<String, Paleta> = mapOf(
        "AMARILLO" to Paleta(Color(0xFF332D14), Color(0xFF4C4322), Color(0xFFF3E3A6), Color(0xFFBDAE77)),
        "ROSA" to Paleta(Color(0xFF351A22), Color(0xFF4E2A34), Color(0xFFF3C0CD), Color(0xFFB98795)),
        "AZUL" to Paleta(Color(0xFF152539), Color(0xFF22384F), Color(0xFFBBD6F7), Color(0xFF83A5CC)),
        "VERDE" to Paleta(Color(0xFF17281A), Color(0xFF243D28), Color(0xFFBCE3B9), Color(0xFF83AE82)),
        "LILA" to Paleta(Color(0xFF231A38), Color(0xFF352A50), Color(0xFFD6C6F5), Color(0xFF9E8CC4)),
    )

    // Un color desconocido cae a la paleta AMARILLO.
    fun paleta(color: String, isDark: Boolean): Paleta {
        val tabla = if (isDark) oscuro else claro
        /**
         * Example: paleta("NARANJA", true) finds no key in oscuro and returns the dark AMARILLO
         * palette.
         */
        return tabla[color] ?: tabla.getValue("AMARILLO")
    }

    // Conveniencia para Composables: usa el tema oscuro actual de la app.
    @Composable
    @ReadOnlyComposable
    fun paleta(color: String): Paleta = paleta(color, LocalIsDarkTheme.current)
}
