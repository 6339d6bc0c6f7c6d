package com.gartadex.TiendaAppSaaS.core.imagen

/**
 * Fuente con la que se dibuja el texto sobre la foto.
 *
 * [archivo] nombra el `.ttf` de la fuente; cada una declara si se dibuja en negrita.
 */
enum class FuenteTexto(
    val etiqueta: String,
    val negrita: Boolean,
    /** Nombre del `.ttf`; null si se usa la fuente del sistema. */
    internal val archivo: String?,
) {
    NORMAL("Normal", false, null),
    NEGRITA("Negrita", true, null),
    /**
     * negrita is separate from the file: CONDENSADA and SERIF also ask for bold, and NORMAL and
     * NEGRITA differ only in it.
     */
    TITULAR("Titular", false, "etiqueta_display.ttf"),
    CONDENSADA("Condensada", true, "etiqueta_condensada.ttf"),
    ELEGANTE("Elegante", false, "etiqueta_elegante.ttf"),
    MANUSCRITA("Manuscrita", false, "etiqueta_manuscrita.ttf"),
    SERIF("Serif", true, "etiqueta_serif.ttf"),
}
