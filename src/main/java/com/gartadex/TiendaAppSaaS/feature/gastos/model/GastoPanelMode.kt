/*
 * Plain set of five panel modes with no data or behavior.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.model

enum class GastoPanelMode {
    NONE,
    DETALLE,
    CREAR,
    EDITAR,
    CONSUMO_INTERNO
}
