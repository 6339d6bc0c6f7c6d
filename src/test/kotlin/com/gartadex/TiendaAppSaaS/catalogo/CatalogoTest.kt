/*
 * Exercises the catalogue view models and repositories for departments, categories, brands, units
 * of measure and product properties against an in-process stub backend. Setup starts the seeded
 * server on a free loopback port, builds Koin with that base URL and the catalogue modules, then
 * logs in and waits for permissions. Each test seeds data through repositories with the helpers
 * below, calls view-model actions, and waits on uiState with cuando. That helper also waits for
 * the shared EscriturasEnCurso counter to drop to zero, so any pending write has finished before
 * the next step. Most assertions read back through a repository, so they check what the backend
 * stored rather than only view-model state.
 */
package com.gartadex.TiendaAppSaaS.catalogo

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.ActualizarCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.request.CrearCategoriaProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.di.categoriaModule
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.domain.CategoriaRepository
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui.CategoriaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request.ActualizarDepartamentoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.request.CrearDepartamentoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.di.departamentoModule
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.domain.DepartamentoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui.DepartamentoEvent
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui.DepartamentoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request.ActualizarMarcaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.request.CrearMarcaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_marca.di.marcaModule
import com.gartadex.TiendaAppSaaS.feature.producto_marca.domain.MarcaProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.MarcaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.request.PropiedadProductoRequest
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.di.propiedadProductoModule
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.domain.PropiedadProductoRepository
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.PropiedadProductoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.ActualizarUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.CrearUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.di.unidadMedidaModule
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.catalogo.rutasCatalogo
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Catálogo de productos (departamentos, categorías, marcas, unidades y propiedades) contra el backend de prueba. */
class CatalogoTest {
    /**
     * A fresh directory per test holds the session file, so no stored login leaks from one test
     * into the next.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication

    @BeforeTest
    fun arrancar() {
        // Set before Koin is built, so any module that reads this property sees the test value.
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        // El backend de prueba con las rutas del catálogo (en Partes.kt irá `Route::rutasCatalogo`).
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") { moduloBackend(b) }.start(wait = false)
        // Port 0 asks the OS for a free port; resolvedConnectors suspends until the server is
        // bound and returns the real one.
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            // The base URL carries the resolved port, which is why the server has to be started
            // before this graph is built.
            modules(
                networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule, desktopSessionModule(carpeta.resolve("sesion.properties")),
                departamentoModule, categoriaModule, marcaModule, unidadMedidaModule, propiedadProductoModule,
            )
        }
        runBlocking {
            val dispositivo = koin.koin.get<DeviceInfoProvider>().getDeviceInfo()
            // The login call itself is not under a timeout; only the wait for permissions below is
            // bounded to 30 seconds.
            koin.koin.get<AuthRepository>().login(LoginRequest("admin@mitienda.local", "admin123", dispositivo, null), remember = true)
            // Setup ends only once permissions are non-empty, so view models fetched by the tests
            // start with a loaded session.
            withTimeout(30_000) { koin.koin.get<SessionManager>().permisos.first { it.isNotEmpty() } }
        }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        // The server gets 100 ms of grace and a hard limit of 1000 ms to stop.
        servidor.stop(100, 1000)
    }

    // Espera el estado y que termine la escritura en curso (una segunda escritura mientras tanto se ignora).
    private suspend fun <S> StateFlow<S>.cuando(condicion: (S) -> Boolean): S =
        withTimeout(30_000) { first(condicion).also { EscriturasEnCurso.cuenta.first { it == 0 } } }

    /**
     * Creates a department with a fresh random UUID string as its first argument, then finds the
     * id by listing every department and matching the exact name; first throws if nothing matches,
     * and with duplicate names it takes the first one listed.
     */
    private suspend fun departamento(nombre: String): Long {
        val repo = koin.koin.get<DepartamentoRepository>()
        repo.crear(UUID.randomUUID().toString(), CrearDepartamentoRequest(nombre, null, null))
        return repo.listarTodos().first { it.nombre == nombre }.id
    }

