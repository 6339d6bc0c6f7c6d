package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.ui.graphics.Color

/**
 * Paletas del cielo para dashboards enfocados.
 *
 * Cada franja del dia tiene su propia paleta para cielo, saludo y sol o luna.
 * Estos valores son específicos del overlay de Saludo.
 */
object SaludoCieloColores {

    /**
     * cielo holds two or three colors per scene, listed in the order the comments describe. tinta
     * is the greeting color and astro the sun or moon color. Each is picked to stay readable
     * against that scene's cielo.
     */
    data class Escena(
        val cielo: List<Color>,
        val tinta: Color,
        val astro: Color,
    )

    // Crema -> durazno, con azul claro en el horizonte. Saludo en marron
    // (legible sobre cielo claro), sol anaranjado.
    val manana = Escena(
        cielo = listOf(Color(0xFFFFE7C2), Color(0xFFFFD2A6), Color(0xFFA9D0FF)),
        tinta = Color(0xFF3A2A12),
        astro = Color(0xFFFFB347),
    )

    // Celeste claro, saludo azul oscuro, sol amarillo.
    val mediodia = Escena(
        cielo = listOf(Color(0xFFE3F1FF), Color(0xFFA8D4FF)),
        tinta = Color(0xFF0E2A4A),
        astro = Color(0xFFFFD34D),
    )

    // Naranja -> rosa -> violeta, saludo blanco, sol dorado claro.
    val tarde = Escena(
        cielo = listOf(Color(0xFFFFB08A), Color(0xFFE77AA0), Color(0xFF7B6BE0)),
        tinta = Color.White,
        astro = Color(0xFFFFE0A3),
    )

    // Azul noche profundo, saludo y luna en lavanda muy claro.
    val noche = Escena(
        cielo = listOf(Color(0xFF101A3A), Color(0xFF23285E)),
        tinta = Color(0xFFEEF0FF),
        astro = Color(0xFFE8ECFF),
    )

    // Color de las nubes.
    val nube = Color.White

    // Color de las estrellas.
    val estrella = Color.White
}
