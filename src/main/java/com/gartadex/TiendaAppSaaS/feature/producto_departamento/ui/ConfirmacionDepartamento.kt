/*
 * Lists two values, DESACTIVAR and ELIMINAR, visible only within this module.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

internal enum class ConfirmacionDepartamento {
    DESACTIVAR,
    ELIMINAR,
}
