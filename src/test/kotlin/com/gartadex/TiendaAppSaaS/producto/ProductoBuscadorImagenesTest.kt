/*
 * Runs the image finder view model against real folders built in a temporary directory. The folder
 * list is saved under the user.home system property, so setup points that property into the
 * temporary folder and teardown puts the old value back. The test writes picture and non-picture
 * files into two folders, saves the folder list, opens the finder, and then checks the counts, the
 * name and barcode parsing, folder filtering, the selected image's bytes, and removal of a folder.
 * Asynchronous loads are awaited until neither folder reading nor loading is in progress.
 */
package com.gartadex.TiendaAppSaaS.producto

import com.gartadex.TiendaAppSaaS.core.imagen.carpetasImagenesGuardadas
import com.gartadex.TiendaAppSaaS.core.imagen.guardarCarpetasImagenes
import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui.BuscadorImagenesUiState
import com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui.BuscadorImagenesViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeBytes
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Buscador de imágenes en carpetas del equipo (BuscadorImagenesViewModel de productoModule). */
@Timeout(120)
class ProductoBuscadorImagenesTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var koin: KoinApplication
    /**
     * Holds the original user.home so cerrar can restore it. It is nullable because it is set only
     * in arrancar.
     */
    private var casa: String? = null

    @BeforeTest
    fun arrancar() {
        // Las carpetas elegidas se guardan bajo user.home: aquí, en la carpeta temporal.
        casa = System.getProperty("user.home")
        // This is set before Koin starts, so anything built by the module reads the temporary
        // home.
        System.setProperty("user.home", carpeta.resolve("casa").toString())
        koin = koinApplication { modules(productoModule) }
    }

    @AfterTest
    fun cerrar() {
        koin.close()
        System.setProperty("user.home", casa!!)
    }

    /**
     * Creates the folder if needed, writes the text's bytes as the file, and returns the file
     * path.
     */
    private fun foto(dir: Path, nombre: String, contenido: String) =
        dir.createDirectories().resolve(nombre).also { it.writeBytes(contenido.toByteArray()) }

    @Test
    fun `IMG-01 busca fotos en dos carpetas, filtra por carpeta, elige una y quita una carpeta`() = runBlocking {
        val bebidas = carpeta.resolve("bebidas"); val abarrotes = carpeta.resolve("abarrotes")
        // The bebidas folder has one picture at its top level and one in a subfolder. The
        // abarrotes folder has one picture and one text file.
        foto(bebidas, "7401000000012_Coca_Cola_600ml.jpg", "coca"); foto(bebidas.resolve("sub"), "Agua_pura.png", "agua")
        foto(abarrotes, "Galleta_Maria.jpg", "maria"); foto(abarrotes, "notas.txt", "no es foto")
        guardarCarpetasImagenes(listOf(bebidas.toString(), abarrotes.toString()))
        val vm = koin.koin.get<BuscadorImagenesViewModel>()
        // Waits up to 30 seconds for a state with no folder read or load running that also meets
        // the condition.
        suspend fun cuando(c: (BuscadorImagenesUiState) -> Boolean) = withTimeout(30_000) { vm.uiState.first { !it.leyendoCarpetas && !it.cargando && c(it) } }
        vm.abrir(" Coca Cola ")
        // Three pictures are available in total: the subfolder's PNG counts and the .txt does not.
        val s = cuando { it.carpetas.size == 2 && it.totalDisponibles == 3 }
        // The per-folder counts follow the saved order: bebidas 2 (one in its subfolder),
        // abarrotes 1.
        assertEquals(listOf(2, 1), s.carpetas.map { it.totalFotos })
        // The padded query finds only the Coca Cola file. Its leading digits before the first
        // underscore become the codigo.
        assertEquals(listOf("7401000000012"), s.imagenes.map { it.codigo })
        vm.onConsultaChange("")
        vm.filtrarCarpeta(abarrotes.toString())
        // Clearing the query and filtering by folder leaves only abarrotes' picture. The displayed
        // name shows underscores as spaces and drops the extension.
        assertEquals(listOf("Galleta Maria"), vm.uiState.value.imagenes.map { it.nombre })
        vm.seleccionar(vm.uiState.value.imagenes.single())
        val elegida = CompletableDeferred<ByteArray>()
        // The chosen image's bytes come back through the callback, possibly later, so they are
        // handed to a deferred and awaited.
        vm.usarSeleccionada { elegida.complete(it) }
        assertContentEquals("maria".toByteArray(), withTimeout(30_000) { elegida.await() })
        // Removing a folder takes two steps: a request naming the folder, then a confirmation.
        vm.pedirQuitarCarpeta(vm.uiState.value.carpetas.first { it.ruta == abarrotes.toString() })
        vm.confirmarQuitarCarpeta()
        val sinAbarrotes = cuando { it.carpetas.size == 1 && it.totalDisponibles == 2 }
        // The folder filter pointed at the removed folder, so it is cleared.
        assertEquals(null, sinAbarrotes.carpetaFiltro)
        // The removal is also saved, leaving only bebidas in the stored list.
        assertEquals(listOf(bebidas.toString()), carpetasImagenesGuardadas())
        assertEquals(2, sinAbarrotes.totalDisponibles)
        Unit
    }
}
