package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana.MonitorInfo

/** Mapea un [MonitorInfo] a su estado de UI: `ocupado` si es el de la ventana
 *  principal, `elegido` si coincide con el monitor elegido. */
internal fun MonitorInfo.aUi(
    ventanaPrincipal: String?,
    elegido: MonitorInfo?,
): MonitorUi = MonitorUi(
    id,
    nombre,
    resolucion,
    principal,
    id == ventanaPrincipal,
    elegido?.id == id,
)
