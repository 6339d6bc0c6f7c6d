package com.gartadex.TiendaAppSaaS.core.preferences

/**
 * Los listados paginados de la app. Cada uno tiene su [clave] única y su tamaño de
 * página por defecto [porDefecto].
 */
enum class ListadoPaginado(val clave: String, val porDefecto: Int) {
    /**
     * Each clave must be unique, but the enum does not check it. The default page sizes here are
     * either 10 or 20 rows.
     */
    VENTAS(clave = "ventas", porDefecto = 20),
    CLIENTES(clave = "clientes", porDefecto = 10),
    ESTADO_CUENTA(clave = "estadoCuenta", porDefecto = 20),
    PRODUCTOS(clave = "productos", porDefecto = 10),
    PROVEEDORES(clave = "proveedores", porDefecto = 10),
    COMPRAS(clave = "compras", porDefecto = 10),
    GASTOS(clave = "gastos", porDefecto = 20),
    PRESTAMOS(clave = "prestamos", porDefecto = 20),
    COMBOS(clave = "combos", porDefecto = 20),
    COTIZACIONES(clave = "cotizaciones", porDefecto = 20),
    INVENTARIO(clave = "inventario", porDefecto = 20),
    TRANSFERENCIAS(clave = "transferencias", porDefecto = 20),
    CONTEOS(clave = "conteos", porDefecto = 20),
    CONTEO_ITEMS(clave = "conteoItems", porDefecto = 20),
}

/** Tamaños de página que ofrecen los listados (el selector de filas por página). */
val TAMANOS_PAGINA: List<Int> = listOf(10, 20, 50, 100)
