/*
 * Maps each tab label to the TipoGasto it filters by.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import com.gartadex.TiendaAppSaaS.feature.gastos.model.TipoGasto

/** Filtro por tipo de gasto. */
enum class GastoFiltroTab(val label: String, val tipo: TipoGasto?) {
    TODOS("Todos", null),
    DINERO("Dinero", TipoGasto.DINERO),
    ESPECIE("Especie", TipoGasto.ESPECIE),
}
