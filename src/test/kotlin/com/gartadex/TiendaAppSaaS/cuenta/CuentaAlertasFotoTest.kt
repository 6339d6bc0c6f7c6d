/*
 * Drives real view models over HTTP against an in-process Ktor backend stub, with Koin wiring, to
 * check read notes, home alerts and profile photos. Before each test a freshly seeded `Backend` is
 * started on a free port, a Koin graph is pointed at it, and the admin logs in until permissions
 * arrive. Tests seed data straight into the backend's collections, call view-model methods, and
 * wait on their StateFlows through `cuando`. Session, note-preference and photo files live in a
 * JUnit temp folder, so anything remembered "on this machine" is checked on disk. Teardown closes
 * Koin before stopping the server.
 */
package com.gartadex.TiendaAppSaaS.cuenta

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.runComposeUiTest
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.FotoPerfilLocal
import com.gartadex.TiendaAppSaaS.core.imagen.nombreArchivoFoto
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.core.imagen.desktopFotoPerfilModule
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.feature.avisos.DesktopPreferenciasAvisos
import com.gartadex.TiendaAppSaaS.desktop.navigation.DesktopSidebar
import com.gartadex.TiendaAppSaaS.desktop.navigation.recargarPerfil
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.response.AvisoResponse
import com.gartadex.TiendaAppSaaS.feature.avisos.di.avisoModule
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.PreferenciasAvisos
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosViewModel
import com.gartadex.TiendaAppSaaS.feature.inicio.di.inicioModule
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioAlertasViewModel
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioScreen
import com.gartadex.TiendaAppSaaS.feature.mi_plan.di.miPlanModule
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.ResumenBajoMinimo
import com.gartadex.TiendaAppSaaS.feature.perfil.di.perfilModule
import com.gartadex.TiendaAppSaaS.feature.perfil.model.PerfilSection
import com.gartadex.TiendaAppSaaS.feature.perfil.ui.PerfilScreen
import com.gartadex.TiendaAppSaaS.feature.perfil.ui.PerfilViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.aJson
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Path
import javax.imageio.ImageIO
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Notas leídas, alertas del inicio y foto de perfil, contra el backend de prueba. */
@Timeout(120)
class CuentaAlertasFotoTest {
    /**
     * JUnit injects a fresh temporary folder for each test, and the session, note-preference and
     * photo files are all resolved inside it.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    private lateinit var b: Backend

    @BeforeTest
    fun arrancar() {
        // This is set before any Koin module is built, so code that reads this property sees the
        // test value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // The seed is what makes the admin login in the setup succeed.
        b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        // With port 0 the OS picks a free port. `wait = false` returns at once, so the setup can
        // go on in the same thread.
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // The real port is only known after start, so it is read from the first resolved
        // connector.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        // `PreferenciasAvisos` is bound to the desktop file implementation in the temp folder, so
        // the AVI-03 test reads the same store that the view models write.
        koin = koinApplication {
            modules(networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), perfilModule, avisoModule, inicioModule, miPlanModule,
                desktopFotoPerfilModule(carpeta),
                module { single<PreferenciasAvisos> { DesktopPreferenciasAvisos(carpeta.resolve("avisos.properties")) } })
        }
        // Every test starts with a logged-in session whose permissions are loaded. The 30-second
        // timeout stops a stuck backend from hanging the setup.
        runBlocking {
            withTimeout(30_000) {
                val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
                koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
                koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() }
            }
        }
    }

    @AfterTest
    fun cerrar() {
        // Koin is closed first and the server second. Stopping the server gets a 100 ms grace
        // period and a 1000 ms timeout.
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Waits for the first state that matches `condicion`, then waits until the global write
     * counter drops to 0. This way the next call or assertion never overlaps a write still in
     * progress. The whole wait is capped at 30 seconds.
     */
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S =
        withTimeout(30_000) { first(condicion).also { EscriturasEnCurso.cuenta.first { it == 0 } } }
    /**
     * This getter looks up the first seeded company again on each access.
     */
    private val empresa get() = b.empresa(b.empresas.first().id)
    /**
     * This is taken from the first backend session. With a single login per test, that session is
     * the admin's.
     */
    private val miUsuarioEmpresaId get() = b.sesiones.values.first().usuarioEmpresaId

