// Stand-in for the program's backend (the MiTienda API), which can't be had: units of measure.
package com.gartadex.TiendaAppSaaS.stubs.backend.catalogo

import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.ActualizarUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.CrearUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.responderVacio
import com.gartadex.TiendaAppSaaS.stubs.backend.sesion
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put

internal fun Route.rutasUnidadesMedida(b: Backend) {
    get("producto/unidades-medida/listar-todos") {
        call.responder(call.empresa(b).coleccion(UNIDADES).lista<UnidadMedidaResponse>().sortedBy { it.nombre.lowercase() })
    }
    get("producto/unidades-medida/combo") {
        val filas = call.empresa(b).coleccion(UNIDADES).filtrar { it.booleano("activo") != false }
        call.responder(filas.map { it.como<UnidadMedidaComboResponse>() }.sortedBy { it.nombre.orEmpty().lowercase() })
    }
    get("producto/unidades-medida/{id}") {
        call.responder(call.empresa(b).coleccion(UNIDADES).requerirComo<UnidadMedidaResponse>(call.idParam()))
    }
    post("producto/unidades-medida/crear") {
        val e = call.empresa(b)
        val req = call.recibir<CrearUnidadMedidaRequest>()
        val c = e.coleccion(UNIDADES)
        val nombre = requerido(req.nombre, "nombre", "El nombre")
        val abreviatura = requerido(req.abreviatura, "abreviatura", "La abreviatura")
        unico(c.todos(), "nombre", nombre, null, "Ya existe una unidad de medida con ese nombre")
        unico(c.todos(), "abreviatura", abreviatura, null, "Ya existe una unidad de medida con esa abreviatura")
        val fila = c.crearDe(
            UnidadMedidaResponse(
                id = 0, nombre = nombre, abreviatura = abreviatura, codigoSistema = req.codigoSistema?.trim(),
                descripcion = req.descripcion, icono = req.icono, activo = true,
                creadoPor = call.sesion(b).usuarioEmpresaId, creadoEn = e.ahora(),
            )
        )
        call.responder(fila.como<UnidadMedidaResponse>(), HttpStatusCode.Created)
    }
    put("producto/unidades-medida/actualizar/{id}") {
        val c = call.empresa(b).coleccion(UNIDADES)
        val id = call.idParam()
        c.requerir(id)
        val req = call.recibir<ActualizarUnidadMedidaRequest>()
        val nombre = requerido(req.nombre, "nombre", "El nombre")
        val abreviatura = requerido(req.abreviatura, "abreviatura", "La abreviatura")
        unico(c.todos(), "nombre", nombre, id, "Ya existe una unidad de medida con ese nombre")
        unico(c.todos(), "abreviatura", abreviatura, id, "Ya existe una unidad de medida con esa abreviatura")
        val fila = c.actualizar(
            id, "nombre" to nombre, "abreviatura" to abreviatura, "codigoSistema" to req.codigoSistema?.trim(),
            "descripcion" to req.descripcion, "icono" to req.icono,
        )
        call.responder(fila.como<UnidadMedidaResponse>())
    }
    post("producto/unidades-medida/reactivar/{id}") {
        call.empresa(b).coleccion(UNIDADES).actualizar(call.idParam(), "activo" to true)
        call.responderVacio()
    }
    delete("producto/unidades-medida/eliminar/{id}") {
        call.empresa(b).coleccion(UNIDADES).actualizar(call.idParam(), "activo" to false)
        call.responderVacio()
    }
}
