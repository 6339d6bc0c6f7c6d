/*
 * Checks label printing from EtiquetaImprimirViewModel against the same logged-in test backend,
 * with the desktop label module writing into the temp folder and no label printer configured at
 * the start. Print tests call imprimirPdf, which prints the fixed cafe presentation and opens the
 * result with PDFBox to check page count, sheet size and image size. Other tests cover template
 * and custom-layout behaviour, the unconnected printer path, and validation that stops before any
 * file is written.
 */
package com.gartadex.TiendaAppSaaS.producto

import com.gartadex.TiendaAppSaaS.core.di.mensajesModule
import com.gartadex.TiendaAppSaaS.core.di.networkModule
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.session.PROPIEDAD_CARPETA_DATOS
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSessionModule
import com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.di.desktopEtiquetasModule
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraDesktop
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraGuardada
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.di.authModule
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.DestinoImpresion
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EstiloGuiaCorte
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaPresentacion
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.PlantillaEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoHoja
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.TipoElementoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.EstadoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.EtiquetaImprimirUiState
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.EtiquetaImprimirViewModel
import com.gartadex.TiendaAppSaaS.stubs.backend.Backend
import com.gartadex.TiendaAppSaaS.stubs.backend.BackendConfig
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.sembrar
import com.gartadex.TiendaAppSaaS.stubs.backend.moduloBackend
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** Impresión de etiquetas (EtiquetaImprimirViewModel con desktopEtiquetasModule) sin etiquetadora instalada. */
@Timeout(120)
class EtiquetaImpresionTest {
    @TempDir
    lateinit var carpeta: Path
    private lateinit var servidor: EmbeddedServer<*, *>
    private lateinit var koin: KoinApplication
    /**
     * Presentation id 77 is what names the file etiqueta_pres_77.pdf that imprimirPdf opens.
     */
    private val cafe = EtiquetaPresentacion(77, " 7501234567890 ", "Café molido", "Q45.00", "Libra", "lb", "Bolsa")

