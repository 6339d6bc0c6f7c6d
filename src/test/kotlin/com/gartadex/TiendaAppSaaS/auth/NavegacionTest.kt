/*
 * Checks how the desktop side menu is filtered by permission keys, roles and inventory level, and
 * how notifications turn into navigation targets. rutas reduces a menu to the set of its routes.
 * desktopMenuForPermissions is called with all permission keys or a single one, and with an ADMIN
 * or CAJERO role. The deep-link test checks that PendingDeepLink.de reads a notification and that
 * DeepLinkResolver.resolver gives the route and permission to open.
 */
package com.gartadex.TiendaAppSaaS.auth

import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.desktop.navigation.DeepLinkResolver
import com.gartadex.TiendaAppSaaS.desktop.navigation.PendingDeepLink
import com.gartadex.TiendaAppSaaS.desktop.navigation.desktopEntryFor
import com.gartadex.TiendaAppSaaS.desktop.navigation.desktopMenuForPermissions
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.ModuleAvailability
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.NavigationMenuSection
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** El menú lateral filtrado por las claims de la sesión y los destinos de las notificaciones. */
class NavegacionTest {
    /**
     * Every permission key, which stands for a user who holds all of them.
     */
    private val todos = AppPermission.entries.map { it.key }.toSet()

    /**
     * Covers top-level items and their direct children only; deeper levels are not collected.
     */
    private fun rutas(menu: List<NavigationMenuSection>) =
        menu.flatMap { s -> s.items.flatMap { listOf(it) + it.children } }.map { it.destination.route }.toSet()

    @Test
    fun `NAV-01 NAV-03 el menu muestra solo los modulos permitidos y siempre Ayuda`() {
        // Both menus use the advanced level, so only the permissions and the role differ.
        val admin = rutas(desktopMenuForPermissions(todos, setOf("ADMIN"), NivelInventario.AVANZADO))
        val cajero = rutas(desktopMenuForPermissions(setOf(AppPermission.VENTAS_VER.key), setOf("CAJERO"), NivelInventario.AVANZADO))

        assertTrue(listOf(Screen.Ventas.route, Screen.Clientes.route, Screen.Bodegas.route).all { it in admin })
        assertTrue(Screen.Ventas.route in cajero)
        assertFalse(Screen.Clientes.route in cajero)
        assertFalse(Screen.Bodegas.route in cajero)
        // The help route appears for the cashier, who holds only the sales-view permission, so no
        // permission check hides it.
        assertTrue("configuracion/ayuda" in admin && "configuracion/ayuda" in cajero)
    }

    @Test
    fun `NAV-02 el nivel simple oculta el stock avanzado y Mi plan es solo del administrador`() {
        val simple = desktopMenuForPermissions(todos, setOf("ADMIN"), NivelInventario.SIMPLE)
        assertFalse(Screen.Bodegas.route in rutas(simple))
        assertTrue(Screen.Conteos.route in rutas(simple))
        // With the simple level, the inventory entry lands on counts, which stays in the menu
        // while warehouses are removed.
        assertEquals(Screen.Conteos, desktopEntryFor(Screen.Inventario, simple))

        assertTrue("perfil/mi-plan" in rutas(desktopMenuForPermissions(todos, setOf("ADMIN"), NivelInventario.AVANZADO)))
        // Both calls pass every permission, so the role alone decides whether the plan page
        // appears.
        assertFalse("perfil/mi-plan" in rutas(desktopMenuForPermissions(todos, setOf("CAJERO"), NivelInventario.AVANZADO)))
    }

    @Test
    fun `NAV-04 Reportes financieros y Facturacion electronica se ven como proximamente`() {
        val proximos = desktopMenuForPermissions(todos, setOf("ADMIN"), NivelInventario.AVANZADO)
            .flatMap { s -> s.items.flatMap { listOf(it) + it.children } }
            .filter { it.availability == ModuleAvailability.COMING_SOON }.map { it.destination.title }
        // assertEquals on a list also fixes the order of the two coming-soon entries.
        assertEquals(listOf("Reportes financieros", "Facturación electrónica"), proximos)
    }

    @Test
    fun `NAV-05 una notificacion abre su modulo con su permiso`() {
        // The type is given in lower case here and in upper case below, and both are recognized.
        val venta = PendingDeepLink.de(NotificacionResponse(referenciaTipo = "venta", referenciaId = 9L))!!
        assertEquals(9L, venta.referenciaId)
        val destino = DeepLinkResolver.resolver(venta)!!
        assertEquals(Screen.Ventas.route, destino.ruta)
        assertEquals(AppPermission.VENTAS_VER, destino.permiso)

        // The transfer id in the metadata sends a product notification to transfers.
        val producto = PendingDeepLink.de(NotificacionResponse(referenciaTipo = "PRODUCTO", metadata = """{"transferenciaId":4}"""))!!
        assertEquals(Screen.Transferencias.route, DeepLinkResolver.resolver(producto)?.ruta)
        // This only checks that no permission comes back for a session notification.
        assertEquals(null, DeepLinkResolver.resolver(PendingDeepLink.de(NotificacionResponse(referenciaTipo = "SESION"))!!)?.permiso)
        // An unknown type yields no pending link at all.
        assertNull(PendingDeepLink.de(NotificacionResponse(referenciaTipo = "ninguna")))
    }
}
