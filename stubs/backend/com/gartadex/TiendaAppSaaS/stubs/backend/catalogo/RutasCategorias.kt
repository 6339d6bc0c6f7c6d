// Stand-in for the program's backend (the MiTienda API), which can't be had: product categories
// (each in a department), their order and their assigned properties (own and inherited).
package com.gartadex.TiendaAppSaaS.stubs.backend.catalogo

import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.ActualizarCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.AsignarPropiedadesCategoriaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.CrearCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.MoverCategoriasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.ReordenarCategoriasRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaBasicaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse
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
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.json.JsonObject

private fun JsonObject.categoria(): CategoriaProductoResponse = como()

private fun List<JsonObject>.enOrden() = sortedWith(compareBy({ it.long("orden") ?: 0 }, { it.long("id") }))

private fun JsonObject.activa() = booleano("activo") != false

internal fun Route.rutasCategorias(b: Backend) {
    get("categorias-producto/listar-todos") {
        call.responder(call.empresa(b).coleccion(CATEGORIAS).todos().enOrden().map { it.categoria() })
    }
    get("categorias-producto/listar-todos-ui") {
        val e = call.empresa(b)
        val departamentos = e.coleccion(DEPARTAMENTOS)
        call.responder(e.coleccion(CATEGORIAS).filtrar { it.activa() }.enOrden().map { fila ->
            val dep = fila.long("departamentoId")?.let { departamentos.obtener(it) }
            CategoriaBasicaResponse(
                fila.long("id")!!, fila.texto("nombre").orEmpty(), fila.texto("icono"),
                fila.long("departamentoId") ?: 0, dep?.texto("nombre").orEmpty(), dep?.texto("icono"),
            )
        })
    }
    get("categorias-producto/combo") {
        call.responder(call.empresa(b).coleccion(CATEGORIAS).filtrar { it.activa() }.enOrden().map { it.como<CategoriaProductoComboResponse>() })
    }
    get("categorias-producto/departamento/{departamentoId}") {
        val e = call.empresa(b)
        val depId = call.idParam("departamentoId")
        e.coleccion(DEPARTAMENTOS).requerir(depId)
        call.responder(e.coleccion(CATEGORIAS).filtrar { it.long("departamentoId") == depId && it.activa() }.enOrden().map { it.categoria() })
    }
    get("categorias-producto/{id}") {
        call.responder(call.empresa(b).coleccion(CATEGORIAS).requerir(call.idParam()).categoria())
    }
    post("categorias-producto/crear") {
        val e = call.empresa(b)
        val req = call.recibir<CrearCategoriaProductoRequest>()
        e.coleccion(DEPARTAMENTOS).requerir(req.departamentoId)
        val c = e.coleccion(CATEGORIAS)
        val nombre = requerido(req.nombre, "nombre", "El nombre")
        val hermanas = c.filtrar { it.long("departamentoId") == req.departamentoId }
        unico(hermanas, "nombre", nombre, null, "Ya existe una categoría con ese nombre en el departamento")
        unico(c.todos(), "codigoInterno", req.codigoInterno, null, "Ya existe una categoría con ese código interno")
        val fila = c.crearDe(
            CategoriaProductoResponse(
                id = 0, departamentoId = req.departamentoId, nombre = nombre, descripcion = req.descripcion,
                icono = req.icono, orden = hermanas.size + 1, codigoInterno = req.codigoInterno?.trim(),
                activo = true, fechaCreacion = e.ahora(),
            ),
            "propiedadesIds" to emptyList<Long>(),
        )
        call.responder(fila.categoria(), HttpStatusCode.Created)
    }
    put("categorias-producto/actualizar/{id}") {
        val c = call.empresa(b).coleccion(CATEGORIAS)
        val id = call.idParam()
        val actual = c.requerir(id)
        val req = call.recibir<ActualizarCategoriaProductoRequest>()
        val nombre = requerido(req.nombre, "nombre", "El nombre")
        unico(c.filtrar { it.long("departamentoId") == actual.long("departamentoId") }, "nombre", nombre, id, "Ya existe una categoría con ese nombre en el departamento")
        unico(c.todos(), "codigoInterno", req.codigoInterno, id, "Ya existe una categoría con ese código interno")
        val fila = c.actualizar(id, "nombre" to nombre, "descripcion" to req.descripcion, "icono" to req.icono, "codigoInterno" to req.codigoInterno?.trim())
        call.responder(fila.categoria())
    }
    post("categorias-producto/mover") {
        val e = call.empresa(b)
        val req = call.recibir<MoverCategoriasRequest>()
        e.coleccion(DEPARTAMENTOS).requerir(req.nuevoDepartamentoId)
        val c = e.coleccion(CATEGORIAS)
        val fila = c.requerir(req.idCategoriaAMover)
        unico(c.filtrar { it.long("departamentoId") == req.nuevoDepartamentoId }, "nombre", fila.texto("nombre"), req.idCategoriaAMover, "Ya existe una categoría con ese nombre en el departamento")
        val orden = c.filtrar { it.long("departamentoId") == req.nuevoDepartamentoId }.size + 1
        c.actualizar(req.idCategoriaAMover, "departamentoId" to req.nuevoDepartamentoId, "orden" to orden)
        call.responderVacio()
    }
    post("categorias-producto/reordenar") {
        val c = call.empresa(b).coleccion(CATEGORIAS)
        val req = call.recibir<ReordenarCategoriasRequest>()
        req.idsOrdenados.forEach { c.requerir(it) }
        req.idsOrdenados.forEachIndexed { i, id -> c.actualizar(id, "orden" to i + 1) }
        call.responderVacio()
    }
    post("categorias-producto/reactivar/{id}") {
        call.empresa(b).coleccion(CATEGORIAS).actualizar(call.idParam(), "activo" to true)
        call.responderVacio()
    }
    delete("categorias-producto/eliminar/{id}") {
        call.empresa(b).coleccion(CATEGORIAS).actualizar(call.idParam(), "activo" to false)
        call.responderVacio()
    }
    delete("categorias-producto/eliminar-fisico/{id}") {
        val c = call.empresa(b).coleccion(CATEGORIAS)
        c.requerir(call.idParam())
        c.eliminar(call.idParam())
        call.responderVacio()
    }
    post("categorias-producto/{categoriaId}/propiedades/asignar") {
        val e = call.empresa(b)
        val req = call.recibir<AsignarPropiedadesCategoriaRequest>()
        e.asignarPropiedades(e.coleccion(CATEGORIAS), call.idParam("categoriaId"), req.propiedadesIds)
        call.responderVacio()
    }
    // Las finales: las del departamento (heredadas) y luego las propias que no repiten una heredada.
    get("categorias-producto/{categoriaId}/propiedades/finales") {
        val e = call.empresa(b)
        val fila = e.coleccion(CATEGORIAS).requerir(call.idParam("categoriaId"))
        val heredadas = fila.long("departamentoId")?.let { e.coleccion(DEPARTAMENTOS).obtener(it) }?.idsPropiedades() ?: emptyList()
        val propias = fila.idsPropiedades().filter { it !in heredadas }
        call.responder(e.asignadas(heredadas, "DEPARTAMENTO") + e.asignadas(propias, "CATEGORIA"))
    }
    delete("categorias-producto/{categoriaId}/propiedades/eliminar/{propiedadId}") {
        quitarPropiedad(call.empresa(b).coleccion(CATEGORIAS), call.idParam("categoriaId"), call.idParam("propiedadId"))
        call.responderVacio()
    }
}
