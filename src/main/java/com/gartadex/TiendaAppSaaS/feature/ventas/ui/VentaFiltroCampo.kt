/*
 * Lists eight filterable sale fields; ordinals follow declaration order, FECHA first and PRODUCTO
 * last.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

enum class VentaFiltroCampo {
    FECHA,
    ESTADO,
    TIPO,
    MODALIDAD,
    ESTADO_PAGO,
    ESTADO_LOGISTICO,
    DEVOLUCION,
    PRODUCTO,
}
