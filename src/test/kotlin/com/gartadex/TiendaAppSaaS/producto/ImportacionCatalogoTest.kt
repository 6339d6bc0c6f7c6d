/*
 * Drives the catalog import view model from productoModule through real spreadsheet input:
 * dropping CSV files, the built-in sample, import modes, cost-based pricing, and the
 * review-and-import flow. Every test gets a fresh Koin application and view model from arrancar,
 * and cerrar closes Koin afterwards. Files are written into a JUnit temporary folder, and their
 * paths are handed to archivoSoltado. Reading happens asynchronously, so checks that follow a file
 * drop wait through cuando until the state is no longer reading. Changes made by the editing calls
 * are asserted on uiState.value straight away.
 */
package com.gartadex.TiendaAppSaaS.producto

import com.gartadex.TiendaAppSaaS.feature.producto.di.productoModule
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.EstadoFila
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ModoImportacion
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.RedondeoPrecio
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui.FiltroRevision
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui.ImportacionCatalogoUiState
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui.ImportacionCatalogoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui.ImportacionEvento
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/** Importación de productos desde una hoja de cálculo (ImportacionCatalogoViewModel de productoModule). */
@Timeout(120)
class ImportacionCatalogoTest {
    /**
     * JUnit creates a new temporary folder for each test, so files named the same in different
     * tests never collide.
     */
    @TempDir
    lateinit var carpeta: Path
    private lateinit var koin: KoinApplication
    private lateinit var vm: ImportacionCatalogoViewModel

    @BeforeTest
    fun arrancar() {
        // A Koin application is built here instead of starting the global one, so each test
        // resolves its own graph and closes it.
        koin = koinApplication { modules(productoModule) }
        vm = koin.koin.get()
    }

    @AfterTest
    fun cerrar() = koin.close()

    /**
     * Suspends until a state is not reading and also meets the condition, failing after 30
     * seconds. Because the state is a StateFlow, first returns at once when the current value
     * already matches.
     */
    private suspend fun cuando(condicion: (ImportacionCatalogoUiState) -> Boolean) =
        withTimeout(30_000) { vm.uiState.first { !it.leyendo && condicion(it) } }

    /**
     * Writes the text to a file in the temporary folder and returns its absolute path as a string,
     * which is the form archivoSoltado accepts.
     */
    private fun csv(nombre: String, texto: String) = carpeta.resolve(nombre).also { it.writeText(texto) }.toString()

    @Test
    fun `IMP-01 IMP-02 lee un csv soltado, halla la fila de encabezados y asigna las columnas`() = runBlocking {
        // The first line is a title, so the headers are on the second line, index 1. The second
        // data row has an empty barcode between two semicolons.
        vm.archivoSoltado(csv("lista.csv", "Lista de precios enero\nDescripcion;Codigo de barras;P. Venta;Costo unitario\n" +
            "Arroz libra;7401000000012;6.00;4.60\nAzucar libra;;5.00;4.10\n"))
        val s = cuando { it.resumen != null }
        assertEquals("lista.csv", s.nombreArchivo)
        // Header detection skips the title line, so the zero-based header row is 1.
        assertEquals(1, s.filaEncabezados)
        // "Descripcion" in column 0 maps to NOMBRE and "P. Venta" in column 2 maps to PRECIO.
        assertEquals(0, s.columnaDe(CampoImportacion.NOMBRE)); assertEquals(2, s.columnaDe(CampoImportacion.PRECIO))
        assertEquals(listOf("Arroz libra", "Azucar libra"), s.resumen!!.filas.map { it.valor(CampoImportacion.NOMBRE) })
        // La fila de encabezados se mueve a mano y el nombre se reasigna a otra columna.
        vm.cambiarFilaEncabezados(0)
        // Moving the header row updates the state synchronously, which is why nothing is awaited
        // here.
        assertEquals(0, vm.uiState.value.filaEncabezados)
        vm.cambiarFilaEncabezados(1)
        vm.asignarColumna(CampoImportacion.NOMBRE, 1)
        // Giving NOMBRE the barcode column (1) leaves BARRAS with no column, so one column is
        // never shared by two fields.
        assertEquals(-1, vm.uiState.value.mapa[CampoImportacion.BARRAS] ?: -1)
        // The rows are rebuilt from the new mapping, so the first row's name is now its barcode
        // text.
        assertEquals("7401000000012", vm.uiState.value.resumen!!.filas.first().valor(CampoImportacion.NOMBRE))
        // Un .xls antiguo no se lee.
        vm.archivoSoltado(csv("viejo.xls", "x"))
        // The error message names the rejected extension.
        assertTrue(cuando { it.errorArchivo != null }.errorArchivo!!.contains(".xls"))
    }

    @Test
    fun `IMP-01 un archivo soltado mientras se lee otro no cambia el nombre de lo leido`() = runBlocking {
        val enero = csv("enero.csv", "Descripcion;Codigo de barras;P. Venta;Costo unitario\nArroz libra;7401000000012;6.00;4.60\n")
        val febrero = csv("febrero.csv", "Descripcion;Codigo de barras;P. Venta;Costo unitario\nFrijol libra;7401000000029;9.00;7.10\n")
        vm.archivoSoltado(enero)
        // Both drops are issued back to back, before the first file has finished reading.
        vm.archivoSoltado(febrero)
        // El segundo llega mientras se lee el primero: el nombre mostrado es el del archivo cuyas filas se ven.
        val s = cuando { it.resumen != null }
        // Both the shown name and the rows must come from the first file, which means the second
        // drop did not replace the first.
        assertEquals("enero.csv", s.nombreArchivo)
        assertEquals(listOf("Arroz libra"), s.resumen!!.filas.map { it.valor(CampoImportacion.NOMBRE) })
    }

