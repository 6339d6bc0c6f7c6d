package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Línea del formulario de creación de transferencia. */
data class TransferenciaLineaForm(
    val productoId:          Long,
    val productoNombre:      String,
    val productoCodigo:      String?,
    val presentacionId:      Long,
    val presentacionNombre:  String,
    val unidadAbrev:         String,
    val factor:              Decimal,
    val cantidad:            Decimal,          // en presentación
    val cantidadBase:        Decimal,          // en unidad base
    val disponibleBase:      Decimal,          // en unidad base
)
