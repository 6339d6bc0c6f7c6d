package com.gartadex.TiendaAppSaaS.feature.producto.ui

/** Configuración del "Gestor de precios". */
data class GestorPrecioConfig(
    val modo: ModoGanancia = ModoGanancia.MARGEN,
    val gananciaPct: Double = 35.0,
    val gananciaFija: Double = 5.0,
    val regimen: RegimenPrecio = RegimenPrecio.GENERAL,
    val comisionOn: Boolean = false,
    val comisionPct: Double = 5.0,
    val otroOn: Boolean = false,
    val otroMonto: Double = 0.0,
    val redondeo: RedondeoGestor = RedondeoGestor.NINGUNO,
)
