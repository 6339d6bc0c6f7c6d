/*
 * Enumerates five module-internal values; an exhaustive when must cover each one.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

internal enum class DepartamentoOverlay {
    SELECTOR,
    CREAR,
    EDITAR,
    PROPIEDADES,
    PRODUCTOS,
}
