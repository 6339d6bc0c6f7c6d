package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data.MonitorElegido
import java.awt.GraphicsEnvironment
import java.awt.Window

/** Enumera los monitores activos del sistema. Vacío en modo headless o si el SO lo impide. */
internal fun leerMonitores(): List<MonitorInfo> =
    runCatching {
        // getScreenDevices throws HeadlessException in headless mode, so return before querying
        // the environment.
        if (GraphicsEnvironment.isHeadless()) return@runCatching emptyList()
        val entorno = GraphicsEnvironment.getLocalGraphicsEnvironment()
        val principal = entorno.defaultScreenDevice
        // indice is the position in screenDevices; resolverMonitor falls back on it when the id
        // changes.
        entorno.screenDevices.mapIndexed { indice, dispositivo ->
            val limites = dispositivo.defaultConfiguration.bounds
            val modo = dispositivo.displayMode
            MonitorInfo(
                id = dispositivo.iDstring,
                indice = indice,
                x = limites.x,
                y = limites.y,
                ancho = limites.width,
                alto = limites.height,
                // Resolución del modo de pantalla; si no es positiva, la de los bounds.
                anchoPx = modo?.width?.takeIf { it > 0 } ?: limites.width,
                altoPx = modo?.height?.takeIf { it > 0 } ?: limites.height,
                principal = dispositivo == principal,
            )
        }
    }.getOrElse { emptyList() }

/**
 * Emparejamiento de un monitor guardado con los detectables ahora.
 *
 * El id ("\\.\DISPLAY2") es la coincidencia ideal. Resolución + orden son el respaldo:
 *   1. id idéntico                          → el mismo panel sin dudas.
 *   2. igual resolución e índice            → mismo panel, id renombrado.
 *   3. igual resolución, el único candidato → panel reconocible aunque el orden cambie.
 * Si hay ambigüedad real (dos monitores iguales) no se adivina.
 */
internal fun resolverMonitor(
    elegido: MonitorElegido,
    monitores: List<MonitorInfo>,
): MonitorInfo? {
    // An id match wins even if the resolution changed since it was saved.
    monitores.firstOrNull { it.id == elegido.id }?.let { return it }
    val mismaResolucion = monitores.filter {
        it.anchoPx == elegido.ancho && it.altoPx == elegido.alto
    }
    // The index only counts among monitors of the saved resolution.
    mismaResolucion.firstOrNull { it.indice == elegido.indice }?.let { return it }
    // Null for zero or several candidates: two 1920x1080 panels, neither at the saved index, give
    // no match.
    return mismaResolucion.singleOrNull()
}

/** Identifica el monitor que aloja la ventana en este instante. */
internal fun idMonitorDe(ventana: Window?): String? =
    runCatching { ventana?.takeIf { it.isShowing }?.graphicsConfiguration?.device?.iDstring }
        .getOrNull()