    /**
     * A property with options is created as "LISTA" and one without options as "TEXTO"; every
     * property is filterable and generates no variants, and the id comes from the create response
     * rather than from a second lookup.
     */
    private suspend fun propiedad(nombre: String, opciones: List<String>? = null): Long =
        koin.koin.get<PropiedadProductoRepository>().crear(
            PropiedadProductoRequest(nombre, if (opciones != null) "LISTA" else "TEXTO", esFiltrable = true, generaVariante = false, opciones = opciones)
        ).id

    @Test
    fun `DEP-01 lista los departamentos activos y se elige uno`() = runBlocking {
        departamento("Bebidas"); departamento("Abarrotes")
        val vm = koin.koin.get<DepartamentoViewModel>()
        vm.load()
        // Waits until exactly two items are listed, the two created above, before picking one by
        // name.
        val s = vm.uiState.cuando { it.items.size == 2 }
        vm.select(s.items.first { it.nombre == "Abarrotes" })
        // The selection is read from value straight after select, without waiting.
        assertEquals("Abarrotes", vm.uiState.value.selected?.nombre)
    }

    @Test
    fun `DEP-02 crea y edita un departamento`() = runBlocking {
        val vm = koin.koin.get<DepartamentoViewModel>()
        vm.crearDepartamento(CrearDepartamentoRequest("Lácteos", "Leche y quesos", "egg"))
        // The first state may already satisfy !isSubmitting; cuando still holds until the
        // in-progress write counter reaches zero, so the create has finished before the listing
        // below.
        vm.uiState.cuando { !it.isSubmitting }
        // single() fails unless exactly one department exists at this point.
        val id = koin.koin.get<DepartamentoRepository>().listarTodos().single().id
        vm.actualizarDepartamento(id, ActualizarDepartamentoRequest("Lácteos y huevos", null, "egg"))
        vm.uiState.cuando { !it.isSubmitting }
        vm.cargarDepartamentoParaEditar(id)
        // The department for editing arrives asynchronously, so the assertion waits for
        // departamentoEnEdicion instead of reading it at once.
        assertEquals("Lácteos y huevos", vm.uiState.cuando { it.departamentoEnEdicion != null }.departamentoEnEdicion?.nombre)
    }

