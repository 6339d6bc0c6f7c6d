/*
 * Groups four boolean module flags into one immutable value that data-class equality compares
 * field by field.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

data class ModulosPlan(
    val fel: Boolean,
    val puntosFidelidad: Boolean,
    val inventario: Boolean,
    val multiBodega: Boolean
)
