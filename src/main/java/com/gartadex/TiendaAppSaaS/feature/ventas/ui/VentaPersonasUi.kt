package com.gartadex.TiendaAppSaaS.feature.ventas.ui

/**
 * Etiquetas ya resueltas.
 * `null` si esa persona no tiene etiqueta que mostrar.
 */
internal data class VentaPersonasUi(
    val cajero: String?,
    val facturador: String?,
    /** true si cajero y facturador son la misma persona. */
    val mismaPersona: Boolean,
)
