/*
 * Enumerates seven panel modes, NONE among them, as an enum.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model

enum class ConteoPanelMode {
    NONE,
    DETALLE,
    CREAR,
    CAPTURA,
    PRODUCTOS_REGISTRADOS,
    PRODUCTO_DEL_CONTEO,
    FILTROS
}
