// Stand-in for the program's backend (the MiTienda API), which can't be had: the company's sales
// settings (configuracion/ventas) that the point of sale reads at start and the settings screen edits.
package com.gartadex.TiendaAppSaaS.stubs.backend.pos

import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.remote.request.ActualizarConfiguracionVentasRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.remote.response.ConfiguracionVentasResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.fallar
import com.gartadex.TiendaAppSaaS.stubs.backend.recibir
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.put

private const val CONFIG_VENTAS = "configuracion-ventas"

private val REDONDEOS = setOf("ENTERO", "MEDIO", "CUARTO")
private val DUPLICADOS = setOf("INCREMENTAR", "NUEVA_LINEA")
private val ORDENES = setOf("PRECIO_ASC", "PRECIO_DESC", "CANTIDAD", "NOMBRE")
private val FORMATOS = setOf("TICKET", "PROFESIONAL")
private val TIPOS_VENTA = setOf("DIRECTA", "CON_PREPARACION", "CON_PREP_Y_ENTREGA")

/** La config guardada de la empresa; sin guardar, la de fábrica (los valores por defecto del programa). */
fun DatosEmpresa.configuracionVentas(): ConfiguracionVentasResponse =
    documento(CONFIG_VENTAS)?.como<ConfiguracionVentasResponse>() ?: ConfiguracionVentasResponse(
        margenMinimoPct = 10.0, margenDefaultPct = 30.0, tipoRedondeo = listOf("ENTERO"),
        mostrarBotonCostos = true, autorellenarEfectivo = true, autoSeleccionarCf = true,
        comportamientoDuplicado = "INCREMENTAR", ordenPresentaciones = "PRECIO_ASC", mostrarSelloDetalle = false,
        formatoCompartir = "TICKET", tipoVenta = "DIRECTA", maxVentasLocal = 0,
        guardarLocalPrincipal = false, logoutAlCerrarTurno = false,
    )

fun Route.rutasConfiguracionVentas(b: Backend) {
    get("configuracion/ventas") {
        call.responder(call.empresa(b).configuracionVentas())
    }
    put("configuracion/ventas") {
        val r = call.recibir<ActualizarConfiguracionVentasRequest>()
        val errores = buildMap {
            if (r.margenMinimoPct !in 0.0..100.0) put("margenMinimoPct", "0 a 100")
            if (r.margenDefaultPct !in 0.0..100.0) put("margenDefaultPct", "0 a 100")
            if (r.margenDefaultPct < r.margenMinimoPct) put("margenDefaultPct", "No puede ser menor que el margen mínimo")
            if (r.tipoRedondeo.isEmpty() || r.tipoRedondeo.any { it !in REDONDEOS }) put("tipoRedondeo", REDONDEOS.joinToString())
            if (r.comportamientoDuplicado !in DUPLICADOS) put("comportamientoDuplicado", DUPLICADOS.joinToString())
            if (r.ordenPresentaciones !in ORDENES) put("ordenPresentaciones", ORDENES.joinToString())
            if (r.formatoCompartir !in FORMATOS) put("formatoCompartir", FORMATOS.joinToString())
            if (r.tipoVenta !in TIPOS_VENTA) put("tipoVenta", TIPOS_VENTA.joinToString())
            if (r.maxVentasLocal < 0) put("maxVentasLocal", "0 o más")
        }
        if (errores.isNotEmpty()) fallar(HttpStatusCode.BadRequest, "Configuración de ventas no válida", errores = errores)
        val nueva = ConfiguracionVentasResponse(
            margenMinimoPct = r.margenMinimoPct, margenDefaultPct = r.margenDefaultPct, tipoRedondeo = r.tipoRedondeo.distinct(),
            mostrarBotonCostos = r.mostrarBotonCostos, autorellenarEfectivo = r.autorellenarEfectivo,
            autoSeleccionarCf = r.autoSeleccionarCf, comportamientoDuplicado = r.comportamientoDuplicado,
            ordenPresentaciones = r.ordenPresentaciones, mostrarSelloDetalle = r.mostrarSelloDetalle,
            formatoCompartir = r.formatoCompartir, tipoVenta = r.tipoVenta, maxVentasLocal = r.maxVentasLocal,
            guardarLocalPrincipal = r.guardarLocalPrincipal, logoutAlCerrarTurno = r.logoutAlCerrarTurno,
        )
        call.empresa(b).guardarDocumento(CONFIG_VENTAS, aJson(nueva))
        call.responder(nueva)
    }
}