    @BeforeTest
    fun arrancar() {
        System.setProperty(PROPIEDAD_CARPETA_DATOS, "MiTienda-pruebas")
        val b = Backend(BackendConfig(port = 0)).also { it.sembrar() }
        servidor = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            moduloBackend(b)
        }.start(wait = false)
        val port = runBlocking { servidor.engine.resolvedConnectors().first().port }
        koin = koinApplication {
            modules(
                networkModule("http://127.0.0.1:$port/api/"), mensajesModule, authModule,
                desktopSessionModule(carpeta.resolve("sesion.properties")), desktopEtiquetasModule(carpeta),
                module { single { EtiquetadoraDesktop(carpeta.resolve("impresora.properties")) } },
            )
        }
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
        koin.close()
        servidor.stop(100, 1000)
    }

    /**
     * Unlike the combo helper, this waits only on uiState, failing after 30 s.
     */
    private suspend fun EtiquetaImprimirViewModel.cuando(condicion: (EtiquetaImprimirUiState) -> Boolean) =
        withTimeout(30_000) { uiState.first(condicion) }

    /** Imprime las etiquetas de [cafe] y devuelve el PDF que queda en la carpeta de etiquetas. */
    private suspend fun EtiquetaImprimirViewModel.imprimirPdf() = run {
        // The content carries the current free text from state, so text set beforehand reaches the
        // label.
        imprimir(cafe.contenido(uiState.value.textoLibre), cafe.presentacionId)
        // Waits for the job to end before reading the file; the caller must close the returned
        // document, which the tests do with use.
        cuando { !it.trabajando }
        // loadPDF throws if no file was written at this path.
        Loader.loadPDF(carpeta.resolve("etiquetas/etiqueta_pres_77.pdf").toFile())
    }

    @Test
    fun `ETQ-01 imprime 3 etiquetas de 60x30 mm con texto libre en una hoja PDF`() = runBlocking {
        val vm = koin.koin.get<EtiquetaImprimirViewModel>()
        // Quantity and sizes are given as raw text with extra characters; the assertions below
        // expect "3x" to mean 3 and "60 mm" to mean 60.
        vm.setCantidad("3x")
        vm.activarCustom(true); vm.setAnchoCustom("60 mm"); vm.setAltoCustom("30")
        vm.setMostrarTextoLibre(true); vm.setTextoLibre("Tostado en casa")
        vm.setMostrarUnidadAbreviatura(true)
        vm.imprimirPdf().use { pdf ->
            assertEquals(1, pdf.numberOfPages)
            val pagina = pdf.getPage(0)
            // PDF points are 1/72 inch: 8.5 in × 72 = 612.
            assertEquals(612, pagina.mediaBox.width.toInt()) // carta: 215.9 mm
            // single throws unless the page holds exactly one XObject, and the cast fails if it is
            // not an image.
            val img = pagina.resources.xObjectNames.map { pagina.resources.getXObject(it) }.single() as PDImageXObject
            // 60 / 25.4 × 300 = 708.66 and 30 / 25.4 × 300 = 354.33, so the pixel sizes round to
            // 709 and 354.
            assertEquals(709 to 354, img.width to img.height) // 60 x 30 mm a 300 dpi
        }
        // The two toggles must have added their elements to the effective layout.
        val elementos = vm.uiState.value.layoutEfectivo.elementos.map { it.tipo }
        assertEquals(true, TipoElementoEtiqueta.TEXTO_LIBRE in elementos && TipoElementoEtiqueta.UNIDAD_ABREV in elementos)
    }

    @Test
    fun `ETQ-02 el diseño libre parte de la plantilla, conserva sus cambios al cambiar de tamaño y otra plantilla lo descarta`() = runBlocking {
        val vm = koin.koin.get<EtiquetaImprimirViewModel>()
        vm.aplicarPlantilla(PlantillaEtiqueta.PRECONFIGURADAS.first { it.id == PlantillaEtiqueta.COMPLETA_ID })
        vm.activarDisenoCustom()
        val base = vm.uiState.value.layoutEfectivo
        // copy keeps the element type but moves and resizes it, so the later equality only holds
        // if these edits survive.
        val precio = base.elemento(TipoElementoEtiqueta.PRECIO)!!.copy(x = 0.5f, ancho = 0.4f, escalaTexto = 1.3f)
        vm.setLayout(base.conElemento(precio))
        // Changing size after editing must clear plantillaId but keep the edited elements, as the
        // three assertions check.
        vm.seleccionarPreset(TamanoEtiqueta.N_40x20)
        val s = vm.uiState.value
        assertNull(s.plantillaId)
        assertEquals(TamanoEtiqueta.N_40x20, s.layoutEfectivo.tamano)
        assertEquals(precio, s.layoutEfectivo.elemento(TipoElementoEtiqueta.PRECIO))
        // Another template discards the custom layout and leaves only its two elements, in this
        // order.
        vm.aplicarPlantilla(PlantillaEtiqueta.PRECONFIGURADAS.first { it.id == PlantillaEtiqueta.SOLO_CODIGO_ID })
        assertEquals(
            listOf(TipoElementoEtiqueta.BARCODE, TipoElementoEtiqueta.DIGITOS),
            vm.uiState.value.layoutEfectivo.elementos.map { it.tipo },
        )
    }

    @Test
    fun `ETQ-04 40 etiquetas de 2x1 con guias de corte en hoja oficio salen en 2 paginas`() = runBlocking {
        val vm = koin.koin.get<EtiquetaImprimirViewModel>()
        vm.setTamanoHoja(TamanoHoja.OFICIO)
        vm.setGuiasCorte(true); vm.setEstiloGuia(EstiloGuiaCorte.RECUADRO)
        vm.setDestino(DestinoImpresion.HOJA)
        vm.setCantidad("40")
        // Checked before printing: 33 labels fit per sheet, so 40 labels need ceil(40 / 33) = 2
        // pages.
        assertEquals(33 to 2, vm.uiState.value.layout.let { it.porHoja to it.paginas })
        vm.imprimirPdf().use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            // Page 2 is checked so the sheet size is known to hold past the first page.
            assertEquals(936, pdf.getPage(1).mediaBox.height.toInt()) // oficio: 330.2 mm
        }
    }

    @Test
    fun `ETQ-05 sin etiquetadora configurada o con su cola ausente queda no conectada y no imprime`() = runBlocking {
        val vm = koin.koin.get<EtiquetaImprimirViewModel>()
        vm.setDestino(DestinoImpresion.TERMICA)
        // Choosing the thermal destination starts a printer check; with no settings file it
        // settles at false.
        assertEquals(false, vm.cuando { it.etiquetadoraConectada != null && !it.verificandoEtiquetadora }.etiquetadoraConectada)
        vm.imprimir(cafe.contenido(""), cafe.presentacionId)
        assertEquals(
            EstadoEtiqueta.Error("No hay una impresora de etiquetas configurada."),
            vm.cuando { it.estado is EstadoEtiqueta.Error }.estado,
        )
        // Saves a printer whose queue is not installed into the single instance bound in arrancar;
        // a second viewmodel then repeats the check.
        koin.koin.get<EtiquetadoraDesktop>().guardar(EtiquetadoraGuardada("Zebra", "Zebra-no-instalada", 40.0, 20.0))
        val otro = koin.koin.get<EtiquetaImprimirViewModel>()
        otro.verificarEtiquetadora()
        val s = otro.cuando { it.etiquetadoraConectada != null && !it.verificandoEtiquetadora }
        // A saved but absent queue still counts as not connected, and no model is reported.
        assertEquals(false to null, s.etiquetadoraConectada to s.etiquetadoraModelo)
    }

    @Test
    fun `una medida invalida o mas grande que la hoja no genera el PDF`() = runBlocking {
        val vm = koin.koin.get<EtiquetaImprimirViewModel>()
        // A zero width fails synchronously, so the error is read from uiState.value without
        // waiting.
        vm.activarCustom(true); vm.setAnchoCustom("0")
        vm.imprimir(cafe.contenido(""), cafe.presentacionId)
        assertEquals(EstadoEtiqueta.Error("Ingresa un ancho y alto válidos para la etiqueta."), vm.uiState.value.estado)
        // 300 mm passes that check, but the size error only arrives after the job runs, hence the
        // wait on trabajando.
        vm.setAnchoCustom("300")
        vm.imprimir(cafe.contenido(""), cafe.presentacionId)
        assertEquals(
            EstadoEtiqueta.Error("La etiqueta es más grande que el área imprimible de la hoja."),
            vm.cuando { it.estado is EstadoEtiqueta.Error && !it.trabajando }.estado,
        )
        // Neither failed attempt created the etiquetas folder that successful prints write into.
        assertEquals(false, carpeta.resolve("etiquetas").toFile().exists())
    }
}
