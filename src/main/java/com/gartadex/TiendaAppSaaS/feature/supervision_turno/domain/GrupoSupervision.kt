/*
 * Grouping categories; FilaSupervision defaults its grupo to DOCUMENTO, the last constant.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain

enum class GrupoSupervision {
    OTROS,
    VENTAS,
    TRANSFERENCIAS,
    FONDO,
    DOCUMENTO
}
