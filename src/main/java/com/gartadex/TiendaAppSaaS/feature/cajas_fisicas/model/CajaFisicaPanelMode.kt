/*
 * Names the panel states for physical registers, with NONE meaning no panel open.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.model

enum class CajaFisicaPanelMode {
    NONE,
    DETALLE,
    CREAR,
    EDITAR,
    HISTORIAL,
    HISTORIAL_DETALLE
}
