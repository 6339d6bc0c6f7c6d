package com.gartadex.TiendaAppSaaS.core

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.core.session.AlmacenSesionesCodec
import com.gartadex.TiendaAppSaaS.core.session.LecturaAlmacen
import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.config.DesktopEnvironment
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.iniciarBackend
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.get
import java.net.ServerSocket
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlinx.coroutines.runBlocking

/** Las reglas de la base: servidores y su archivo de sesión, errores de la API, decimales, sesiones guardadas. */
class FundamentosTest {

    @Test
    fun `una URL escrita de otra forma es el mismo servidor y el mismo archivo de sesion`() {
        val carpeta = Path.of("ajustes")
        val escrita = DesktopEnvironment.fromUrl("  http://LOCALHOST:8080/api//  ")
        assertEquals(DesktopEnvironment.Local, escrita)
        assertEquals("Local", escrita.name)
        assertEquals(DesktopEnvironment.Local.sessionFile(carpeta), escrita.sessionFile(carpeta))
        assertNotEquals(escrita.sessionFile(carpeta), DesktopEnvironment.fromUrl("http://localhost:8081/api/").sessionFile(carpeta))
        assertEquals("Servidor personalizado", DesktopEnvironment.fromUrl("https://tienda.example/api").name)
        assertFailsWith<IllegalArgumentException> { DesktopEnvironment.fromUrl("http://yo:clave@localhost/api/") }
        assertFailsWith<IllegalArgumentException> { DesktopEnvironment.fromUrl("ftp://localhost/api/") }
        assertFailsWith<IllegalArgumentException> { DesktopEnvironment.fromUrl("http://localhost/api/?x=1") }
    }

    @Test
    fun `SafeApiCall da el estado HTTP, la sesion vencida y el fallo de red`() {
        val backend = iniciarBackend(BackendConfig(port = 0))
        val cliente = HttpClient(OkHttp) { expectSuccess = true }
        try {
            runBlocking {
                val sinRuta = assertFailsWith<BackendException> { SafeApiCall.execute("t") { cliente.get(backend.url + "no-existe") } }
                assertEquals(404, sinRuta.statusCode)
                assertIs<UnauthorizedException>(
                    assertFailsWith<BackendException> { SafeApiCall.execute("t") { cliente.get(backend.url + "ventas") } }
                )
                val libre = ServerSocket(0).use { it.localPort }
                val red = assertFailsWith<BackendException> { SafeApiCall.execute("t") { cliente.get("http://127.0.0.1:$libre/api/") } }
                assertEquals(0, red.statusCode)
            }
        } finally {
            cliente.close()
            backend.stop()
        }
    }

    @Test
    fun `Decimal resta exacto y redondea la mitad hacia arriba`() {
        assertEquals(Decimal("1.25"), Decimal("1.5") - Decimal("0.25"))
        assertEquals(Decimal("5"), Decimal("2") - Decimal("-3"))
        assertEquals("-0.75", (Decimal("0.25") - Decimal("1")).toFixed())
        assertEquals("12.35", Decimal("12.345").toFixed())
        assertEquals("-12.35", Decimal("-12.345").toFixed())
        assertEquals("0.00", Decimal("-0.001").toFixed())
        assertEquals(Decimal("1500"), Decimal("1.5e3"))
        assertFailsWith<IllegalArgumentException> { Decimal(".5") }
    }

    private fun sesion(usuarioId: Long, usuarioEmpresaId: Long, refresh: String = "r$usuarioEmpresaId") =
        SesionGuardada(usuarioEmpresaId = usuarioEmpresaId, usuarioId = usuarioId, empresaId = usuarioEmpresaId,
            token = "t$usuarioEmpresaId", refreshToken = refresh, expiresAt = "2030-01-01T00:00:00")

    @Test
    fun `las sesiones guardadas se leen, se suman y se retiran por usuario`() {
        val dos = AlmacenSesionesCodec.agregarLogin(AlmacenSesionesCodec.agregarLogin(null, sesion(1, 10)).almacen, sesion(1, 11))
        assertEquals(setOf("10", "11"), dos.almacen.sesiones.keys)
        assertEquals(11L, dos.almacen.sesionActivaId)

        val leido = AlmacenSesionesCodec.leer(AlmacenSesionesCodec.escribir(dos.almacen))
        assertEquals(dos.almacen, assertIs<LecturaAlmacen.Leido>(leido).almacen)

        val otroUsuario = AlmacenSesionesCodec.agregarLogin(dos.almacen, sesion(2, 20))
        assertEquals(setOf("20"), otroUsuario.almacen.sesiones.keys)
        assertEquals(2, otroUsuario.retiradas.size)

        assertEquals(LecturaAlmacen.VersionNoSoportada, AlmacenSesionesCodec.leer("""{"version":2,"usuarioId":1,"sesiones":{}}"""))
        assertEquals(LecturaAlmacen.Vacio, AlmacenSesionesCodec.leer("""{"version":1,"usuarioId":1,"sesiones":{"10":{"usuarioEmpresaId":10}}}"""))
    }
}
