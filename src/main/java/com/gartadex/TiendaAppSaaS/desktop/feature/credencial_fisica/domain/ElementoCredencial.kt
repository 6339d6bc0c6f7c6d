package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.AlineacionTexto
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.FuenteEtiqueta
import kotlinx.serialization.Serializable

@Serializable
data class ElementoCredencial(
    val tipo: TipoElementoCredencial,
    val x: Float,
    val y: Float,
    val ancho: Float,
    val alto: Float,
    val visible: Boolean = true,
    val fuente: FuenteEtiqueta = FuenteEtiqueta.SANS,
    val negrita: Boolean = false,
    val alineacion: AlineacionTexto = AlineacionTexto.CENTRO,
    val escalaTexto: Float = 0.9f,
    val colorTexto: Int? = null,
    val formaFoto: FormaFoto = FormaFoto.CIRCULO,
    val logoEnAvatar: Boolean = false,
    val fondoClaro: Boolean = false,
) {
    /**
     * Two elements with the same tipo get the same id.
     */
    val id: String get() = tipo.name

    /** Mantiene el elemento dentro del lienzo (ancho minimo 3%, alto minimo 2%). */
    fun coercedEnLienzo(): ElementoCredencial = coercedEnMargen(0f)

    /**
     * Clamp considerando la "zona segura": [margen] (fraccion 0..0.45) del lienzo es
     * area muerta donde no se puede colocar nada salvo [TipoElementoCredencial.BANDA].
     * Con 0 se clampa al lienzo.
     */
    fun coercedEnMargen(margen: Float): ElementoCredencial {
        // The 0.45 cap keeps 1 - 2m at least 0.1, above the 0.03 and 0.02 minimums, so the
        // coerceIn ranges below never invert; BANDA always ignores the margin.
        val m = if (tipo == TipoElementoCredencial.BANDA) 0f else margen.coerceIn(0f, 0.45f)
        val a = ancho.coerceIn(0.03f, 1f - 2f * m)
        val h = alto.coerceIn(0.02f, 1f - 2f * m)
        // Size is clamped first so 1 - m - a stays at least m. For example, m = 0.1 and ancho 0.9
        // give a = 0.8, which pins x at 0.1.
        return copy(
            x = x.coerceIn(m, 1f - m - a),
            y = y.coerceIn(m, 1f - m - h),
            ancho = a,
            alto = h
        )
    }
}
