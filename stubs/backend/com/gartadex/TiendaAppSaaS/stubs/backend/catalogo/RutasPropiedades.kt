// Stand-in for the program's backend (the MiTienda API), which can't be had: product properties and
// their options (added one by one or in batch, renamed, coloured, reordered, deactivated), and the
// products that use a property.
package com.gartadex.TiendaAppSaaS.stubs.backend.catalogo

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.request.ValorPropiedadItemRequest
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ValorPropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.ActualizarOpcionRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.CrearOpcionLoteRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.CrearOpcionRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.PropiedadProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.ProductoUsandoPropiedadResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadOpcionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.idParam
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.noEncontrado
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
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** Tipos de dato que acepta una propiedad. */
private val TIPOS = setOf("TEXTO", "NUMERO", "BOOLEANO", "LISTA", "COLOR", "FECHA")

/** La opción [opcionId] de la propiedad [propiedadId] (404 si no es de ella). */
private fun DatosEmpresa.opcion(propiedadId: Long, opcionId: Long): JsonObject =
    coleccion(OPCIONES).obtener(opcionId)?.takeIf { it.long("propiedadId") == propiedadId } ?: noEncontrado("Opción")

/** Crea las opciones [valores] de la propiedad al final de su orden; 409 si alguna ya existe. */
private fun DatosEmpresa.crearOpciones(propiedadId: Long, valores: List<String>): List<PropiedadOpcionResponse> {
    val c = coleccion(OPCIONES)
    val limpios = valores.map { it.trim() }.filter { it.isNotEmpty() }
    if (limpios.isEmpty()) fallar(HttpStatusCode.BadRequest, "Escribe al menos una opción", "VALIDACION")
    val existentes = c.filtrar { it.long("propiedadId") == propiedadId }
    val repetidas = limpios.groupBy { it.lowercase() }.filter { it.value.size > 1 }.keys +
        limpios.filter { v -> existentes.any { it.texto("valor").equals(v, ignoreCase = true) } }.map { it.lowercase() }
    if (repetidas.isNotEmpty()) fallar(HttpStatusCode.Conflict, "Ya existe la opción «${repetidas.first()}»", "DUPLICADO")
    var orden = (existentes.maxOfOrNull { it.long("orden") ?: 0 } ?: 0).toInt()
    return limpios.map { valor ->
        c.crearDe(PropiedadOpcionResponse(id = 0, propiedadId = propiedadId, valor = valor, orden = ++orden, estado = true))
            .como<PropiedadOpcionResponse>()
    }
}

private fun validar(req: PropiedadProductoRequest): String {
    val nombre = requerido(req.nombre, "nombre", "El nombre")
    if (req.tipoDato.uppercase() !in TIPOS) fallar(HttpStatusCode.BadRequest, "Tipo de dato no válido", "VALIDACION", mapOf("tipoDato" to "Tipo de dato no válido"))
    return nombre
}

/** ¿Menciona [id] como propiedadId algún objeto dentro de [valor]? (los valores de propiedad de un producto). */
private fun usaPropiedad(valor: JsonElement?, id: Long): Boolean = when (valor) {
    is JsonObject -> valor.long("propiedadId") == id || valor.values.any { usaPropiedad(it, id) }
    is JsonArray -> valor.any { usaPropiedad(it, id) }
    else -> false
}

private fun DatosEmpresa.productosUsando(id: Long): List<ProductoUsandoPropiedadResponse> =
    coleccion("productos").filtrar { p -> p.any { (campo, v) -> campo != "id" && usaPropiedad(v, id) } }
        .map { ProductoUsandoPropiedadResponse(it.long("id")!!, it.texto("codigoInterno"), it.texto("nombre").orEmpty()) }

