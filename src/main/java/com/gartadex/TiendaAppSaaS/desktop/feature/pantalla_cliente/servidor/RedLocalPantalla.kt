package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections
import java.util.logging.Logger
import javax.jmdns.JmDNS
import javax.jmdns.ServiceInfo

/**
 * Detección de IP LAN del POS y anuncio mDNS/Bonjour de la pantalla.
 *
 *  - filtra interfaces virtuales, loopback y link-local, y
 *  - entre las restantes prefiere la site-local, luego la 192.168.x.x;
 *    desempata por nombre (Wi-Fi/Ethernet antes que otras).
 */
class RedLocalPantalla {
    private val log = Logger.getLogger("PantallaRed")

    private var jmdns: JmDNS? = null

    private var servicio: ServiceInfo? = null

    private var ipAnuncio: String? = null

    /**
     * IPv4 LAN más probable. Devuelve null si no se detecta ninguna o si
     * ocurre cualquier error al consultar las interfaces.
     */
    fun ipLocal(): String? = runCatching {
        val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
        // maxByOrNull keeps the first of equally scored addresses; with no candidates the result
        // is null.
        interfaces
            .filter { it.esLan() }
            .flatMap { nicLan ->
                Collections.list(nicLan.inetAddresses)
                    .filterIsInstance<Inet4Address>()
                    .filter { !it.isLoopbackAddress && !it.isLinkLocalAddress && !it.isAnyLocalAddress }
                    .map { it to nicLan.puntaje(it) }
            }
            .maxByOrNull { it.second }
            ?.first?.hostAddress
    }.getOrNull()

    private fun NetworkInterface.esLan(): Boolean {
        if (!isUp || isLoopback || isVirtual || isPointToPoint) return false
        val nombre = name.lowercase()
        val visible = (displayName ?: "").lowercase()
        // Descarta interfaces virtuales por prefijo del nombre o por palabra
        // en el nombre o en el nombre visible.
        if (PREFIJOS_VIRTUALES.any { nombre.startsWith(it) }) return false
        // Substring match on both names, so a word anywhere in the display name also excludes the
        // interface.
        if (PALABRAS_VIRTUALES.any { it in nombre || it in visible }) return false
        // mDNS necesita multicast; si no se puede consultar, se asume que sí.
        return runCatching { supportsMulticast() }.getOrDefault(true)
    }

    private fun NetworkInterface.puntaje(direccion: Inet4Address): Int {
        val nombre = name.lowercase()
        val visible = (displayName ?: "").lowercase()
        var s = 0
        if (direccion.isSiteLocalAddress) s += 100
        // Java bytes are signed; masking turns -64 back into 192 before comparing octets.
        val octetos = direccion.address.map { it.toInt() and 0xFF }
        if (octetos[0] == 192 && octetos[1] == 168) s += 20
        if (nombre.startsWith("en") || nombre.startsWith("eth") ||
            nombre.startsWith("wlan") || nombre.startsWith("wl")) s += 10
        if ("wi-fi" in visible || "wireless" in visible || "ethernet" in visible) s += 10
        return s
    }

    /** Anuncia la pantalla por mDNS. Retira antes el anuncio anterior. */
    @Synchronized
    fun anunciar(
        nombre: String,
        posUuid: String,
        puerto: Int,
        pareoAbierto: Boolean,
        ip: String?,
    ) {
        // Runs first, so a skipped or failed announce leaves no earlier registration behind.
        retirar()
        // El anuncio se ata a una IP concreta; sin IP detectable no se anuncia.
        val direccion = ip ?: ipLocal() ?: return
        // Best-effort: un fallo de mDNS solo queda registrado en el log.
        var creado: JmDNS? = null
        runCatching {
            val local = JmDNS.create(InetAddress.getByName(direccion), "MiTienda-${posUuid.take(6)}")
            creado = local
            val info = ServiceInfo.create(
                "_kobuxpantalla._tcp.local.",
                nombre.take(60), // DNS-SD: 63 chars por label, con margen
                puerto,
                0,
                0,
                mapOf(
                    "posUuid" to posUuid,
                    "nombre" to nombre,
                    "v" to "1",
                    "pareo" to if (pareoAbierto) "1" else "0",
                ),
            )
            local.registerService(info)
            // Fields are assigned only after registerService returns without throwing.
            jmdns = local
            servicio = info
            ipAnuncio = direccion
            log.info("mDNS registrado como ${info.name} en $direccion:$puerto")
        }.onFailure {
            log.warning("mDNS falló al registrar: ${it.message}")
            if (jmdns == null) runCatching { creado?.close() }
        }
    }

    /**
     * Shares the instance lock with anunciar, so retiring never interleaves with a registration.
     */
    @Synchronized
    fun retirar() {
        val local = jmdns ?: return
        // Cleared before unregistering, so even if close fails the state is reset and a later call
        // returns early.
        jmdns = null; servicio = null; ipAnuncio = null
        runCatching {
            local.unregisterAllServices()
            local.close()
        }.onFailure { log.warning("mDNS falló al retirar: ${it.message}") }
    }
}

/**
 * Lowercase name prefixes; short entries such as "lo" or "tun" also cover longer names beginning
 * with them.
 */
internal val PREFIJOS_VIRTUALES = listOf(
    "docker", "veth", "br-", "virbr",
    "vbox", "vmnet", "vethernet",
    "utun", "awdl", "llw",
    "tun", "tap", "ppp",
    "gif", "stf", "bridge", "anpi",
    "lo", "wg", "zt", "ham",
)

/**
 * Lowercase words, some also present as prefixes.
 */
internal val PALABRAS_VIRTUALES = listOf(
    "virtual", "vmware", "hyper-v", "vethernet",
    "wsl", "tailscale", "zerotier", "hamachi",
    "teredo", "isatap", "pseudo", "loopback",
    "bluetooth", "vpn", "tunnel", "docker",
)
