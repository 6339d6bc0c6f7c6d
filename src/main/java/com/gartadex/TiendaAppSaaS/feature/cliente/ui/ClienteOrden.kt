/*
 * Lists the fields the client list can be sorted by. Each has the value sent to the API, a visible
 * label and the pair of direction labels shown in the order chip; ESTADO defines its own pair.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.ui.common.components.filtros.DireccionLabels

enum class ClienteOrden(
    val apiValue: String,
    val label: String,
    val dir: DireccionLabels
) {
    NOMBRE("nombre", "Nombre / Negocio", DireccionLabels.TEXTO),
    NIT("nit", "NIT", DireccionLabels.TEXTO),
    TELEFONO("telefono", "Teléfono", DireccionLabels.TEXTO),
    TIPO("tipo", "Tipo de cliente", DireccionLabels.TEXTO),
    SALDO("saldo", "Saldo pendiente", DireccionLabels.NUMERICO),
    ESTADO(
        "estado", "Estado",
        DireccionLabels("Inactivos primero", "Activos primero")
    )
}
