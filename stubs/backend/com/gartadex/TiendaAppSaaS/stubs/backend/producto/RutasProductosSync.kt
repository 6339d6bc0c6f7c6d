// Stand-in for the program's backend (the MiTienda API), which can't be had: the delta sync of the product
// catalogue (products with their presentations) that the desktop keeps offline for the POS and the combo picker.
package com.gartadex.TiendaAppSaaS.stubs.backend.producto

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.sync.CodigoBarraSecundarioResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.sync.PresentacionSyncResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.sync.ProductoSyncResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.sync.ProductoSyncWrapperResponse
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.booleano
import com.gartadex.TiendaAppSaaS.stubs.backend.como
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.responder
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlinx.serialization.json.JsonObject

private fun Decimal?.num(): Double = this?.toString()?.toDoubleOrNull() ?: 0.0

private fun PresentacionProductoResponse.sync() = PresentacionSyncResponse(
    id = id, productoId = productoId, codigoBarras = codigoBarras, nombrePresentacion = nombrePresentacion,
    tipoPresentacion = tipoPresentacion.ifBlank { "VENTA" }, esPrincipal = esPrincipal, factorConversion = factorConversion.num(),
    cantidadMinimaVenta = cantidadMinimaVenta.num(), precioVenta = precioVenta.num(), precioDescuento = precioDescuento?.num(),
    precioOferta = precioOferta?.num(), precioFavorito = precioFavorito == true, permitirDescuento = permitirDescuento == true,
    activoOferta = activoOferta == true, fechaInicioOferta = fechaInicioOferta, fechaFinOferta = fechaFinOferta,
    visibleEnVenta = visibleEnVenta != false, activo = activo, unidadMedidaId = unidadMedidaId.takeIf { it > 0 },
    unidadNombre = unidadNombre, unidadAbreviatura = unidadAbreviatura,
    codigosBarrasSecundarios = listCodigosBarrasecundarios?.map { CodigoBarraSecundarioResponse(it.id, it.codigoBarras, it.descripcionVariante) },
    tipoCambio = tipoCambio, diasVigenciaCambio = diasVigenciaCambio, subdivisionesInformativas = subdivisionesInformativas,
    activarDescuentoAutomatico = activarDescuentoAutomatico == true, cantidadMinDescuentoAut = cantidadMinDescuentoAut?.num(),
)

private fun JsonObject.productoSync(presentaciones: List<PresentacionSyncResponse>) = ProductoSyncResponse(
    id = long("id")!!, codigoInterno = texto("codigoInterno").orEmpty(), nombre = texto("nombre").orEmpty(),
    nombreFacturacion = texto("nombreFacturacion"), descripcion = texto("descripcion"), etiquetas = texto("etiquetas"),
    controlaStock = booleano("controlaStock") == true, requiereVencimiento = booleano("requiereVencimiento") == true,
    stockActual = decimal("stockActual").toDouble(), stockMinimo = decimal("stockMinimo").toDouble(),
    nivelReposicion = decimal("nivelReposicion").toDouble(),
    precioCostoReferencia = (if (texto("precioCostoReferencia") != null) decimal("precioCostoReferencia") else decimal("precioCosto")).toDouble(),
    nombreImagen = texto("nombreImagen"), urlImagenFull = texto("urlImagenFull"), urlImagenThumb = texto("urlImagenThumb"),
    estado = booleano("estado") != false, fechaRegistro = texto("fechaRegistro").orEmpty(), diasNuevo = long("diasNuevo")?.toInt() ?: 0,
    fechaUltimaModificacion = texto("fechaUltimaModificacion"), categoriaNombre = texto("categoriaNombre").orEmpty(),
    departamentoNombre = texto("departamentoNombre").orEmpty(), unidadMedidaNombre = texto("unidadMedidaNombre").orEmpty(),
    marcaNombre = texto("marcaNombre"), notaInterna = texto("notaInterna"), tipoProducto = texto("tipoProducto") ?: "BIEN",
    precioAbierto = booleano("precioAbierto") == true, ventaBloqueada = booleano("ventaBloqueada") == true,
    ventaBloqueadaMotivo = texto("ventaBloqueadaMotivo"), presentaciones = presentaciones,
)

fun Route.rutasProductosSync(b: Backend) {
    // Todo el catálogo, o lo modificado después de `desde`, en páginas (0-based) de `tamano`.
    get("productos/sync") {
        val e = call.empresa(b)
        val q = call.request.queryParameters
        val pagina = q["pagina"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val tamano = (q["tamano"]?.toIntOrNull() ?: 50).coerceAtLeast(1)
        val desde = q["desde"]
        val presentaciones = e.coleccion(PRESENTACIONES).todos().map { it.como<PresentacionProductoResponse>() }.groupBy { it.productoId }
        val filas = e.coleccion(PRODUCTOS).filtrar { desde == null || (it.texto("fechaUltimaModificacion") ?: "") >= desde }
            .sortedBy { it.long("id") }
        val pag = filas.drop(pagina * tamano).take(tamano).map { fila ->
            fila.productoSync(presentaciones[fila.long("id")].orEmpty().map { it.sync() })
        }
        val totalPaginas = (filas.size + tamano - 1) / tamano
        val eliminados = e.coleccion(ELIMINADOS_SYNC).filtrar { desde == null || (it.texto("fecha") ?: "") >= desde }
        fun eliminadosDe(tipo: String) = eliminados.filter { it.texto("tipo") == tipo }.mapNotNull { it.long("refId") }
        call.responder(
            ProductoSyncWrapperResponse(
                productos = pag, cantidadEnPagina = pag.size, paginaActual = pagina, tamano = tamano,
                hayMasPaginas = pagina + 1 < totalPaginas, totalProductos = filas.size.toLong(), totalPaginas = totalPaginas,
                serverTime = e.ahora(), presentacionesEliminadasIds = eliminadosDe(PRESENTACIONES),
                imagenesEliminadasIds = eliminadosDe(IMAGENES), productosEliminadosIds = eliminadosDe(PRODUCTOS),
            ),
        )
    }
}
