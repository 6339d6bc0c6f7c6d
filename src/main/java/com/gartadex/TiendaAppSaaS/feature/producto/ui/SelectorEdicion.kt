package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Private, so usable only inside this file; lists five selectors.
 */
private enum class SelectorEdicion { UNIDAD, DEPARTAMENTO, CATEGORIA, MARCA, PROVEEDOR }