    @Test
    fun `AVI-03 marca una nota de otro como leida y luego todas, y lo recuerda en este equipo`() = runBlocking<Unit> {
        // Three notes are authored by a different company-user id (mine + 50), so all three count
        // as new for this user.
        repeat(3) { i ->
            empresa.coleccion("avisos").crear(aJson(AvisoResponse(0, "Nota $i", visibilidad = "TODOS", autorId = miUsuarioEmpresaId + 50,
                autorNombre = "Otro", fechaCreacion = empresa.ahora())))
        }
        val vm = koin.koin.get<AvisosViewModel>()
        // The test waits until all three notes have loaded and no load or refresh is running, so
        // the counts below are stable.
        val avisos = vm.uiState.cuando { it.avisos.size == 3 && !it.isLoading && !it.isRefreshing }.avisos
        assertEquals(3, vm.uiState.value.nuevasCount)
        // The new-note count goes 3 → 2 after one note is marked read, then 0 after marking all.
        vm.marcarLeido(avisos.first())
        assertEquals(2, vm.uiState.value.nuevasCount)
        vm.marcarTodasLeidas()
        assertEquals(0, vm.uiState.value.nuevasCount)
        val preferencias = koin.koin.get<PreferenciasAvisos>()
        // The test polls every 50 ms until the file-backed store holds three read ids for this
        // user, and only then creates the second view model.
        withTimeout(30_000) { while (preferencias.leidos(miUsuarioEmpresaId).size < 3) delay(50) }
        // Otra ventana (un ViewModel nuevo) arranca con las tres leídas.
        val otra = koin.koin.get<AvisosViewModel>()
        // The second view model has its own state, so a count of 0 here can only come from the
        // persisted preferences.
        assertEquals(0, otra.uiState.cuando { it.avisos.size == 3 && !it.isRefreshing }.nuevasCount)
    }

    @Test
    fun `INI-02 las alertas del inicio cuentan los productos bajo el minimo al cambiar el rango`() = runBlocking<Unit> {
        // Azúcar (2 < 10) is below its minimum and Sal (20 ≥ 10) is not, so the first load must
        // report exactly one.
        empresa.coleccion("productos").crear(JsonObject(emptyMap()).con("nombre" to "Azúcar", "stockActual" to 2, "stockMinimo" to 10))
        empresa.coleccion("productos").crear(JsonObject(emptyMap()).con("nombre" to "Sal", "stockActual" to 20, "stockMinimo" to 10))
        val vm = koin.koin.get<InicioAlertasViewModel>()
        vm.cargarSiHaceFalta()
        val s = vm.uiState.cuando { it.cargado && !it.cargando }
        assertEquals(ResumenBajoMinimo(1), s.bajoMinimo)
        assertEquals(1L, s.total)
        // Café (0 < 5) is added after the first load, so it only counts once `cambiarRango`
        // reloads the data.
        empresa.coleccion("productos").crear(JsonObject(emptyMap()).con("nombre" to "Café", "stockActual" to 0, "stockMinimo" to 5))
        vm.cambiarRango(RangoFecha.MES)
        // The wait also requires `total == 2`, so a state left over from the previous load cannot
        // satisfy it.
        val mes = vm.uiState.cuando { it.rango == RangoFecha.MES && !it.cargando && it.total == 2L }
        assertEquals(ResumenBajoMinimo(2), mes.bajoMinimo)
        assertTrue(!mes.sinDatos)
    }

    @Test
    @OptIn(ExperimentalTestApi::class)
    fun `INI-03 una alerta de la columna del inicio abre la ficha del producto`() = runBlocking<Unit> {
        // The product id comes back as a JSON number; its `toString()` has no quotes, so it parses
        // straight to Long.
        val id = empresa.coleccion("productos").crear(JsonObject(emptyMap()).con("nombre" to "Yogur")).let { it["id"].toString().toLong() }
        // The lot has stock and expires three days after the backend's current date. The test
        // relies on such a lot producing a home alert for Yogur.
        empresa.coleccion("inventario-lotes").crear(JsonObject(emptyMap()).con("productoId" to id, "bodegaId" to 1,
            "cantidadDisponible" to 5, "fechaVencimiento" to java.time.LocalDate.parse(empresa.hoy()).plusDays(3).toString()))
        val alertas = koin.koin.get<InicioAlertasViewModel>()
        runComposeUiTest {
            setContent {
                // Como en DesktopNavHostKt: la alerta deja el producto en la ficha del Inicio.
                var ficha by remember { mutableStateOf<Long?>(null) }
                TiendaAppSaaSTheme {
                    InicioScreen(koin.koin.get(), koin.koin.get(), koin.koin.get(), alertas, {}, ficha,
                        onAbrirProducto = { ficha = it }, fichaProducto = { AppText("Ficha del producto $it") })
                }
            }
            // The alerts load asynchronously, so the test waits for the view model to hold at
            // least one before clicking.
            waitUntil(timeoutMillis = 30_000) { alertas.uiState.value.alertas.isNotEmpty() }
            onNodeWithText("Yogur").performClick()
            onNodeWithText("Ficha del producto $id").assertExists()
            // Once a product file is open, the team-notes panel must not be shown.
            onNodeWithText("Notas del equipo").assertDoesNotExist()
        }
    }

