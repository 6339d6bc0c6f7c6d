// Stand-in for the program's backend (the MiTienda API), which can't be had: product brands, created
// from a multipart form (the brand as JSON and an optional WebP image kept and served by the stand-in).
package com.gartadex.TiendaAppSaaS.stubs.backend.catalogo

import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request.ActualizarMarcaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request.CrearMarcaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.jsonBackend
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.recibirMultipart
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put

internal fun Route.rutasMarcas(b: Backend) {
    get("producto/marcas/listar-activos") {
        val filas = call.empresa(b).coleccion(MARCAS).filtrar { it.booleano("estado") != false }
        call.responder(filas.map { it.como<MarcaComboResponse>() }.sortedBy { it.nombre.lowercase() })
    }
    get("producto/marcas/listar-todos") {
        call.responder(call.empresa(b).coleccion(MARCAS).lista<MarcaResponse>().sortedBy { it.nombre.lowercase() })
    }
    get("producto/marcas/detalle/{id}") {
        call.responder(call.empresa(b).coleccion(MARCAS).requerirComo<MarcaResponse>(call.idParam()))
    }
    // Parte "marca": CrearMarcaRequest en JSON; parte "imagen" (opcional): la imagen WebP.
    post("producto/marcas/crear") {
        val e = call.empresa(b)
        val partes = call.recibirMultipart(b)
        val texto = partes.campos["marca"] ?: fallar(HttpStatusCode.BadRequest, "Falta la parte 'marca'")
        val req = runCatching { jsonBackend.decodeFromString<CrearMarcaRequest>(texto) }
            .getOrElse { fallar(HttpStatusCode.BadRequest, "La parte 'marca' no es válida") }
        val c = e.coleccion(MARCAS)
        val nombre = requerido(req.nombre, "nombre", "El nombre")
        unico(c.todos(), "nombre", nombre, null, "Ya existe una marca con ese nombre")
        val url = partes.archivos["imagen"]?.url
        val fila = c.crearDe(MarcaResponse(id = 0, nombre = nombre, descripcion = req.descripcion, urlImagen = url, estado = true))
        call.responder(fila.como<MarcaResponse>(), HttpStatusCode.Created)
    }
    put("producto/marcas/actualizar/{id}") {
        val c = call.empresa(b).coleccion(MARCAS)
        val id = call.idParam()
        c.requerir(id)
        val req = call.recibir<ActualizarMarcaRequest>()
        val nombre = requerido(req.nombre, "nombre", "El nombre")
        unico(c.todos(), "nombre", nombre, id, "Ya existe una marca con ese nombre")
        call.responder(c.actualizar(id, "nombre" to nombre, "descripcion" to req.descripcion).como<MarcaResponse>())
    }
    put("producto/marcas/{id}/actualizar-imagen") {
        val c = call.empresa(b).coleccion(MARCAS)
        val id = call.idParam()
        c.requerir(id)
        val imagen = call.recibirMultipart(b).archivos["imagen"] ?: fallar(HttpStatusCode.BadRequest, "Falta la imagen")
        call.responder(c.actualizar(id, "urlImagen" to imagen.url).como<MarcaResponse>())
    }
    delete("producto/marcas/eliminar/{id}") {
        call.empresa(b).coleccion(MARCAS).actualizar(call.idParam(), "estado" to false)
        call.responderVacio()
    }
    delete("producto/marcas/eliminar-fisico/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        val fila = e.coleccion(MARCAS).requerir(id)
        val usados = e.coleccion("productos").filtrar { it["marcaId"]?.let { m -> m.toString() == id.toString() } == true }.size
        if (usados > 0) fallar(HttpStatusCode.Conflict, "No se puede eliminar «${fila.texto("nombre")}»: la usan $usados producto(s)", "EN_USO")
        e.coleccion(MARCAS).eliminar(id)
        call.responderVacio()
    }
    post("producto/marcas/reactivar/{id}") {
        call.empresa(b).coleccion(MARCAS).actualizar(call.idParam(), "estado" to true)
        call.responderVacio()
    }
}
