package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Elemento de un ticket a imprimir.
 */
sealed interface ElementoTicket {
    /**
     * Each Texto carries its own alignment, bold flag and width/height scale, so every line is
     * formatted independently of the ones before it.
     */
    data class Texto(
        val texto: String,
        val alineacion: AlineacionTicket,
        val negrita: Boolean,
        val escalaAncho: Int,
        val escalaAlto: Int,
    ) : ElementoTicket

    /** Imagen de [anchoPuntos] puntos de ancho. */
    data class Imagen(
        val imagen: ImageBitmap,
        val anchoPuntos: Int,
        val alineacion: AlineacionTicket,
    ) : ElementoTicket

    /** Avance de `lineas` líneas. */
    data class Avance(val lineas: Int, val sello: Boolean = false) : ElementoTicket

    /**
     * Corte and PulsoCajon hold no data; as data objects each is a single instance, so every
     * occurrence compares equal.
     */
    data object Corte : ElementoTicket

    /** Pulso al cajón de dinero. */
    data object PulsoCajon : ElementoTicket
}
