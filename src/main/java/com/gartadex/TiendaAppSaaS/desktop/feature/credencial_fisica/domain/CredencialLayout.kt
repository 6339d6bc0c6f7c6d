package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain

import kotlinx.serialization.Serializable

/**
 * Descripción completa y editable de una credencial.
 *
 * [bandaSuperiorRel]/[bandaInferiorRel] y [colorBanda] definen las bandas del diseño; [margen]
 * limita la zona en la que se colocan los elementos.
 */
@Serializable
data class CredencialLayout(
    val tamano: TamanoCredencial,
    val elementos: List<ElementoCredencial>,
    val bandaSuperiorRel: Float = 0f,
    val bandaInferiorRel: Float = 0f,
    val colorBanda: Int? = null,
    val mostrarBorde: Boolean = true,
    /** Margen relativo de la tarjeta; [conMargen] lo limita a 0..0.45. */
    val margen: Float = 0.01f,
    val textoLibre: String? = null,
    /** Nulo si no se ha indicado. */
    val nombreCompleto: Boolean? = null,
) {
    /**
     * Returns the first match, or null if that type is absent.
     */
    fun elemento(tipo: TipoElementoCredencial): ElementoCredencial? = elementos.firstOrNull { it.tipo == tipo }

    fun conElemento(e: ElementoCredencial): CredencialLayout {
        val existentes = elementos.toMutableList()
        val idx = existentes.indexOfFirst { it.tipo == e.tipo }
        // Replaces only the first element of the same type, in place, keeping list order; other
        // types are appended at the end.
        if (idx >= 0) existentes[idx] = e else existentes.add(e)
        return copy(elementos = existentes)
    }

    fun conMargen(nuevoMargen: Float): CredencialLayout {
        // Clamped before use so elements are fitted to the stored margin, not the requested one:
        // 0.6 becomes 0.45 and -0.1 becomes 0.
        val m = nuevoMargen.coerceIn(0f, 0.45f)
        return copy(
            margen = m,
            elementos = elementos.map { it.coercedEnMargen(m) },
        )
    }
}