    @Test
    fun `IMP-03 IMP-05 IMP-06 con el ejemplo, el alta inicial pide existencia y el precio sale del costo`() = runBlocking {
        // The sample loads synchronously: hayArchivo is checked right away, without waiting.
        vm.probarEjemplo()
        assertTrue(vm.uiState.value.hayArchivo)
        vm.elegirModo(ModoImportacion.CATALOGO_INICIAL)
        // Stock control can be turned off, yet the initial-catalog mode still lists EXISTENCIA as
        // a used field.
        vm.controlarStock(false)
        val s = vm.uiState.value
        assertTrue(CampoImportacion.EXISTENCIA in s.camposUsados); assertEquals(false, s.controlaStock)
        // Costo 10 + 20 % + IVA 12 % = 13.44, redondeado hacia arriba a Q0.50 = 13.50; 4.10 da 5.51 y sube a 6.00.
        vm.precioDesdeCosto { it.copy(activo = true, ganancia = "20", sumarIva = true, iva = "12", redondeo = RedondeoPrecio.MEDIO) }
        // calcular takes a cost as text and returns the rounded price as text, using the current
        // pricing settings.
        assertEquals("13.50", vm.uiState.value.precioCalc.calcular("10"))
        val azucar = vm.uiState.value.resumen!!.filas.first { it.valor(CampoImportacion.NOMBRE) == "Azúcar libra" }
        // The sugar row's price comes from its cost and is marked as derived in calculados.
        assertEquals("6.00", azucar.valor(CampoImportacion.PRECIO)); assertEquals(setOf(CampoImportacion.PRECIO), azucar.calculados)
        // Sin costo, la fila lleva el error de costo.
        val hielo = vm.uiState.value.resumen!!.filas.first { it.valor(CampoImportacion.NOMBRE) == "Bolsa de hielo" }
        // The ice row has no cost, so with cost-based pricing active its status is ERROR.
        assertEquals(EstadoFila.ERROR, hielo.estado)
        vm.elegirModo(ModoImportacion.COMPRA)
        // Switching to purchase mode drops the stock field from the used columns.
        assertTrue(CampoImportacion.EXISTENCIA !in vm.uiState.value.camposUsados)
    }

    @Test
    fun `IMP-04 IMP-07 corrige, busca, filtra y excluye filas, importa solo sin errores`() = runBlocking {
        vm.probarEjemplo()
        // The first event is collected in the background so that the import's event is not missed.
        val eventos = async { vm.eventos.first() }
        // On the single thread of runBlocking, yielding lets the async block start collecting
        // before any later call can emit.
        yield()
        vm.filtrar(FiltroRevision.ERROR)
        val conError = vm.uiState.value.visibles
        assertTrue(conError.isNotEmpty() && conError.all { it.estado == EstadoFila.ERROR })
        // Importing while error rows are still included is refused, so importado stays false.
        vm.importar()
        assertEquals(false, vm.uiState.value.importado)
        // Excluding every error row at once takes them out of the import.
        conError.forEach { vm.incluir(it.fila, false) }
        vm.filtrar(FiltroRevision.EXCLUIDAS)
        // The EXCLUIDAS filter shows exactly the excluded rows, in the same order.
        assertEquals(conError.map { it.fila }, vm.uiState.value.visibles.map { it.fila })
        // La fila sin precio de venta vuelve corregida.
        val sinPrecio = conError.first { "Falta el precio de venta" in it.errores }.fila
        vm.incluir(sinPrecio, true)
        vm.editar(sinPrecio, CampoImportacion.PRECIO, "3.00")
        vm.filtrar(FiltroRevision.TODAS)
        vm.buscar("galleta")
        // The review search narrows the visible rows. Three sample rows match "galleta".
        assertEquals(3, vm.uiState.value.visibles.size)
        vm.buscarEnHoja("galletera")
        // Searching the sheet gives a separate list of three matches, leaving the row filter
        // alone.
        assertEquals(3, vm.uiState.value.coincidenciasHoja.size)
        vm.moverCoincidencia(-1)
        // Stepping back one match lands on index 2, the last of the three.
        assertEquals(2, vm.uiState.value.actualHoja)
        val resumen = vm.uiState.value.resumen!!
        // The test imports only when no included row still has an error. Otherwise it fails and
        // lists the remaining errors.
        if (resumen.conError == 0) {
            vm.importar()
            // The import emits a Simulada event whose summary must report the same importable
            // count as the state did before importing.
            val ev = withTimeout(30_000) { eventos.await() } as ImportacionEvento.Simulada
            assertEquals(resumen.importables, ev.resumen.importables)
            assertTrue(vm.uiState.value.importado)
        } else {
            // The pending event wait is cancelled before the test fails.
            eventos.cancel()
            error("Quedan filas con error: ${resumen.filas.filter { it.estado == EstadoFila.ERROR }.map { it.errores }}")
        }
    }
}
