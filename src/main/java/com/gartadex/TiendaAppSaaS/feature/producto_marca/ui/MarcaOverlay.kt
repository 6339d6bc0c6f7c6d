package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

/** Sub-vista superpuesta de la pantalla de marcas. */
internal enum class MarcaOverlay {
    SELECTOR,
    CREAR,
    EDITAR,
    PRODUCTOS,
}
