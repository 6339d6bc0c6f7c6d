package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

/** Acción de clic de un chip de categoría en [CategoryChipsRow]. */
internal class CategoryChipClick(
    private val onSeleccionar: (String) -> Unit,
    private val cat: String,
) : () -> Unit {
    override fun invoke() {
        onSeleccionar(cat)
    }
}
