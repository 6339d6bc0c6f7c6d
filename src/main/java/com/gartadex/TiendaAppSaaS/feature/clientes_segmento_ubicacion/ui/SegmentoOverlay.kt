/*
 * Names the three overlay states: SELECTOR, CREAR and EDITAR.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

enum class SegmentoOverlay {
    SELECTOR,
    CREAR,
    EDITAR
}
