/*
 * Defines three fixed entries, each paired with a constant label string.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

internal enum class TabDisenador(val label: String) {
    PLANTILLA("Plantilla"),
    CONTENIDO("Contenido"),
    TAMANO("Tamaño")
}
