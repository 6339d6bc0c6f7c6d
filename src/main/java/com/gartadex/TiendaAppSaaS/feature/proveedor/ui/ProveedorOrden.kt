/*
 * Lists the fields the provider list can be sorted by. apiValue is the string consulta sends as
 * orden, label is the name shown, and dir holds the wording for each direction.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.ui.common.components.filtros.DireccionLabels

/** Campos por los que se puede ordenar la lista de proveedores. */
enum class ProveedorOrden(
    val apiValue: String,
    val label: String,
    val dir: DireccionLabels,
) {
    NOMBRE(
        apiValue = "nombre",
        label = "Nombre",
        dir = DireccionLabels.TEXTO,
    ),
    NIT(
        apiValue = "nit",
        label = "NIT",
        dir = DireccionLabels.TEXTO,
    ),
    TELEFONO(
        apiValue = "telefono",
        label = "Teléfono",
        dir = DireccionLabels.TEXTO,
    ),
    SALDO(
        apiValue = "saldo",
        label = "Saldo pendiente",
        dir = DireccionLabels.NUMERICO,
    ),
    /**
     * In this wording, ascending puts providers without credit first and descending puts those
     * with credit first.
     */
    CREDITO(
        apiValue = "credito",
        label = "Crédito",
        dir = DireccionLabels(asc = "Sin crédito primero", desc = "Con crédito primero"),
    ),
    /**
     * In this wording, ascending puts inactive providers first and descending puts active ones
     * first.
     */
    ESTADO(
        apiValue = "estado",
        label = "Estado",
        dir = DireccionLabels(asc = "Inactivos primero", desc = "Activos primero"),
    ),
}
