/*
 * Names the panel states, with NONE for no panel open.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.model

enum class TransferenciaPanelMode {
    NONE,
    DETALLE,
    CREAR,
    SELECCION_PRODUCTO
}
