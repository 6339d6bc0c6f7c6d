package com.gartadex.TiendaAppSaaS.feature.compra.ui

/** Qué sección de la ficha de compra se muestra en el panel (una a la vez). */
enum class CompraPanelMode {
    /**
     * Adding a value forces every exhaustive when over this enum to handle it.
     */
    NONE, DETALLE, CREAR, EDITAR, LINEAS, DESGLOSE, PAGOS
}
