/*
 * Builds the desktop sidebar as named sections of entries, where each entry points either to a
 * real `Screen` or to a `Screen.Pending` placeholder made by the two private helpers.
 * `isImplementedDesktopDestination` decides which destinations count as implemented, by screen
 * object or by route string. `desktopMenuForPermissions` trims the static menu with permission
 * keys, role keys and the inventory level, and it keeps placeholders that are not implemented
 * visible. `desktopEntryFor` then resolves a top-level entry with no screen of its own to its
 * first implemented child in whichever sections it is given.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.ui.graphics.vector.ImageVector
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.desktop.feature.perfil.PerfilRoutes
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.ModuleAvailability
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.NavigationMenuItem
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.NavigationMenuSection
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.destinations

/**
 * Compared against `destination.route`, so it must match the route string of the stock entry
 * exactly for the level filter to catch it.
 */
internal const val RUTA_STOCK_INVENTARIO = "stock/inventario"
/**
 * The Empresa entry in the menu is built with the same literal, so changing only one of them stops
 * `isImplementedDesktopDestination` from recognizing it and stops its `EMPRESA_EDITAR` check.
 */
internal const val RUTA_EMPRESA = "administracion/empresa"
/**
 * Routes hidden as menu children when `nivel.muestraModulosAvanzados` is false; the level check
 * runs only on children, so these routes must stay nested to be filtered.
 */
private val rutasStockAvanzadas = setOf(RUTA_STOCK_INVENTARIO, Screen.Bodegas.route, Screen.Transferencias.route)

/**
 * Full unfiltered menu whose list order is the section and entry order; "Centro de control",
 * "Administración" and "Mi perfil" are pending parents, so at the top level they pass the
 * permission filter regardless of their own permission.
 */
