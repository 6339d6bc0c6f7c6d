/*
 * Defines the app's navigation destinations as a closed set of screens, each pairing a route
 * string with a display title and an optional required permission. Every fixed destination is a
 * singleton data object, while Pending lets a caller build a screen from arbitrary values.
 */
package com.gartadex.TiendaAppSaaS.core.navigation

import com.gartadex.TiendaAppSaaS.core.permission.AppPermission

/**
 * A null requiredPermission means the screen declares no permission at all, which is the default
 * when the argument is omitted.
 */
sealed class Screen(
    val route: String,
    val title: String,
    val requiredPermission: AppPermission? = null
) {

    /**
     * No permission argument is passed, so Inicio keeps the null default, as Configuracion does
     * below.
     */
    data object Inicio : Screen("inicio", "Inicio")

    data object Productos : Screen(
        "productos",
        "Productos",
        AppPermission.PRODUCTOS_VER
    )

    data object Inventario : Screen(
        "inventario",
        "Inventario",
        AppPermission.INVENTARIO_VER
    )

    data object Ventas : Screen(
        "ventas",
        "Ventas",
        AppPermission.VENTAS_VER
    )

    data object AperturaCaja : Screen(
        "apertura-caja",
        "Mi caja",
        AppPermission.CAJA_ABRIR
    )

    /**
     * The title "Clientes" is also used by CentroControlClientes, so titles are not unique and
     * only the route tells the two apart.
     */
    data object Clientes : Screen(
        "clientes",
        "Clientes",
        AppPermission.CLIENTES_VER
    )

    data object Configuracion : Screen(
        "configuracion",
        "Ajustes"
    )

    data object Dashboard : Screen(
        "dashboard",
        "Panel financiero",
        AppPermission.REPORTES_FINANCIEROS_VER
    )

    /**
     * Routes containing a slash group related screens under a shared prefix, here
     * "centro-control/", and later "finanzas/", "stock/" and "administracion/".
     */
    data object CentroControlCaja : Screen(
        "centro-control/caja",
        "Caja",
        AppPermission.REPORTES_CAJA_VER
    )

    data object CentroControlClientes : Screen(
        "centro-control/clientes",
        "Clientes",
        AppPermission.REPORTES_CLIENTES_VER
    )

    data object CentroControlProductos : Screen(
        "centro-control/productos",
        "Productos",
        AppPermission.REPORTES_PRODUCTOS_VER
    )

    data object CentroControlFiscal : Screen(
        "centro-control/fiscal",
        "Fiscal / SAT",
        AppPermission.REPORTES_SAT_VER
    )

    data object EstacionesCobro : Screen(
        "finanzas/estaciones",
        "Estaciones de cobro",
        AppPermission.CAJAS_VER
    )

    data object FuentesDinero : Screen(
        "finanzas/fuentes",
        "Fuentes de dinero",
        AppPermission.FUENTE_DINERO_VER
    )

    data object Bodegas : Screen(
        "stock/bodega",
        "Bodegas",
        AppPermission.BODEGAS_VER
    )

    data object Conteos : Screen(
        "stock/conteos",
        "Conteo físico",
        AppPermission.INVENTARIO_FISICO_VER
    )

    data object Compras : Screen(
        "compras",
        "Compras",
        AppPermission.COMPRAS_VER
    )

    data object Proveedores : Screen(
        "proveedores",
        "Proveedores",
        AppPermission.PROVEEDORES_VER
    )

    data object Gastos : Screen(
        "administracion/gastos",
        "Gastos",
        AppPermission.GASTOS_VER
    )

    data object Prestamos : Screen(
        "administracion/prestamos",
        "Préstamos",
        AppPermission.PRESTAMOS_VER
    )

    data object Empleados : Screen(
        "administracion/empleados",
        "Empleados",
        AppPermission.EMPLEADOS_VER
    )

    data object Usuarios : Screen(
        "administracion/usuarios",
        "Usuarios",
        AppPermission.USUARIOS_VER
    )

    /**
     * Combos reuses PRODUCTOS_VER, so it carries the same permission as Productos rather than one
     * of its own.
     */
    data object Combos : Screen(
        "combos",
        "Combos",
        AppPermission.PRODUCTOS_VER
    )

    /**
     * Cotizaciones reuses VENTAS_VER, tying it to the same permission as Ventas.
     */
    data object Cotizaciones : Screen(
        "cotizaciones",
        "Cotizaciones",
        AppPermission.VENTAS_VER
    )

    /**
     * This shares both the title and INVENTARIO_VER with Inventario but has a different route,
     * "stock/inventario" versus "inventario".
     */
    data object StockInventario : Screen(
        "stock/inventario",
        "Inventario",
        AppPermission.INVENTARIO_VER
    )

    data object Transferencias : Screen(
        "stock/transferencias",
        "Transferencias",
        AppPermission.INVENTARIO_VER
    )

    data object Facturacion : Screen(
        "facturacion",
        "Facturación",
        AppPermission.PANTALLA_FACTURACION
    )

    /**
     * Pending is a plain class, not a data object, so two instances built with the same route and
     * title are still unequal under equals.
     */
    class Pending(
        route: String,
        title: String,
        requiredPermission: AppPermission? = null
    ) : Screen(route, title, requiredPermission)
}
