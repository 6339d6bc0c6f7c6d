/*
 * Lists nine company detail kinds: info, editing, two images, three configuration areas,
 * electronic invoicing and plan.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.model

enum class EmpresaDetalle {
    INFO, EDITAR, LOGO, PORTADA,
    CONFIG_INVENTARIO, CONFIG_TICKET, CONFIG_VENTAS,
    FACTURACION_ELECTRONICA, MI_PLAN
}