    @Test
    @OptIn(ExperimentalTestApi::class)
    fun `PERF-03 y PERF-06 sube la foto encuadrada en WebP y la barra lateral la guarda en este equipo`() = runBlocking<Unit> {
        // The input is an 80×60 RGB image encoded as PNG in memory, so the test needs no file on
        // disk.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val vm = koin.koin.get<PerfilViewModel>()
        vm.cargarPerfil()
        vm.uiState.cuando { !it.cargando && it.form.email.isNotBlank() }
        // Proposing the photo only stages it for cropping (`fotoPorEncuadrar`). Nothing is
        // uploaded until `subirFotoPerfil`.
        vm.proponerFoto(png)
        assertTrue(vm.uiState.value.fotoPorEncuadrar != null)
        vm.subirFotoPerfil(null, 90, Encuadre(zoom = 1.5f))
        // The wait ends only once the crop is cleared, the upload has finished and a URL is set.
        val url = vm.uiState.cuando { it.fotoPorEncuadrar == null && !it.isUploadingFoto && it.urlFotoPerfil != null }.urlFotoPerfil!!
        // Mi perfil muestra la foto subida en lugar de las iniciales.
        runComposeUiTest {
            setContent { TiendaAppSaaSTheme { PerfilScreen(vm, PerfilSection.INFORMACION_PERSONAL, {}) } }
            onNodeWithContentDescription("Foto de perfil").assertExists()
        }
        // `single()` also asserts that the backend stored exactly one file.
        val subida = b.archivos.values.single().bytes
        // A WebP file is a RIFF container: bytes 0–3 read "RIFF", bytes 4–7 hold a size, and bytes
        // 8–11 read "WEBP".
        assertEquals("RIFF", subida.copyOfRange(0, 4).decodeToString())
        assertEquals("WEBP", subida.copyOfRange(8, 12).decodeToString())
        val usuarioId = koin.koin.get<SessionManager>().userInfo.value!!.userId
        val fotoLocal = koin.koin.get<FotoPerfilLocal>()
        // The local copy is saved asynchronously, so the test waits until the user's id appears in
        // the `fotos` map.
        withTimeout(30_000) { fotoLocal.fotos.first { usuarioId in it } }
        // The locally stored name must be the one derived from the uploaded URL.
        assertEquals(nombreArchivoFoto(url), fotoLocal.nombreGuardado(usuarioId))

        // PERF-06: sin copia local, la barra lateral recarga el perfil y vuelve a bajar la foto.
        fotoLocal.borrar(usuarioId)
        // The local copy was just deleted, so the photo that reappears must come from this reload
        // downloading it again.
        recargarPerfil(usuarioId, nombreArchivoFoto(url), fotoLocal, koin.koin.get<PerfilViewModel>())
        withTimeout(30_000) { fotoLocal.fotos.first { usuarioId in it } }
        // The file is saved as "fotos_perfil/<userId>_<name>", and its bytes must match the upload
        // exactly.
        assertTrue(subida.contentEquals(java.nio.file.Files.readAllBytes(carpeta.resolve("fotos_perfil/${usuarioId}_${nombreArchivoFoto(url)}"))))
        // La barra lateral pinta la foto guardada en lugar de las iniciales.
        runComposeUiTest {
            // The state is created outside `setContent`, so the test can change it after the first
            // render and trigger recomposition.
            var foto by mutableStateOf<String?>(null)
            setContent { TiendaAppSaaSTheme { DesktopSidebar(emptyList(), "inicio", {}, "Ana Pérez", foto, null, false, false, {}, {}, false) } }
            // With no photo, the sidebar shows initials built from the given name.
            onNodeWithText("AP").assertExists()
            foto = fotoLocal.fotos.value[usuarioId]
            // The initials must disappear once the saved photo path is supplied. `waitUntil`
            // allows time for the image to load.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("AP").fetchSemanticsNodes().isEmpty() }
        }
    }
}
