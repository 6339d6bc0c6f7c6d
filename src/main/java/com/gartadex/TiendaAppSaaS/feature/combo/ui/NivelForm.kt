package com.gartadex.TiendaAppSaaS.feature.combo.ui

/**
 * Un nivel editable del formulario de combo. Los números viajan como texto
 * crudo de los campos y se convierten con [cantidadDeTexto] al leerlos.
 */
data class NivelForm(
    val localKey: String,
    val serverId: Long? = null,
    val nombre: String = "",
    val nombreUnidadMedidaId: Long? = null,
    val unidadRepartoId: Long? = null,
    val unidadRepartoLabel: String = "",
    val topeTexto: String = "",
    val minimaTexto: String = "1",
    val precioVentaCents: Long? = null,
    val pesoPlano: Boolean = false,
    val figuras: List<FiguraForm> = emptyList(),
    /** Mensaje de error del nombre. */
    val nombreError: String? = null,
    /** Mensaje de error de la unidad. */
    val unidadError: String? = null,
    val topeError: String? = null,
    val precioError: String? = null,
    val figurasError: String? = null,
) {
    /** Tope del formulario como cantidad. */
    val topeCantidad: Double?
        get() = cantidadDeTexto(topeTexto)

    /** Mínima del formulario (null o ≤ 0 → 1). */
    val cantidadMinima: Double
        get() = cantidadDeTexto(minimaTexto)?.takeIf { it > 0 } ?: 1.0

    /** Σ cantidadDefault de las figuras. */
    val sumaDefaults: Double
        get() = figuras.sumOf { it.cantidadDefault }
}
