/*
 * One location segment row; id, colorHex and registrados may be null, unlike the client count and
 * sales.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class SegmentoUbicacion(
    val id: Long?,
    val nombre: String,
    val colorHex: String?,
    val clientes: Long,
    val registrados: Long?,
    val ventas: Decimal,
)
