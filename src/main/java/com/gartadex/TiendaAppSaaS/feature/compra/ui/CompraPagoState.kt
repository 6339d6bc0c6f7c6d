package com.gartadex.TiendaAppSaaS.feature.compra.ui

// Tipos de pago de compra: código y etiqueta.
val TIPOS_PAGO_COMPRA = listOf(
    "ABONO"        to "Abono",
    "CANCELACION"  to "Cancelación",
    "AJUSTE"       to "Ajuste"
)