val desktopNavigationMenu: List<NavigationMenuSection> = listOf(
    NavigationMenuSection(
        title = "Operación",
        items = listOf(
            NavigationMenuItem(Screen.Inicio, AppIcons.home),
            NavigationMenuItem(Screen.AperturaCaja, AppIcons.pointOfSale),
            NavigationMenuItem(Screen.Facturacion, AppIcons.receiptLong),
            NavigationMenuItem(
                Screen.Ventas,
                AppIcons.shoppingCart,
                children = listOf(NavigationMenuItem(Screen.Cotizaciones, AppIcons.requestQuote))
            ),
        )
    ),
    NavigationMenuSection(
        title = "Comercial",
        items = listOf(
            NavigationMenuItem(Screen.Clientes, AppIcons.person),
            NavigationMenuItem(Screen.Proveedores, AppIcons.localShipping),
            NavigationMenuItem(Screen.Compras, AppIcons.shoppingBasket),
        )
    ),
    NavigationMenuSection(
        title = "Catálogo",
        items = listOf(
            NavigationMenuItem(
                Screen.Productos,
                AppIcons.inventory2,
                children = listOf(
                    NavigationMenuItem(
                        destination = Screen.Combos,
                        icon = AppIcons.widgets
                    ),
                )
            ),
            NavigationMenuItem(
                Screen.Inventario,
                AppIcons.inventory,
                children = listOf(
                    NavigationMenuItem(Screen.StockInventario, AppIcons.inventory),
                    NavigationMenuItem(Screen.Bodegas, AppIcons.warehouse),
                    NavigationMenuItem(Screen.Transferencias, AppIcons.swapHoriz),
                    NavigationMenuItem(Screen.Conteos, AppIcons.inventory2),
                )
            ),
        )
    ),
    NavigationMenuSection(
        title = "Supervisión",
        items = listOf(
            NavigationMenuItem(Screen.Dashboard, AppIcons.dashboard),
            pending(
                route = "centro-control",
                title = "Centro de control",
                icon = AppIcons.analytics,
                permission = AppPermission.CENTRO_CONTROL_VER,
                children = listOf(
                    NavigationMenuItem(Screen.CentroControlClientes, AppIcons.person),
                    NavigationMenuItem(Screen.CentroControlProductos, AppIcons.inventory2),
                    NavigationMenuItem(Screen.CentroControlFiscal, AppIcons.gavel),
                    NavigationMenuItem(Screen.CentroControlCaja, AppIcons.pointOfSale),
                )
            ),
            pending(
                route = "administracion",
                title = "Administración",
                icon = AppIcons.adminPanelSettings,
                permission = AppPermission.PANTALLA_ADMINISTRACION,
                children = listOf(
                    NavigationMenuItem(Screen.FuentesDinero, AppIcons.accountBalanceWallet),
                    NavigationMenuItem(Screen.EstacionesCobro, AppIcons.pointOfSale),
                    NavigationMenuItem(Screen.Empleados, AppIcons.badge),
                    NavigationMenuItem(Screen.Usuarios, AppIcons.group),
                    NavigationMenuItem(Screen.Gastos, AppIcons.payments),
                    NavigationMenuItem(Screen.Prestamos, AppIcons.accountBalance),
                    proximamente("finanzas/reportes", "Reportes financieros", AppIcons.analytics),
                    pending(
                        "administracion/empresa",
                        "Empresa",
                        AppIcons.business,
                        permission = AppPermission.EMPRESA_EDITAR
                    ),
                    proximamente(
                        route = "administracion/facturacion-electronica",
                        title = "Facturación electrónica",
                        icon = AppIcons.receiptLong,
                        permission = AppPermission.FACTURACION_CONFIGURAR
                    ),
                )
            ),
        )
    ),
    NavigationMenuSection(
        title = "Cuenta",
        items = listOf(
            pending(
                "perfil",
                "Mi perfil",
                AppIcons.person,
                children = listOf(
                    pending("perfil/informacion-personal", "Información personal", AppIcons.person),
                    pending("perfil/login-seguridad", "Seguridad y contraseña", AppIcons.lock),
                    pending("perfil/sesiones", "Sesiones activas", AppIcons.computer),
                    pending("perfil/mi-plan", "Mi plan", AppIcons.payments),
                    pending("perfil/acerca-de", "Acerca de la app", AppIcons.info),
                )
            ),
            NavigationMenuItem(
                Screen.Configuracion,
                AppIcons.settings,
                children = listOf(
                    pending("configuracion/dispositivo", "Este dispositivo", AppIcons.computer),
                    pending(
                        route = "configuracion/catalogo-productos",
                        title = "Catálogo de productos",
                        icon = AppIcons.inventory2,
                        permission = AppPermission.PRODUCTOS_EDITAR
                    ),
                    pending(
                        route = "configuracion/propiedades",
                        title = "Propiedades de producto",
                        icon = AppIcons.tune,
                        permission = AppPermission.PRODUCTOS_EDITAR
                    ),
                    pending("configuracion/impresora-termica", "Impresoras térmicas y de etiquetas", AppIcons.print),
                    pending("configuracion/pantalla-cliente", "Pantalla del cliente", AppIcons.cast),
                    pending("configuracion/ayuda", "Ayuda y soporte", AppIcons.helpOutline),
                    pending("configuracion/legal", "Legal", AppIcons.gavel),
                )
            ),
        )
    ),
)

/** Vista plana de los destinos del menú. */
val desktopMenu: List<Screen> = desktopNavigationMenu.destinations()

// Entrada de menú con un destino aún sin pantalla propia.
private fun pending(
    route: String,
    title: String,
    icon: ImageVector,
    permission: AppPermission? = null,
    children: List<NavigationMenuItem> = emptyList(),
): NavigationMenuItem = NavigationMenuItem(Screen.Pending(route, title, permission), icon, children)

// Entrada de menú marcada como próximamente disponible.
private fun proximamente(
    route: String,
    title: String,
    icon: ImageVector,
    permission: AppPermission? = null,
): NavigationMenuItem = NavigationMenuItem(
    Screen.Pending(route, title, permission),
    icon,
    availability = ModuleAvailability.COMING_SOON
)

/**
 * Each destination that returns true has its permission, role and parent checks enforced in the
 * filter, while every false destination stays visible. For example, the pending
 * "configuracion/legal" is not a listed object, its route matches below, and it returns true;
 * "configuracion/ayuda" matches nothing and returns false.
 */
