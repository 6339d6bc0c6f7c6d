// Stand-in for the program's backend (the MiTienda API), which can't be had: saved label designs of the
// company, upserted by the UUID the program chooses.
package com.gartadex.TiendaAppSaaS.stubs.backend.etiquetas

import com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.request.GuardarPlantillaEtiquetaRequest
import com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.response.PlantillaEtiquetaResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.put

private const val PLANTILLAS = "plantillas-etiqueta"

fun Route.rutasEtiquetas(b: Backend) {
    get("plantillas-etiqueta") {
        call.responder(call.empresa(b).coleccion(PLANTILLAS).lista<PlantillaEtiquetaResponse>().sortedBy { it.nombre.lowercase() })
    }
    put("plantillas-etiqueta/{uuid}") {
        val e = call.empresa(b)
        val uuid = call.parameters["uuid"].orEmpty()
        val req = call.recibir<GuardarPlantillaEtiquetaRequest>()
        val nombre = req.nombre.trim().ifEmpty { fallar(HttpStatusCode.BadRequest, "El nombre es obligatorio", "VALIDACION") }
        if (req.anchoMm <= 0 || req.altoMm <= 0) fallar(HttpStatusCode.BadRequest, "El tamaño de la etiqueta no es válido", "VALIDACION")
        val c = e.coleccion(PLANTILLAS)
        val actual = c.todos().firstOrNull { it.texto("uuid") == uuid }
        val id = actual?.long("id") ?: b.nuevoId()
        val fila = aJson(req).con(
            "id" to id, "uuid" to uuid, "nombre" to nombre,
            "fechaCreacion" to (actual?.texto("fechaCreacion") ?: e.ahora()), "fechaActualizacion" to e.ahora(),
        )
        call.responder(c.guardar(id, fila).como<PlantillaEtiquetaResponse>())
    }
    delete("plantillas-etiqueta/{uuid}") {
        val c = call.empresa(b).coleccion(PLANTILLAS)
        val uuid = call.parameters["uuid"]
        c.todos().firstOrNull { it.texto("uuid") == uuid }?.long("id")?.let { c.eliminar(it) }
            ?: fallar(HttpStatusCode.NotFound, "Diseño no encontrado")
        call.responderVacio()
    }
}