/** Los valores de propiedad que guarda un producto, con los datos de su propiedad y opción (400/404 si no son de la empresa). */
internal fun DatosEmpresa.valoresPropiedad(items: List<ValorPropiedadItemRequest>): List<ValorPropiedadProductoResponse> = items.map { v ->
    val p = coleccion(PROPIEDADES).obtener(v.propiedadId)
        ?: fallar(HttpStatusCode.BadRequest, "La propiedad ${v.propiedadId} no existe", errores = mapOf("propiedadId" to "No existe"))
    val o = v.opcionId?.let { opcion(v.propiedadId, it) }
    ValorPropiedadProductoResponse(
        id = backend.nuevoId(), propiedadId = v.propiedadId, propiedadNombre = p.texto("nombre"), tipoDato = p.texto("tipoDato"),
        unidadMedida = p.texto("unidadMedida"), icono = p.texto("icono"), opcionId = o?.long("id"), opcionValor = o?.texto("valor"),
        opcionColorRgba = o?.texto("colorRgba"), valorTexto = v.valorTexto, valor = o?.texto("valor") ?: v.valorTexto,
    )
}

internal fun Route.rutasPropiedades(b: Backend) {
    get("producto/propiedades/listar/activas") {
        val e = call.empresa(b)
        call.responder(e.coleccion(PROPIEDADES).filtrar { it.booleano("estado") != false }.map { e.propiedadCompleta(it, true) })
    }
    get("producto/propiedades/listar/todas") {
        val e = call.empresa(b)
        call.responder(e.coleccion(PROPIEDADES).todos().map { e.propiedadCompleta(it) })
    }
    get("producto/propiedades/detalle/{id}") {
        val e = call.empresa(b)
        call.responder(e.propiedadCompleta(e.coleccion(PROPIEDADES).requerir(call.idParam())))
    }
    post("producto/propiedades/crear") {
        val e = call.empresa(b)
        val req = call.recibir<PropiedadProductoRequest>()
        val c = e.coleccion(PROPIEDADES)
        val nombre = validar(req)
        unico(c.todos(), "nombre", nombre, null, "Ya existe una propiedad con ese nombre")
        val fila = c.crearDe(
            PropiedadProductoResponse(
                id = 0, nombre = nombre, tipoDato = req.tipoDato.uppercase(), unidadMedida = req.unidadMedida,
                icono = req.icono, esFiltrable = req.esFiltrable, generaVariante = req.generaVariante,
                estado = true, fechaCreacion = e.ahora(),
            )
        )
        req.opciones?.filter { it.isNotBlank() }?.takeIf { it.isNotEmpty() }?.let { e.crearOpciones(fila.long("id")!!, it) }
        call.responder(e.propiedadCompleta(fila), HttpStatusCode.Created)
    }
    put("producto/propiedades/actualizar/{id}") {
        val e = call.empresa(b)
        val c = e.coleccion(PROPIEDADES)
        val id = call.idParam()
        c.requerir(id)
        val req = call.recibir<PropiedadProductoRequest>()
        val nombre = validar(req)
        unico(c.todos(), "nombre", nombre, id, "Ya existe una propiedad con ese nombre")
        val fila = c.actualizar(
            id, "nombre" to nombre, "tipoDato" to req.tipoDato.uppercase(), "unidadMedida" to req.unidadMedida,
            "icono" to req.icono, "esFiltrable" to req.esFiltrable, "generaVariante" to req.generaVariante,
        )
        // Las opciones que trae y la propiedad aún no tiene se añaden al final.
        val actuales = e.opcionesDe(id).map { it.valor.lowercase() }.toSet()
        req.opciones?.map { it.trim() }?.filter { it.isNotEmpty() && it.lowercase() !in actuales }?.distinctBy { it.lowercase() }
            ?.takeIf { it.isNotEmpty() }?.let { e.crearOpciones(id, it) }
        call.responder(e.propiedadCompleta(fila))
    }
    delete("producto/propiedades/eliminar/{id}") {
        call.empresa(b).coleccion(PROPIEDADES).actualizar(call.idParam(), "estado" to false)
        call.responderVacio()
    }
    post("producto/propiedades/reactivar/{id}") {
        call.empresa(b).coleccion(PROPIEDADES).actualizar(call.idParam(), "estado" to true)
        call.responderVacio()
    }
    // Solo si ningún producto la usa; la quita también de departamentos y categorías.
    delete("producto/propiedades/eliminar-fisico/{id}") {
        val e = call.empresa(b)
        val id = call.idParam()
        val fila = e.coleccion(PROPIEDADES).requerir(id)
        val usando = e.productosUsando(id).size
        if (usando > 0) fallar(HttpStatusCode.Conflict, "No se puede eliminar «${fila.texto("nombre")}»: la usan $usando producto(s)", "EN_USO")
        for (nombre in listOf(DEPARTAMENTOS, CATEGORIAS)) {
            val c = e.coleccion(nombre)
            c.filtrar { id in it.idsPropiedades() }.forEach { c.actualizar(it.long("id")!!, "propiedadesIds" to it.idsPropiedades() - id) }
        }
        e.coleccion(OPCIONES).filtrar { it.long("propiedadId") == id }.forEach { e.coleccion(OPCIONES).eliminar(it.long("id")!!) }
        e.coleccion(PROPIEDADES).eliminar(id)
        call.responderVacio()
    }
    get("producto/propiedades/{id}/productos-usando") {
        val e = call.empresa(b)
        e.coleccion(PROPIEDADES).requerir(call.idParam())
        call.responder(e.productosUsando(call.idParam()))
    }
    get("producto/propiedades/{propiedadId}/opciones/listar") {
        val e = call.empresa(b)
        val id = call.idParam("propiedadId")
        e.coleccion(PROPIEDADES).requerir(id)
        call.responder(e.opcionesDe(id))
    }
    post("producto/propiedades/{propiedadId}/opciones/crear") {
        val e = call.empresa(b)
        val id = call.idParam("propiedadId")
        e.coleccion(PROPIEDADES).requerir(id)
        val req = call.recibir<CrearOpcionRequest>()
        val creada = e.crearOpciones(id, listOf(req.valor)).first()
        val final = req.orden?.let { e.coleccion(OPCIONES).actualizar(creada.id, "orden" to it).como<PropiedadOpcionResponse>() } ?: creada
        call.responder(final, HttpStatusCode.Created)
    }
    post("producto/propiedades/{propiedadId}/opciones/crear-lote") {
        val e = call.empresa(b)
        val id = call.idParam("propiedadId")
        e.coleccion(PROPIEDADES).requerir(id)
        call.responder(e.crearOpciones(id, call.recibir<CrearOpcionLoteRequest>().valores), HttpStatusCode.Created)
    }
    put("producto/propiedades/{propiedadId}/opciones/actualizar/{opcionId}") {
        val e = call.empresa(b)
        val id = call.idParam("propiedadId")
        val opcionId = call.idParam("opcionId")
        e.opcion(id, opcionId)
        val req = call.recibir<ActualizarOpcionRequest>()
        val valor = requerido(req.valor, "valor", "El valor")
        unico(e.coleccion(OPCIONES).filtrar { it.long("propiedadId") == id }, "valor", valor, opcionId, "Ya existe la opción «$valor»")
        val cambios = buildList<Pair<String, Any?>> {
            add("valor" to valor)
            req.orden?.let { add("orden" to it) }
            req.colorRgba?.let { add("colorRgba" to it.ifBlank { null }) }
        }
        call.responder(e.coleccion(OPCIONES).actualizar(opcionId, *cambios.toTypedArray()).como<PropiedadOpcionResponse>())
    }
    delete("producto/propiedades/{propiedadId}/opciones/eliminar/{opcionId}") {
        val e = call.empresa(b)
        val opcionId = call.idParam("opcionId")
        e.opcion(call.idParam("propiedadId"), opcionId)
        e.coleccion(OPCIONES).actualizar(opcionId, "estado" to false)
        call.responderVacio()
    }
    post("producto/propiedades/{propiedadId}/opciones/reactivar/{opcionId}") {
        val e = call.empresa(b)
        val opcionId = call.idParam("opcionId")
        e.opcion(call.idParam("propiedadId"), opcionId)
        e.coleccion(OPCIONES).actualizar(opcionId, "estado" to true)
        call.responderVacio()
    }
    put("producto/propiedades/{propiedadId}/opciones/reordenar") {
        val e = call.empresa(b)
        val id = call.idParam("propiedadId")
        val ids = call.recibir<List<Long>>()
        ids.forEach { e.opcion(id, it) }
        ids.forEachIndexed { i, opcionId -> e.coleccion(OPCIONES).actualizar(opcionId, "orden" to i + 1) }
        call.responderVacio()
    }
}
