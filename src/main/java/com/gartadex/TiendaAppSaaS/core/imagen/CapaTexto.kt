package com.gartadex.TiendaAppSaaS.core.imagen

/**
 * Una capa de texto sobre la imagen base.
 *
 * [id] identifica la capa.
 */
data class CapaTexto(
    val id: Long,
    val texto: String,
    val transform: TransformCapa = TransformCapa(
        escala = 0.10f,
    ),
    val fuente: FuenteTexto = FuenteTexto.NEGRITA,
    /** Color de relleno de las letras en formato ARGB. */
    val color: Int = COLOR_INICIAL,
    val estilo: EstiloTexto = EstiloTexto.SIMPLE,
    val alineacion: AlineacionTexto = AlineacionTexto.CENTRO,
    val cursiva: Boolean = false,
    val subrayado: Boolean = false,
) {
    /**
     * 0xFF111111 is a Long literal above Int.MAX_VALUE; toInt() keeps the bits, giving opaque ARGB
     * with red, green and blue each 0x11.
     */
    companion object {
        /** Color inicial de relleno de las letras: gris carbón apagado. */
        const val COLOR_INICIAL = 0xFF111111.toInt()
    }
}
