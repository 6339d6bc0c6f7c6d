/*
 * Two local reason values; no behaviour or data is attached to either.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity

enum class MotivoLocal {
    DELIBERADO,
    RESPALDO_RED
}
