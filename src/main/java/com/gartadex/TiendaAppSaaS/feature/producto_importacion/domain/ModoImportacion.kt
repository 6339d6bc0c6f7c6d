package com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain

/** Modo con el que se trabaja una importación. */
enum class ModoImportacion {
    CATALOGO_INICIAL,

    COMPRA,
}
