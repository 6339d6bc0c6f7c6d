// Stand-in for the program's backend (the MiTienda API), which can't be had: the desktop version
// it publishes (GET actualizaciones/desktop), for the new-version notice. What is published is a
// setting of the stand-in, read on each request: backend.desktop.version / BACKEND_DESKTOP_VERSION
// (default 1.4.0, the installed one, so no notice), backend.desktop.habilitado /
// BACKEND_DESKTOP_HABILITADO (default true) and backend.desktop.mensaje / BACKEND_DESKTOP_MENSAJE.
package com.gartadex.TiendaAppSaaS.stubs.backend.actualizacion

import com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion.ConfiguracionActualizacionDesktop
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
import io.ktor.server.routing.Route
import io.ktor.server.routing.get

private fun ajuste(nombre: String): String? =
    System.getProperty("backend.desktop.$nombre")?.takeIf { it.isNotBlank() }
        ?: System.getenv("BACKEND_DESKTOP_" + nombre.uppercase())?.takeIf { it.isNotBlank() }

fun Route.rutasActualizacion(b: Backend) {
    get("actualizaciones/desktop") {
        call.sesion(b)
        val version = ajuste("version") ?: "1.4.0"
        call.responder(
            ConfiguracionActualizacionDesktop(
                plataforma = "windows",
                habilitado = ajuste("habilitado")?.toBooleanStrictOrNull() ?: true,
                version = version,
                mensaje = ajuste("mensaje") ?: "MiTienda $version para escritorio ya está disponible.",
                paginaDescarga = "https://www.tiendaweb.example/#descargar",
            )
        )
    }
}
