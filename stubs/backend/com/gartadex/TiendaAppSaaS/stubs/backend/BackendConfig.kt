// Stand-in for the program's backend (the MiTienda API), which can't be had: its settings.
// Each one is read from a system property (-Dbackend.xxx=...) or else from an environment
// variable (BACKEND_XXX), with the default shown.
package com.gartadex.TiendaAppSaaS.stubs.backend

data class BackendConfig(
    /** backend.host / BACKEND_HOST: the address it listens on. */
    val host: String = "127.0.0.1",
    /** backend.port / BACKEND_PORT: 0 takes a free port (tests). */
    val port: Int = 8080,
    /** backend.admin.email / BACKEND_ADMIN_EMAIL: the seeded administrator. */
    val adminEmail: String = "admin@mitienda.local",
    /** backend.admin.password / BACKEND_ADMIN_PASSWORD. */
    val adminPassword: String = "admin123",
    /** backend.empresa / BACKEND_EMPRESA: trade name of the seeded company. */
    val empresaNombre: String = "Mi Tienda",
    /** backend.segundaEmpresa / BACKEND_SEGUNDA_EMPRESA: true adds a second company for the same administrator. */
    val segundaEmpresa: Boolean = false,
    /** backend.segundaEmpresa.nombre / BACKEND_SEGUNDA_EMPRESA_NOMBRE. */
    val segundaEmpresaNombre: String = "Mi Tienda Sucursal",
    /** backend.usaFel / BACKEND_USA_FEL: true seeds the company as using FEL electronic invoicing (activated, test environment). */
    val usaFel: Boolean = false,
    /** backend.zonaHoraria / BACKEND_ZONA_HORARIA: IANA zone of the seeded companies. */
    val zonaHoraria: String = "America/Guatemala",
    /** backend.nivelInventario / BACKEND_NIVEL_INVENTARIO: NINGUNO, SIMPLE or AVANZADO. */
    val nivelInventario: String = "AVANZADO",
    /** backend.tokenMinutos / BACKEND_TOKEN_MINUTOS: life of an access token. */
    val tokenMinutos: Long = 720,
    /** backend.pingSegundos / BACKEND_PING_SEGUNDOS: SSE heartbeat. */
    val pingSegundos: Long = 20,
) {
    companion object {
        private fun ajuste(nombre: String): String? =
            System.getProperty("backend.$nombre")?.takeIf { it.isNotBlank() }
                ?: System.getenv("BACKEND_" + nombre.replace(".", "_").replace(Regex("([a-z])([A-Z])"), "$1_$2").uppercase())
                    ?.takeIf { it.isNotBlank() }

        /** Los ajustes de las propiedades del sistema y del entorno. */
        fun desdeEntorno(): BackendConfig {
            val base = BackendConfig()
            return BackendConfig(
                host = ajuste("host") ?: base.host,
                port = ajuste("port")?.toInt() ?: base.port,
                adminEmail = ajuste("admin.email") ?: base.adminEmail,
                adminPassword = ajuste("admin.password") ?: base.adminPassword,
                empresaNombre = ajuste("empresa") ?: base.empresaNombre,
                segundaEmpresa = ajuste("segundaEmpresa")?.toBooleanStrictOrNull() ?: base.segundaEmpresa,
                segundaEmpresaNombre = ajuste("segundaEmpresa.nombre") ?: base.segundaEmpresaNombre,
                usaFel = ajuste("usaFel")?.toBooleanStrictOrNull() ?: base.usaFel,
                zonaHoraria = ajuste("zonaHoraria") ?: base.zonaHoraria,
                nivelInventario = ajuste("nivelInventario") ?: base.nivelInventario,
                tokenMinutos = ajuste("tokenMinutos")?.toLong() ?: base.tokenMinutos,
                pingSegundos = ajuste("pingSegundos")?.toLong() ?: base.pingSegundos,
            )
        }
    }
}
