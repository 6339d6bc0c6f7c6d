package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor

/**
 * Elemento editable dentro del lienzo de una etiqueta.
 *
 * @property x posición horizontal normalizada (0..1) respecto al ancho de la etiqueta.
 * @property y posición vertical normalizada (0..1) respecto al alto de la etiqueta.
 * @property ancho ancho relativo del elemento (0..1).
 * @property alto alto relativo del elemento (0..1).
 * @property visible si el elemento se muestra.
 * @property fuente familia tipográfica activa.
 * @property negrita peso tipográfico en negrita.
 * @property alineacion alineación horizontal del texto dentro del cuadro.
 * @property escalaTexto multiplicador del tamaño del texto.
 * @property rotacion ángulo de rotación del elemento entero en grados. 0 = sin rotar.
 */
data class ElementoEtiqueta(
    val tipo: TipoElementoEtiqueta,
    val x: Float,
    val y: Float,
    val ancho: Float,
    val alto: Float,
    val visible: Boolean = true,
    val fuente: FuenteEtiqueta = FuenteEtiqueta.SANS,
    val negrita: Boolean = false,
    val alineacion: AlineacionTexto = AlineacionTexto.CENTRO,
    val escalaTexto: Float = 0.90f,
    val rotacion: Int = 0
) {
    /**
     * Derived from tipo, so two elements of the same tipo share one id.
     */
    val id: String get() = tipo.name

    /** Garantiza que el elemento quede completamente dentro del lienzo. */
    fun coercedEnLienzo(): ElementoEtiqueta = coercedEnMargen(margen = 0f)

    /** Garantiza que el elemento quede dentro del área segura del lienzo. */
    fun coercedEnMargen(margen: Float): ElementoEtiqueta {
        // Capping the inset at 0.45 leaves at least a tenth of the canvas; margen 0.1 gives
        // maxSize 0.8.
        val inset = margen.coerceIn(0f, 0.45f)
        val maxSize = (1f - 2f * inset).coerceAtLeast(0.05f)
        val nuevoAncho = ancho.coerceIn(0.05f, maxSize)
        val nuevoAlto = alto.coerceIn(0.03f, maxSize)
        // Since each size is at most 1 - 2*inset, the upper bound never falls below inset, so
        // coerceIn gets a valid range.
        return copy(
            x = x.coerceIn(inset, 1f - inset - nuevoAncho),
            y = y.coerceIn(inset, 1f - inset - nuevoAlto),
            ancho = nuevoAncho,
            alto = nuevoAlto
        )
    }
}