fun isImplementedDesktopDestination(screen: Screen): Boolean = when (screen) {
    Screen.Inicio -> true
    Screen.Dashboard -> true
    Screen.AperturaCaja -> true
    Screen.Facturacion -> true
    Screen.Ventas -> true
    Screen.Cotizaciones -> true
    Screen.Clientes -> true
    Screen.Compras -> true
    Screen.Proveedores -> true
    Screen.Productos -> true
    Screen.Combos -> true
    Screen.CentroControlClientes -> true
    Screen.CentroControlProductos -> true
    Screen.CentroControlCaja -> true
    Screen.CentroControlFiscal -> true
    Screen.FuentesDinero -> true
    Screen.EstacionesCobro -> true
    Screen.StockInventario -> true
    Screen.Bodegas -> true
    Screen.Transferencias -> true
    Screen.Conteos -> true
    Screen.Gastos -> true
    Screen.Prestamos -> true
    Screen.Empleados -> true
    Screen.Usuarios -> true
    else -> when (screen.route) {
        "configuracion/impresora-termica" -> true
        "configuracion/dispositivo" -> true
        "configuracion/legal" -> true
        "configuracion/pantalla-cliente" -> true
        "configuracion/catalogo-productos" -> true
        "configuracion/propiedades" -> true
        in PerfilRoutes.todas -> true
        // "finanzas/reportes" and "administracion/facturacion-electronica" are absent here, so the
        // coming-soon entries are never hidden, even though one of them declares a permission.
        RUTA_EMPRESA -> true
        else -> false
    }
}

/**
 * A destination without a required permission is allowed; otherwise its permission key must be one
 * of the granted strings.
 */
private fun NavigationMenuItem.permitido(permisos: Set<String>): Boolean =
    destination.requiredPermission?.let { it.key in permisos } ?: true

/**
 * Only "perfil/mi-plan" is gated, by the admin role key; any other route passes, and the check is
 * applied only to children.
 */
private fun NavigationMenuItem.permitidoPorRol(roles: Set<String>): Boolean = when (destination.route) {
    "perfil/mi-plan" -> AppRole.ADMIN.key in roles
    else -> true
}

/**
 * Passes any route outside the advanced stock set, and advanced routes only when the level enables
 * advanced modules.
 */
private fun NavigationMenuItem.permitidoPorNivel(nivel: NivelInventario): Boolean =
    destination.route !in rutasStockAvanzadas || nivel.muestraModulosAvanzados

/**
 * Top-level entries are dropped only when they count as implemented and lack their permission. A
 * parent whose children are all filtered out is still kept with an empty child list, and a section
 * disappears only when no top-level entry survives.
 */
fun desktopMenuForPermissions(
    permisos: Set<String>,
    roles: Set<String>,
    nivel: NivelInventario
): List<NavigationMenuSection> = desktopNavigationMenu.mapNotNull { section ->
    val items = section.items
        // Los módulos pendientes se muestran siempre; solo se filtra lo implementado.
        .filter { !isImplementedDesktopDestination(it.destination) || it.permitido(permisos) }
        .map { item ->
            item.copy(
                children = item.children.filter {
                    // An implemented child needs its own permission, the role check and also the
                    // parent's permission, except `Conteos`. For example, a user without the
                    // permission of the Inventario entry but with the permission of `Conteos`
                    // still sees `Conteos` and loses the other implemented children. Any child in
                    // the advanced stock set is removed at a low level before these checks run.
                    it.permitidoPorNivel(nivel) &&
                        (!isImplementedDesktopDestination(it.destination) ||
                            (it.permitido(permisos) &&
                                (it.destination == Screen.Conteos || item.permitido(permisos)) &&
                                it.permitidoPorRol(roles)))
                }
            )
        }
    // Una sección sin entradas visibles no se muestra.
    if (items.isEmpty()) null else section.copy(items = items)
}

/**
 * Picks what to open for a menu destination: the screen itself, or a child of the matching entry,
 * and falls back to the original screen whenever no better match is found.
 */
fun desktopEntryFor(
    screen: Screen,
    sections: List<NavigationMenuSection>
): Screen {
    // Implemented screens open directly, even when the same route also has children.
    if (isImplementedDesktopDestination(screen)) return screen
    // Only top-level entries are searched, so a pending child with children of its own would not
    // be resolved.
    val parent = sections.flatMap { it.items }.firstOrNull { it.destination.route == screen.route }
        ?: return screen
    // Children come from the sections passed in, so with the output of `desktopMenuForPermissions`
    // the target skips children hidden for this user. For example, "centro-control" resolves to
    // `CentroControlClientes` only if that child survived the filter.
    return parent.children
        .firstOrNull { isImplementedDesktopDestination(it.destination) }
        ?.destination
        ?: screen
}
