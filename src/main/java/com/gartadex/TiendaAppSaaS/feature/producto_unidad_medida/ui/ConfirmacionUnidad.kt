/*
 * Lists the two actions that can need confirmation: DESACTIVAR and ELIMINAR.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

internal enum class ConfirmacionUnidad {
    DESACTIVAR,
    ELIMINAR
}
