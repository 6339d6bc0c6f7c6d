package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

/** Resuelve el destino de una notificación de escritorio a la ruta del `NavHost` que la muestra. */
object DeepLinkResolver {

    /** Resuelve a dónde lleva una notificación tocada. */
    fun resolver(link: PendingDeepLink): DeepLinkDestino? {
        if (link.referenciaTipo == "PRODUCTO") {
            // Metadata that is missing, unparsable or non-numeric yields null here, so the product
            // opens in Productos as usual.
            val transferenciaId = metaLong(link.metadata, "transferenciaId")
            if (transferenciaId != null) {
                // Un producto con `transferenciaId` en la metadata se abre en Transferencias, no en
                // Productos.
                return DeepLinkDestino(
                    ruta = Screen.Transferencias.route,
                    modulo = "Transferencias",
                    permiso = AppPermission.INVENTARIO_VER,
                    abreDetalle = true,
                )
            }
        }
        // Every other case is mapped by type alone, and its metadata is ignored.
        return resolver(link.referenciaTipo)
    }

    /**
     * Matching is exact and case-sensitive. Any type not listed yields null, meaning no
     * destination.
     */
    fun resolver(tipo: String): DeepLinkDestino? = when (tipo) {
        "APERTURA_CAJA" -> DeepLinkDestino(
            Screen.EstacionesCobro.route, "Estaciones de cobro", AppPermission.CAJAS_VER, abreDetalle = true,
        )
        "VENTA" -> DeepLinkDestino(
            Screen.Ventas.route, "Ventas", AppPermission.VENTAS_VER, abreDetalle = true,
        )
        "GASTO" -> DeepLinkDestino(
            Screen.Gastos.route, "Gastos", AppPermission.GASTOS_VER, abreDetalle = true,
        )
        "COMPRA" -> DeepLinkDestino(
            Screen.Compras.route, "Compras", AppPermission.COMPRAS_VER, abreDetalle = true,
        )
        "COTIZACION" -> DeepLinkDestino(
            Screen.Cotizaciones.route, "Cotizaciones", AppPermission.VENTAS_VER, abreDetalle = true,
        )
        "FUENTE" -> DeepLinkDestino(
            Screen.FuentesDinero.route, "Fuentes de dinero", AppPermission.FUENTE_DINERO_VER, abreDetalle = true,
        )
        "PRODUCTO" -> DeepLinkDestino(
            Screen.Productos.route, "Productos", AppPermission.PRODUCTOS_VER, abreDetalle = true,
        )
        "CONTEO" -> DeepLinkDestino(
            Screen.Conteos.route, "Conteo físico", AppPermission.INVENTARIO_FISICO_VER, abreDetalle = true,
        )
        "CLIENTE" -> DeepLinkDestino(
            Screen.Clientes.route, "Clientes", AppPermission.CLIENTES_VER, abreDetalle = true,
        )
        // Notificaciones personales: abren rutas de perfil y no exigen permiso.
        "SESION" -> DeepLinkDestino("perfil/sesiones", "Mi perfil", null, abreDetalle = false)
        "FACTURA_SAAS" -> DeepLinkDestino("perfil/mi-plan", "Mi plan", null, abreDetalle = false)
        else -> null
    }

    /** Lee un ancla numérica del JSON de metadata del deep link; `null` si no existe o no parsea. */
    fun metaLong(metadata: String?, clave: String): Long? = runCatching {
        // Null metadata or JSON that is not an object returns null from metaLong directly.
        // Malformed JSON throws, and runCatching turns that into null. A fractional or
        // out-of-range number also gives null, e.g. 12.5.
        val obj = metadata?.let { Json.parseToJsonElement(it) as? JsonObject } ?: return null
        (obj[clave] as? JsonPrimitive)?.longOrNull
    }.getOrNull()
}
