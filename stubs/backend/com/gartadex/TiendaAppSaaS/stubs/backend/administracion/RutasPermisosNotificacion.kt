// Stand-in for the backend's notification matrix (notificaciones/catalogo, notificaciones/permisos): the
// categories the backend sends, and which of them each user of the company receives and with what detail.
package com.gartadex.TiendaAppSaaS.stubs.backend.administracion

import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.request.ConfigurarPermisoRequest
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.CategoriaNotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.PermisoNotificacionResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.con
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
import io.ktor.server.routing.get
import io.ktor.server.routing.put

internal const val PERMISOS = "permisos-notificacion"

/** Las categorías que envía este backend, por módulo. */
val CATEGORIAS_NOTIFICACION = listOf(
    CategoriaNotificacionResponse("SISTEMA", "Inicios de sesión en tu cuenta", null, "General", false),
    CategoriaNotificacionResponse("VENTA", "Ventas realizadas o anuladas", null, "Ventas", true),
    CategoriaNotificacionResponse("COTIZACION", "Cotizaciones por vencer", null, "Cotizaciones", false),
    CategoriaNotificacionResponse("APERTURA_CAJA", "Turnos abiertos y cerrados", null, "Caja", true),
    CategoriaNotificacionResponse("FUENTE", "Movimientos manuales de fuentes de dinero", null, "Fuentes", true),
    CategoriaNotificacionResponse("COMPRA", "Compras aplicadas con saldo por pagar", null, "Compras", true),
    CategoriaNotificacionResponse("GASTO", "Gastos registrados", null, "Gastos", true),
    CategoriaNotificacionResponse("PRODUCTO", "Productos bajo mínimo y transferencias", null, "Inventario", false),
    CategoriaNotificacionResponse("CLIENTE", "Abonos de clientes a su crédito", null, "Credito", true),
)

fun Route.rutasPermisosNotificacion(b: Backend) {
    get("notificaciones/catalogo") { call.responder(CATEGORIAS_NOTIFICACION) }
    get("notificaciones/permisos/{id}") {
        val e = call.empresa(b)
        val ue = call.idParam()
        call.responder(e.coleccion(PERMISOS).filtrar { it.long("usuarioEmpresaId") == ue }.map { it.como<PermisoNotificacionResponse>() })
    }
    put("notificaciones/permisos") {
        val e = call.empresa(b)
        val r = call.recibir<ConfigurarPermisoRequest>()
        if (CATEGORIAS_NOTIFICACION.none { it.codigo == r.categoriaCodigo }) {
            fallar(HttpStatusCode.BadRequest, "Categoría desconocida", errores = mapOf("categoriaCodigo" to "Inválida"))
        }
        val fila = aJson(PermisoNotificacionResponse(r.categoriaCodigo, r.permitido, r.nivelDetalle)).con("usuarioEmpresaId" to r.usuarioEmpresaId)
        val previa = e.coleccion(PERMISOS).filtrar { it.long("usuarioEmpresaId") == r.usuarioEmpresaId && it.texto("categoriaCodigo") == r.categoriaCodigo }.firstOrNull()
        if (previa != null) e.coleccion(PERMISOS).guardar(previa.long("id")!!, fila) else e.coleccion(PERMISOS).crear(fila)
        call.responderVacio()
    }
}
