// Stand-in for the program's backend (the MiTienda API), which can't be had: departments and their
// assigned product properties.
package com.gartadex.TiendaAppSaaS.stubs.backend.catalogo

import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request.ActualizarDepartamentoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request.CrearDepartamentoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoEdicionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.AsignarPropiedadesDepartamentoRequest
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.json.JsonObject

private fun JsonObject.departamento(): DepartamentoEdicionResponse = como()

private fun List<JsonObject>.enOrden() = sortedWith(compareBy({ it.long("orden") ?: 0 }, { it.long("id") }))

internal fun Route.rutasDepartamentos(b: Backend) {
    get("departamentos/listar-activos") {
        val filas = call.empresa(b).coleccion(DEPARTAMENTOS).filtrar { it.booleano("activo") != false }.enOrden()
        call.responder(filas.map { it.como<DepartamentoSimpleResponse>() })
    }
    get("departamentos/listar-todos") {
        call.responder(call.empresa(b).coleccion(DEPARTAMENTOS).todos().enOrden().map { it.departamento() })
    }
    get("departamentos/detalle/{id}") {
        call.responder(call.empresa(b).coleccion(DEPARTAMENTOS).requerir(call.idParam()).departamento())
    }
    post("departamentos/crear") {
        val e = call.empresa(b)
        val req = call.recibir<CrearDepartamentoRequest>()
        val c = e.coleccion(DEPARTAMENTOS)
        val nombre = requerido(req.nombre, "nombre", "El nombre")
        unico(c.todos(), "nombre", nombre, null, "Ya existe un departamento con ese nombre")
        val fila = c.crearDe(
            DepartamentoEdicionResponse(
                id = 0, nombre = nombre, icono = req.icono, orden = c.todos().size + 1,
                descripcion = req.descripcion, activo = true, esSistema = false, fechaCreacion = e.ahora(),
            ),
            "propiedadesIds" to emptyList<Long>(),
        )
        call.responder(fila.departamento(), HttpStatusCode.Created)
    }
    put("departamentos/actualizar/{id}") {
        val c = call.empresa(b).coleccion(DEPARTAMENTOS)
        val id = call.idParam()
        val actual = c.requerir(id)
        if (actual.booleano("esSistema") == true) fallar(HttpStatusCode.Conflict, "Un departamento de sistema no se puede modificar")
        val req = call.recibir<ActualizarDepartamentoRequest>()
        val nombre = requerido(req.nombre, "nombre", "El nombre")
        unico(c.todos(), "nombre", nombre, id, "Ya existe un departamento con ese nombre")
        call.responder(c.actualizar(id, "nombre" to nombre, "descripcion" to req.descripcion, "icono" to req.icono).departamento())
    }
    post("departamentos/reactivar/{id}") {
        val c = call.empresa(b).coleccion(DEPARTAMENTOS)
        c.actualizar(call.idParam(), "activo" to true)
        call.responderVacio()
    }
    delete("departamentos/eliminar/{id}") {
        val c = call.empresa(b).coleccion(DEPARTAMENTOS)
        val id = call.idParam()
        if (c.requerir(id).booleano("esSistema") == true) fallar(HttpStatusCode.Conflict, "Un departamento de sistema no se puede desactivar")
        c.actualizar(id, "activo" to false)
        call.responderVacio()
    }
    delete("departamentos/eliminar-fisico/{id}") {
        val e = call.empresa(b)
        val c = e.coleccion(DEPARTAMENTOS)
        val id = call.idParam()
        if (c.requerir(id).booleano("esSistema") == true) fallar(HttpStatusCode.Conflict, "Un departamento de sistema no se puede eliminar")
        val categorias = e.coleccion(CATEGORIAS).filtrar { it.long("departamentoId") == id }.size
        if (categorias > 0) {
            fallar(HttpStatusCode.Conflict, "No se puede eliminar: el departamento tiene $categorias categoría(s)", "EN_USO")
        }
        c.eliminar(id)
        call.responderVacio()
    }
    post("departamentos/{departamentoId}/propiedades/asignar") {
        val e = call.empresa(b)
        val req = call.recibir<AsignarPropiedadesDepartamentoRequest>()
        e.asignarPropiedades(e.coleccion(DEPARTAMENTOS), call.idParam("departamentoId"), req.propiedadesIds)
        call.responderVacio()
    }
    get("departamentos/{departamentoId}/propiedades/listar") {
        val e = call.empresa(b)
        val fila = e.coleccion(DEPARTAMENTOS).requerir(call.idParam("departamentoId"))
        call.responder(e.asignadas(fila.idsPropiedades(), "DEPARTAMENTO"))
    }
    delete("departamentos/{departamentoId}/propiedades/eliminar/{propiedadId}") {
        quitarPropiedad(call.empresa(b).coleccion(DEPARTAMENTOS), call.idParam("departamentoId"), call.idParam("propiedadId"))
        call.responderVacio()
    }
}
