// Stand-in for the program's backend (the MiTienda API), which can't be had: the product catalogue
// (departments, categories, brands, units of measure and product properties with their options),
// kept per company in the in-memory store.
package com.gartadex.TiendaAppSaaS.stubs.backend.catalogo

import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.PropiedadAsignadaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadOpcionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.Coleccion
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

/** Las rutas del catálogo de productos; se registra en Partes.kt como `Route::rutasCatalogo`. */
fun Route.rutasCatalogo(b: Backend) {
    rutasDepartamentos(b)
    rutasCategorias(b)
    rutasMarcas(b)
    rutasUnidadesMedida(b)
    rutasPropiedades(b)
}

// Nombres de las colecciones del catálogo.
internal const val DEPARTAMENTOS = "departamentos"
internal const val CATEGORIAS = "categorias-producto"
internal const val MARCAS = "marcas"
internal const val UNIDADES = "unidades-medida"
internal const val PROPIEDADES = "propiedades-producto"
internal const val OPCIONES = "propiedad-opciones"

/** 400 si [valor] está en blanco; si no, el valor sin espacios de los bordes. */
internal fun requerido(valor: String?, campo: String, etiqueta: String): String =
    valor?.trim()?.takeIf { it.isNotEmpty() }
        ?: fallar(HttpStatusCode.BadRequest, "$etiqueta es obligatorio", "VALIDACION", mapOf(campo to "$etiqueta es obligatorio"))

/** 409 si otra fila de [filas] (no [excepto]) ya tiene ese [campo] (sin distinguir mayúsculas). */
internal fun unico(filas: List<JsonObject>, campo: String, valor: String?, excepto: Long?, mensaje: String) {
    if (valor.isNullOrBlank()) return
    if (filas.any { it.long("id") != excepto && it.texto(campo)?.trim().equals(valor.trim(), ignoreCase = true) }) {
        fallar(HttpStatusCode.Conflict, mensaje, "DUPLICADO")
    }
}

/** Las opciones de una propiedad por su orden (solo activas si [soloActivas]). */
internal fun DatosEmpresa.opcionesDe(propiedadId: Long, soloActivas: Boolean = false): List<PropiedadOpcionResponse> =
    coleccion(OPCIONES).filtrar { it.long("propiedadId") == propiedadId && (!soloActivas || it.booleano("estado") != false) }
        .map { it.como<PropiedadOpcionResponse>() }
        .sortedWith(compareBy({ it.orden }, { it.id }))

/** La propiedad guardada con sus opciones. */
internal fun DatosEmpresa.propiedadCompleta(fila: JsonObject, soloOpcionesActivas: Boolean = false): PropiedadProductoResponse =
    fila.como<PropiedadProductoResponse>().copy(opciones = opcionesDe(fila.long("id")!!, soloOpcionesActivas))

/** Los ids de propiedades asignadas que guarda una fila (departamento o categoría). */
internal fun JsonObject.idsPropiedades(): List<Long> =
    (this["propiedadesIds"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.longOrNull } ?: emptyList()

/** Las propiedades de [ids] que existen y están activas, como asignación con su [origen]. */
internal fun DatosEmpresa.asignadas(ids: List<Long>, origen: String): List<PropiedadAsignadaResponse> {
    val propiedades = coleccion(PROPIEDADES)
    return ids.mapNotNull { id -> propiedades.obtener(id)?.takeIf { it.booleano("estado") != false } }.map { fila ->
        val p = propiedadCompleta(fila, soloOpcionesActivas = true)
        PropiedadAsignadaResponse(p.id, p.nombre, p.tipoDato, p.unidadMedida, p.icono, p.generaVariante, origen, p.opciones)
    }
}

/** Añade a la fila [id] de [coleccion] las propiedades [nuevas] (deben existir); sin repetir. */
internal fun DatosEmpresa.asignarPropiedades(coleccion: Coleccion, id: Long, nuevas: List<Long>) {
    val fila = coleccion.requerir(id)
    val propiedades = coleccion(PROPIEDADES)
    nuevas.forEach { if (propiedades.obtener(it) == null) fallar(HttpStatusCode.NotFound, "Propiedad $it no encontrada") }
    coleccion.actualizar(id, "propiedadesIds" to (fila.idsPropiedades() + nuevas).distinct())
}

/** Quita de la fila [id] de [coleccion] la propiedad [propiedadId] (404 si no estaba asignada). */
internal fun quitarPropiedad(coleccion: Coleccion, id: Long, propiedadId: Long) {
    val ids = coleccion.requerir(id).idsPropiedades()
    if (propiedadId !in ids) fallar(HttpStatusCode.NotFound, "La propiedad no está asignada")
    coleccion.actualizar(id, "propiedadesIds" to ids - propiedadId)
}
