/*
 * Lists the loan panel modes, with NONE meaning no panel is open.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.model

enum class PrestamoPanelMode {
    NONE,
    DETALLE,
    CREAR,
    EDITAR,
    REGISTRAR_ABONO
}
