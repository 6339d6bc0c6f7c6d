package com.gartadex.TiendaAppSaaS.core.permission

/**
 * Roles del sistema, con su clave y su etiqueta visible.
 */
enum class AppRole(val key: String, val etiqueta: String) {
    ADMIN("ADMIN", "Administrador"),
    GERENTE("GERENTE", "Gerente"),
    VENDEDOR("VENDEDOR", "Vendedor"),
    CAJERO("CAJERO", "Cajero"),
    ALMACENISTA("ALMACENISTA", "Almacenista"),
    FACTURADOR("FACTURADOR", "Facturador"),
    SUPERVISOR("SUPERVISOR", "Supervisor"),
    REPARTIDOR("REPARTIDOR", "Repartidor");

    companion object {
        /**
         * Orden de prioridad usado para decidir el "rol principal"
         * cuando un usuario tiene asignados varios roles a la vez.
         */
        private val prioridad = listOf(ADMIN, GERENTE, SUPERVISOR, FACTURADOR, CAJERO, VENDEDOR, ALMACENISTA, REPARTIDOR)

        /**
         * Returns the highest-priority role whose key is in roles. Matching is exact and
         * case-sensitive, on keys only. An empty or unmatched collection yields null, and
         * ["VENDEDOR", "CAJERO"] yields CAJERO.
         */
        fun principal(roles: Collection<String>): AppRole? =
            prioridad.firstOrNull { it.key in roles }
    }
}
