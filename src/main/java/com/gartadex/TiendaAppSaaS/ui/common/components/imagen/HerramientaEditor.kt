package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

// Herramientas del editor. Cada superficie muestra un subconjunto: el catálogo razona por subconjunto.
enum class HerramientaEditor(val etiqueta: String) {
    RECORTAR("Recortar"),
    MARGEN("Margen"),
    FILTROS("Filtros"),
    AJUSTES("Ajustes"),
    FONDO("Fondo"),
    TAMANO("Tamaño"),
    TEXTO("Texto");

    companion object {
        // Catálogo por uso.
        val PRODUCTO: Set<HerramientaEditor> = entries.toSet()
        val PERFIL: Set<HerramientaEditor> = setOf(RECORTAR, FILTROS, AJUSTES)

        // El logo con proporción cuadrada (1:1) lleva además MARGEN; con cualquier otra proporción no.
        fun logo(proporcion: Float): Set<HerramientaEditor> = setOf(RECORTAR, FONDO, AJUSTES) +
            if (proporcion == 1f) setOf(MARGEN) else emptySet()
    }
}
