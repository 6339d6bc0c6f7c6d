/*
 * Enumerates the modes a fuente panel can take, starting with NONE.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model

enum class FuentePanelMode {
    NONE,
    DETALLE,
    CREAR,
    CREAR_CAJA_FISICA,
    EDITAR,
    HISTORIAL_MOVIMIENTOS,
    NUEVO_MOVIMIENTO,
    CIERRE_DIARIO
}
