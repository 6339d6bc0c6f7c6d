package com.gartadex.TiendaAppSaaS.desktop.impresion

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraException
import java.io.IOException
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.nio.file.Files
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import javax.print.DocFlavor
import javax.print.PrintException
import javax.print.PrintServiceLookup
import javax.print.SimpleDoc
import javax.print.attribute.HashPrintRequestAttributeSet
import javax.print.attribute.standard.JobName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * Enviadores de bytes ESC/POS para cada [ConexionImpresora]. Todo es
 * bloqueante (Socket, cola del SO, archivo): las llamadas se despachan a
 * Dispatchers.IO para no parar la UI.
 */
object TransporteImpresion {

    private const val TIMEOUT_RED_MS = 5_000

    /** Nombres de las colas instaladas en el SO. Vacío si no hay ninguna o si falla la consulta. */
    fun impresorasSistema(): List<String> =
        runCatching {
            // Null flavor and attributes list every installed service.
            PrintServiceLookup.lookupPrintServices(null, null)
                .map { it.name }
                .sorted()
        }.getOrDefault(emptyList())

    /**
     * Barrido activo de la subred del equipo buscando impresoras que escuchen en
     * [puerto] (el 9100 RAW por defecto). Reporta el avance en [onProgreso]
     * (0f..1f). No usa multicast, solo intentos de conexión TCP. Las IP locales
     * del propio equipo se omiten.
     */
    suspend fun buscarEnRed(
        puerto: Int = 9100,
        onProgreso: (Float) -> Unit = {},
    ): List<String> = withContext(Dispatchers.IO) {
        // Interfaces activas, no loopback/virtuales; nos quedamos con las IPv4
        // de sitio-local (192.168… / 10… / 172.16–31…).
        val propias = Collections.list(NetworkInterface.getNetworkInterfaces())
            .filter { runCatching { it.isUp && !it.isLoopback && !it.isVirtual }.getOrDefault(false) }
            .flatMap { Collections.list(it.inetAddresses) }
            .filterIsInstance<Inet4Address>()
            .filter { it.isSiteLocalAddress }

        // Por cada /24 de esas interfaces, probar las 254 direcciones de host.
        val candidatos = propias.flatMap { ip ->
            val b = ip.address
            (1..254).map { "${b[0].toInt() and 255}.${b[1].toInt() and 255}.${b[2].toInt() and 255}.$it" }
        }.distinct() - propias.map { it.hostAddress }.toSet()

        // No active site-local IPv4 interface means there is nothing to scan.
        if (candidatos.isEmpty()) return@withContext emptyList()

        // At most 64 probes run at once. A single /24 gives 254 candidates, so about 4 rounds of
        // 350 ms, roughly 1.4 s when no host answers.
        val limite = Semaphore(64)
        val hechos = AtomicInteger(0)
        val encontradas = coroutineScope {
            candidatos.map { ip ->
                async {
                    limite.withPermit {
                        val abierto = runCatching {
                            // Any failure, refused or timed out after 350 ms, counts as closed.
                            // The socket is closed right after connecting, so no data is sent.
                            Socket().use { it.connect(InetSocketAddress(ip, puerto), 350) }
                        }.isSuccess
                        // Counts every probe, open or not, so the last call reports exactly 1f. It
                        // is called from IO worker threads, possibly concurrently, not from the UI
                        // thread.
                        onProgreso(hechos.incrementAndGet().toFloat() / candidatos.size)
                        if (abierto) ip else null
                    }
                }
            }.awaitAll().filterNotNull()
        }
        encontradas.sortedBy { ip -> ip.split(".").fold(0L) { acc, p -> acc * 256 + p.toLong() } }
    }

    suspend fun enviar(conexion: ConexionImpresora, bytes: ByteArray): Unit =
        withContext(Dispatchers.IO) {
            when (conexion) {
                is ConexionImpresora.Red -> enviarRed(conexion, bytes)
                ConexionImpresora.Archivo -> enviarArchivo(bytes)
                is ConexionImpresora.ColaWindows -> enviarCola(conexion, bytes)
            }
        }

    /**
     * Envío a la cola de impresión del SO. Solo funciona si la impresora
     * acepta datos directos; los errores nombran a Windows o al sistema.
     */
    private fun enviarCola(conexion: ConexionImpresora.ColaWindows, bytes: ByteArray) {
        // The queue is looked up by exact name on every send, so a queue removed since
        // configuration fails here with a clear message.
        val servicio = PrintServiceLookup.lookupPrintServices(null, null)
            .firstOrNull { it.name == conexion.nombre }
            ?: throw ImpresoraException(
                if (SistemaImpresion.esWindows)
                    "No se encontró la impresora «${conexion.nombre}» en Windows. Revisa que el driver esté instalado."
                else "No se encontró la impresora «${conexion.nombre}» en el sistema. Revisa que siga agregada.",
                conexion.etiqueta,
            )
        val flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE
        // AUTOSENSE raw bytes must be accepted, or the ESC/POS data cannot reach the printer
        // unchanged.
        if (!servicio.isDocFlavorSupported(flavor)) {
            throw ImpresoraException(
                if (SistemaImpresion.esWindows)
                    "La impresora «${conexion.nombre}» no acepta datos directos. " +
                    "En el driver de Epson activa la emulación ESC/POS o usa su cola RAW."
                else "La impresora «${conexion.nombre}» no acepta datos directos. " +
                    "Agrégala al sistema como cola RAW.",
                conexion.etiqueta,
            )
        }
        try {
            val atributos = HashPrintRequestAttributeSet().apply {
                add(JobName("MiTienda ticket", null))
            }
            servicio.createPrintJob().print(SimpleDoc(bytes, flavor, null), atributos)
        } catch (e: PrintException) {
            val sistema = if (SistemaImpresion.esWindows) "Windows" else "El sistema"
            throw ImpresoraException(
                "$sistema no pudo enviar el ticket a «${conexion.nombre}»: ${e.message ?: "error de impresión"}",
                conexion.etiqueta,
                e,
            )
        }
    }

    /** TCP/RAW al puerto ESC/POS de la impresora. */
    private fun enviarRed(red: ConexionImpresora.Red, bytes: ByteArray) {
        try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(red.host, red.puerto), TIMEOUT_RED_MS)
                socket.soTimeout = TIMEOUT_RED_MS
                socket.getOutputStream().apply {
                    write(bytes)
                    // Flushes before `use` closes the socket, so all bytes are pushed out first.
                    flush()
                }
            }
        } catch (e: IOException) {
            throw ImpresoraException(
                "No se pudo conectar con la impresora en ${red.host}:${red.puerto}. " +
                    "Revisa que esté encendida y en la misma red.",
                red.etiqueta,
                e,
            )
        }
    }

    /** Vuelca el ticket a un .bin en la carpeta de tickets. */
    private fun enviarArchivo(bytes: ByteArray) {
        try {
            // Does nothing if the folder already exists. It returns the path used to resolve the
            // file name.
            val carpeta = Files.createDirectories(SistemaImpresion.carpetaTickets)
            // The millisecond timestamp keeps consecutive tickets in separate files. Two tickets
            // in the same millisecond share a name, and Files.write replaces the earlier one.
            val momento = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS"))
            Files.write(carpeta.resolve("ticket_$momento.bin"), bytes)
        } catch (e: IOException) {
            throw ImpresoraException(
                "No se pudo guardar el ticket en ${SistemaImpresion.carpetaTickets}: ${e.message ?: "error de escritura"}",
                ConexionImpresora.Archivo.etiqueta,
                e,
            )
        }
    }
}
