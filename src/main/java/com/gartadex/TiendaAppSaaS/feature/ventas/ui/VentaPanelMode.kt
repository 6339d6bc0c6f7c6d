/*
 * Modes the sales panel can open in, each a distinct view or action.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

enum class VentaPanelMode { DETALLE, DEVOLUCION, GESTION_CREDITO, REGISTRAR_ABONO, SALDAR_FACTURA, SEGUIMIENTO, CERTIFICAR_FEL }