    @Test
    fun `un nombre repetido se rechaza con el mensaje del servidor`() = runBlocking {
        departamento("Lácteos")
        val vm = koin.koin.get<DepartamentoViewModel>()
        // UNDISPATCHED runs the collector up to its first suspension right away, so it is already
        // waiting on events before crearDepartamento can emit; starting it later could miss the
        // single event.
        val evento = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(30_000) { vm.events.first() } }
        // The test expects this name, padded with spaces and in lower case, to be treated as a
        // duplicate of "Lácteos", with the backend's message passed through unchanged.
        vm.crearDepartamento(CrearDepartamentoRequest(" lácteos ", null, null))
        assertEquals(DepartamentoEvent.CrearError("Ya existe un departamento con ese nombre"), evento.await())
        // Only the original department remains after the rejected create.
        assertEquals(1, koin.koin.get<DepartamentoRepository>().listarTodos().size)
    }

    @Test
    fun `un departamento con categorias no se elimina`() = runBlocking {
        val dep = departamento("Bebidas")
        // One category under the department is enough to block physical deletion, and the expected
        // message carries that count of 1.
        koin.koin.get<CategoriaRepository>().crear(UUID.randomUUID().toString(), CrearCategoriaProductoRequest(dep, "Aguas", null, null, null))
        val vm = koin.koin.get<DepartamentoViewModel>()
        val evento = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(30_000) { vm.events.first() } }
        vm.eliminarFisico(dep)
        assertEquals(DepartamentoEvent.EliminarFisicoError("No se puede eliminar: el departamento tiene 1 categoría(s)"), evento.await())
        assertEquals(listOf("Bebidas"), koin.koin.get<DepartamentoRepository>().listarTodos().map { it.nombre })
    }

    @Test
    fun `DEP-03 desactiva, reactiva y elimina un departamento`() = runBlocking {
        val id = departamento("Ferretería")
        val vm = koin.koin.get<DepartamentoViewModel>()
        // eliminar only deactivates the department: it drops out of the loaded list, but it can
        // still be reactivated below, unlike after eliminarFisico.
        vm.eliminar(id); vm.uiState.cuando { !it.isSubmitting }
        vm.load(); vm.uiState.cuando { !it.isLoading && it.items.none { d -> d.id == id } }
        vm.reactivar(id); vm.uiState.cuando { !it.isSubmitting }
        vm.load(); vm.uiState.cuando { it.items.any { d -> d.id == id } }
        vm.eliminarFisico(id); vm.uiState.cuando { !it.isSubmitting }
        // eliminarFisico removes the record from the backend, so even the full list comes back
        // empty.
        assertEquals(emptyList(), koin.koin.get<DepartamentoRepository>().listarTodos())
    }

    @Test
    fun `DEP-04 asigna y quita propiedades de un departamento`() = runBlocking {
        val id = departamento("Ropa")
        // Giving options makes this a LISTA property, and their order S, M, L is checked later.
        val talla = propiedad("Talla", listOf("S", "M", "L"))
        val vm = koin.koin.get<DepartamentoViewModel>()
        vm.cargarPropiedadesDepartamento(id)
        // Waiting for the new property among the available ones confirms that the load used
        // current backend data.
        vm.uiState.cuando { !it.isLoadingPropiedades && it.propiedadesDisponibles.any { p -> p.id == talla } }
        vm.asignarPropiedadesDepartamento(id, listOf(talla))
        vm.uiState.cuando { !it.isSubmittingPropiedades }
        vm.cargarPropiedadesDepartamento(id)
        val s = vm.uiState.cuando { !it.isLoadingPropiedades && it.propiedadesAsignadas.isNotEmpty() }
        // Exactly one property is assigned, and its options come back in creation order.
        assertEquals(listOf("S", "M", "L"), s.propiedadesAsignadas.single().opciones?.map { it.valor })
        vm.quitarPropiedadDepartamento(id, talla)
        vm.uiState.cuando { !it.isSubmittingPropiedades }
        // The check goes through the repository, so the removal has reached the backend.
        assertEquals(emptyList(), koin.koin.get<DepartamentoRepository>().listarPropiedadesAsignadas(id))
    }

    @Test
    fun `CATG-01 lista las categorias del departamento elegido`() = runBlocking {
        val bebidas = departamento("Bebidas"); val otro = departamento("Limpieza")
        val repo = koin.koin.get<CategoriaRepository>()
        // The fixed strings "c1" and "c2" take the place where the department helper passes random
        // UUIDs.
        repo.crear("c1", CrearCategoriaProductoRequest(bebidas, "Gaseosas", null, null, null))
        repo.crear("c2", CrearCategoriaProductoRequest(otro, "Detergentes", null, null, null))
        val vm = koin.koin.get<CategoriaViewModel>()
        vm.loadCategorias(bebidas)
        // Only the category of the chosen department is listed; "Detergentes", under the other
        // department, is excluded.
        assertEquals(listOf("Gaseosas"), vm.uiState.cuando { !it.isLoading && it.items.isNotEmpty() }.items.map { it.nombre })
    }

    @Test
    fun `CATG-02 crea y edita una categoria`() = runBlocking {
        val dep = departamento("Bebidas")
        val vm = koin.koin.get<CategoriaViewModel>()
        vm.crearCategoria(CrearCategoriaProductoRequest(dep, "Jugos", null, "local_drink", "J-1"))
        vm.uiState.cuando { !it.isSubmitting }
        // single() requires exactly one category under this department after the create.
        val id = koin.koin.get<CategoriaRepository>().listarPorDepartamento(dep).single().id
        vm.actualizarCategoria(id, ActualizarCategoriaProductoRequest("Jugos naturales", "Sin azúcar", null, "J-1"))
        vm.uiState.cuando { !it.isSubmitting }
        vm.cargarCategoriaParaEditar(id)
        assertEquals("Jugos naturales", vm.uiState.cuando { it.categoriaEnEdicion != null }.categoriaEnEdicion?.nombre)
    }

    @Test
    fun `CATG-03 desactiva, reactiva y elimina una categoria`() = runBlocking {
        val dep = departamento("Bebidas")
        val repo = koin.koin.get<CategoriaRepository>()
        repo.crear("c1", CrearCategoriaProductoRequest(dep, "Aguas", null, null, null))
        val id = repo.listarTodas().single().id
        val vm = koin.koin.get<CategoriaViewModel>()
        vm.eliminar(id); vm.uiState.cuando { !it.isSubmitting }
        // After deactivation, the category no longer appears in its department's listing;
        // reactivation below brings it back.
        assertEquals(emptyList(), repo.listarPorDepartamento(dep))
        vm.reactivar(id); vm.uiState.cuando { !it.isSubmitting }
        assertEquals(1, repo.listarPorDepartamento(dep).size)
        vm.eliminarFisico(id); vm.uiState.cuando { !it.isSubmitting }
        // After eliminarFisico, the category is gone even from the list of all categories.
        assertEquals(emptyList(), repo.listarTodas())
    }

    @Test
    fun `CATG-04 una categoria hereda las propiedades del departamento y suma las suyas`() = runBlocking {
        val dep = departamento("Ropa")
        val talla = propiedad("Talla", listOf("S", "M"))
        val color = propiedad("Color", listOf("Rojo"))
        // The department view model is used only to assign Talla to the department, and the test
        // waits for that write before the category is created.
        koin.koin.get<DepartamentoViewModel>().apply { asignarPropiedadesDepartamento(dep, listOf(talla)); uiState.cuando { !it.isSubmittingPropiedades } }
        val repo = koin.koin.get<CategoriaRepository>()
        repo.crear("c1", CrearCategoriaProductoRequest(dep, "Camisas", null, null, null))
        val cat = repo.listarTodas().single().id
        val vm = koin.koin.get<CategoriaViewModel>()
        // Color is assigned to the category itself, not to the department.
        vm.asignarPropiedadesCategoria(cat, listOf(color)); vm.uiState.cuando { !it.isSubmittingPropiedades }
        vm.cargarPropiedadesCategoria(cat)
        val s = vm.uiState.cuando { !it.isLoadingPropiedades && it.propiedadesPropias.isNotEmpty() }
        // Talla comes through the department and is reported apart from Color, the category's own
        // property.
        assertEquals(listOf("Talla"), s.propiedadesHeredadas.map { it.nombre })
        assertEquals(listOf("Color"), s.propiedadesPropias.map { it.nombre })
    }

    @Test
    fun `MAR-01 lista las marcas activas por nombre`() = runBlocking {
        val repo = koin.koin.get<MarcaProductoRepository>()
        repo.crearMarca("m1", CrearMarcaRequest("Pepsi"), null)
        repo.crearMarca("m2", CrearMarcaRequest("Coca-Cola"), null)
        val vm = koin.koin.get<MarcaViewModel>()
        vm.load()
        // Pepsi was created before Coca-Cola, but the expected order is alphabetical rather than
        // creation order.
        assertEquals(listOf("Coca-Cola", "Pepsi"), vm.uiState.cuando { it.items.size == 2 }.items.map { it.nombre })
    }

    @Test
    fun `MAR-02 crea una marca, la edita y cambia su imagen`() = runBlocking {
        val vm = koin.koin.get<MarcaViewModel>()
        // The brand is created with a null image; its image is set later through the repository.
        vm.crearMarcaConImagen("Gloria", "Lácteos", null)
        vm.uiState.cuando { !it.isSubmitting }
        val repo = koin.koin.get<MarcaProductoRepository>()
        val id = repo.listarTodas().single().id
        vm.actualizarMarca(id, ActualizarMarcaRequest("Gloria S.A.", null))
        vm.uiState.cuando { !it.isSubmitting }
        // A fixed byte array is uploaded and must come back byte for byte.
        val imagen = byteArrayOf(82, 73, 70, 70, 1, 2, 3, 4, 87, 69, 66, 80)
        repo.actualizarImagen(id, imagen)
        val marca = repo.obtenerPorId(id)
        assertEquals("Gloria S.A.", marca.nombre)
        // Fetches urlImagen with the app's own Koin HttpClient, so the URL returned by the backend
        // must be reachable with that client; !! throws if no URL was set.
        assertContentEquals(imagen, koin.koin.get<HttpClient>().get(marca.urlImagen!!).readRawBytes())
    }

    @Test
    fun `MAR-03 desactiva, reactiva y elimina una marca`() = runBlocking {
        val repo = koin.koin.get<MarcaProductoRepository>()
        // crearMarca returns the created brand, so its id is taken without a second lookup.
        val id = repo.crearMarca("m1", CrearMarcaRequest("Nestlé"), null).id
        val vm = koin.koin.get<MarcaViewModel>()
        vm.eliminar(id); vm.uiState.cuando { !it.isSubmitting }
        // A deactivated brand drops out of listarActivas; listarTodas is kept for the check after
        // physical deletion.
        assertEquals(emptyList(), repo.listarActivas())
        vm.reactivar(id); vm.uiState.cuando { !it.isSubmitting }
        assertEquals(1, repo.listarActivas().size)
        vm.eliminarFisico(id); vm.uiState.cuando { !it.isSubmitting }
        assertEquals(emptyList(), repo.listarTodas())
    }

    @Test
    fun `UNI-01 a UNI-03 crea, edita, lista, desactiva y reactiva unidades`() = runBlocking {
        val vm = koin.koin.get<UnidadMedidaViewModel>()
        vm.crearUnidad(CrearUnidadMedidaRequest("Kilogramo", "kg", "KGM")); vm.uiState.cuando { !it.isSubmitting }
        vm.load()
        // single() requires that exactly one unit exists after the create.
        val id = vm.uiState.cuando { it.items.isNotEmpty() }.items.single().id
        vm.actualizarUnidad(id, ActualizarUnidadMedidaRequest("Kilo", "kg")); vm.uiState.cuando { !it.isSubmitting }
        vm.cargarUnidadParaEditar(id)
        assertEquals("Kilo", vm.uiState.cuando { it.unidadEnEdicion != null }.unidadEnEdicion?.nombre)
        vm.selectPorId(id)
        vm.desactivarUnidadMedida(id); vm.uiState.cuando { !it.isSubmitting }
        // The test expects the reloaded list to be empty once its only unit is deactivated.
        vm.load(); vm.uiState.cuando { it.items.isEmpty() }
        vm.reactivar(id); vm.uiState.cuando { !it.isSubmitting }
        // After reactivation the unit is listed again, with the abbreviation kept through the
        // update.
        vm.load(); assertEquals("kg", vm.uiState.cuando { it.items.isNotEmpty() }.items.single().abreviatura)
    }

    @Test
    fun `PROP-01 y PROP-02 crea una propiedad de lista y la busca por tipo`() = runBlocking {
        // "Material" has no options, so it is a TEXTO property and gives the type filter something
        // to exclude.
        propiedad("Material")
        val vm = koin.koin.get<PropiedadProductoViewModel>()
        vm.abrirCrear()
        // updateForm applies a copy of the form state; the option list together with LISTA defines
        // a list property.
        vm.updateForm { copy(nombre = "Color", tipoDato = TipoDatoPropiedad.LISTA, opciones = listOf("Rojo", "Azul")) }
        vm.guardar(); vm.uiState.cuando { !it.isSubmitting }
        vm.cargar()
        // Waits for both properties to load before filtering.
        vm.uiState.cuando { !it.isLoading && it.items.size == 2 }
        vm.setFiltroTipo(TipoDatoPropiedad.LISTA)
        // itemsFiltrados is read straight from value after setFiltroTipo, without waiting.
        assertEquals(listOf("Color"), vm.uiState.value.itemsFiltrados.map { it.nombre })
    }

    @Test
    fun `PROP-03 agrega opciones en lote, renombra y quita una`() = runBlocking {
        val id = propiedad("Talla", listOf("S"))
        val vm = koin.koin.get<PropiedadProductoViewModel>()
        vm.abrirDetalle(id)
        vm.uiState.cuando { it.opciones.size == 1 }
        // "M, L" adds two options in a single call, taking the count from 1 to 3.
        vm.updateForm { copy(opcionInput = "M, L") }
        vm.agregarOpciones()
        val s = vm.uiState.cuando { it.opciones.size == 3 }
        // Indices come from the snapshot s: index 0 is "S", renamed here, and index 2 is "L",
        // removed below.
        vm.renombrarOpcion(s.opciones[0].id, "Chica")
        vm.uiState.cuando { it.opciones.any { o -> o.valor == "Chica" } }
        vm.quitarOpcion(s.opciones[2].id)
        // Removal sets the option's estado to false instead of deleting it, and the wait looks for
        // that flag.
        vm.uiState.cuando { !it.isOpcionSubmitting && it.opciones.any { o -> o.estado == false } }
        // "L" is still returned because quitarOpcion only deactivated it.
        assertEquals(listOf("Chica", "M", "L"), koin.koin.get<PropiedadProductoRepository>().listarOpciones(id).map { it.valor })
    }

    @Test
    fun `PROP-03 la opcion tecleada mientras otra se guarda no se pierde`() = runBlocking {
        val id = propiedad("Talla", listOf("S"))
        val vm = koin.koin.get<PropiedadProductoViewModel>()
        vm.abrirDetalle(id)
        vm.uiState.cuando { it.opciones.size == 1 }
        vm.updateForm { copy(opcionInput = "M") }
        // This call starts saving "M".
        vm.agregarOpciones()
        // Mientras M se guarda, la siguiente opción se queda en el campo hasta que se pueda agregar.
        vm.updateForm { copy(opcionInput = "L") }
        // Called while "M" is still being saved, so the input "L" is not consumed and stays in the
        // field, as the assertion below checks.
        vm.agregarOpciones()
        vm.uiState.cuando { !it.isOpcionSubmitting && it.opciones.size == 2 }
        assertEquals("L", vm.uiState.value.form.opcionInput)
        // Once the first save has finished, the same call now adds "L".
        vm.agregarOpciones()
        vm.uiState.cuando { !it.isOpcionSubmitting && it.opciones.size == 3 }
        assertEquals(listOf("S", "M", "L"), koin.koin.get<PropiedadProductoRepository>().listarOpciones(id).map { it.valor })
    }

    @Test
    fun `PROP-04 desactiva, reactiva y elimina una propiedad sin productos`() = runBlocking {
        val id = propiedad("Peso")
        val vm = koin.koin.get<PropiedadProductoViewModel>()
        vm.cargar(); vm.uiState.cuando { it.items.isNotEmpty() }
        // cambiandoEstadoId goes back to null when the state change ends, and estado false marks
        // the property as deactivated.
        vm.desactivar(id); vm.uiState.cuando { it.cambiandoEstadoId == null && it.items.single().estado == false }
        vm.reactivar(id); vm.uiState.cuando { it.cambiandoEstadoId == null && it.items.single().estado == true }
        // Physical deletion takes two steps: pedirEliminarFisico sets confirmarEliminarFisico, and
        // only confirmarEliminarFisico() carries it out.
        vm.pedirEliminarFisico(id)
        vm.uiState.cuando { it.confirmarEliminarFisico != null }
        vm.confirmarEliminarFisico()
        // eliminandoFisico false together with an empty list means the deletion has finished and
        // the property is gone from the view model's list.
        vm.uiState.cuando { !it.eliminandoFisico && it.items.isEmpty() }
        assertEquals(emptyList(), koin.koin.get<PropiedadProductoRepository>().listarTodas())
    }
}
