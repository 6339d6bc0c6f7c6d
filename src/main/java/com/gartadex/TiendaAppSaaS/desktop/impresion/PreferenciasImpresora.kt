package com.gartadex.TiendaAppSaaS.desktop.impresion

import com.gartadex.TiendaAppSaaS.desktop.core.session.DesktopSettingsFile
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSettingsDirectory
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.MarcaImpresora
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.RolImpresora
import java.nio.file.Path
import java.util.logging.Logger
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Guarda en disco qué impresoras están configuradas en el equipo (por defecto, junto al resto
 * de la configuración, en `impresora.properties`).
 *
 * Guarda una **lista** de impresoras, cada una con su nombre, marca y rol.
 */
class PreferenciasImpresora(
    path: Path = desktopSettingsDirectory().resolve("impresora.properties"),
) {

    private val settingsFile = DesktopSettingsFile(path)
    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(ImpresoraGuardada.serializer())

    /** Lista de impresoras configuradas. Vacía si nunca se ha definido ninguna. */
    fun leerImpresoras(): List<ImpresoraGuardada> = try {
        val props = settingsFile.read()
        val listaGuardada = props.getStringOrNull(CLAVE_LISTA)
        if (!listaGuardada.isNullOrBlank()) {
            // A present but malformed list throws here and falls to the catch, giving an empty
            // list; the old single-printer key is then not consulted.
            json.decodeFromString(serializer, listaGuardada)
        } else {
            // Migración: versión anterior del programa que guardaba una sola impresora como texto.
            migrarAnterior(props.getStringOrNull(CLAVE_ANTERIOR))
        }
    } catch (_: Exception) {
        emptyList()
    }

    /** Convierte el formato anterior de una sola impresora (clave `impresora`) a la nueva lista. */
    private fun migrarAnterior(valor: String?): List<ImpresoraGuardada> {
        // Old value is "TYPE|name|port", e.g. "RED|caja|abc" gives host "caja" with port 9100,
        // since a missing or non-numeric port defaults to 9100. Unknown types or a blank name give
        // an empty list.
        val partes = valor?.split("|") ?: return emptyList()
        val conexion = when (partes.firstOrNull()) {
            "WINDOWS" -> partes.getOrNull(1)?.takeIf { it.isNotBlank() }?.let { ConexionImpresora.ColaWindows(it) }
            "RED" -> partes.getOrNull(1)?.takeIf { it.isNotBlank() }
                ?.let { ConexionImpresora.Red(it, partes.getOrNull(2)?.toIntOrNull() ?: 9100) }
            "ARCHIVO" -> ConexionImpresora.Archivo
            else -> null
        } ?: return emptyList()
        val nombre = when (conexion) {
            is ConexionImpresora.ColaWindows -> conexion.nombre
            is ConexionImpresora.Red -> "Impresora de red ${conexion.host}"
            ConexionImpresora.Archivo -> "Archivo (depuración)"
        }
        // El formato anterior no guardaba la marca: se asume EPSON.
        return listOf(
            ImpresoraGuardada.de(conexion, nombre, MarcaImpresora.EPSON, RolImpresora.PRINCIPAL)
                .copy(activa = true),
        )
    }

    fun guardarImpresoras(lista: List<ImpresoraGuardada>) {
        try {
            // Saving an empty list writes "[]", which is not blank, so the old single-printer
            // value is not migrated back afterwards. Failures are only logged and the caller is
            // not told.
            settingsFile.write(CLAVE_LISTA, json.encodeToString(serializer, lista))
        } catch (_: Exception) {
            Logger.getLogger(javaClass.name).warning("No se pudieron guardar las impresoras")
        }
    }

    /** Preferencia de abrir el cajón al cobrar. Por defecto sí se abre. */
    fun leerAbrirCajon(): Boolean = try {
        // toBooleanStrictOrNull accepts only exactly "true" or "false". Any other text falls back
        // to true.
        settingsFile.read().getStringOrNull(CLAVE_CAJON)?.toBooleanStrictOrNull() ?: true
    } catch (_: Exception) {
        true
    }

    fun guardarAbrirCajon(valor: Boolean) {
        try {
            settingsFile.write(CLAVE_CAJON, valor.toString())
        } catch (_: Exception) {
            Logger.getLogger(javaClass.name).warning("No se pudo guardar la preferencia del cajón")
        }
    }

    /** Preferencia de agrupar los artículos del ticket por categoría. Por defecto no. */
    fun leerAgruparTicket(): Boolean = try {
        settingsFile.read().getStringOrNull(CLAVE_AGRUPAR)?.toBooleanStrictOrNull() ?: false
    } catch (_: Exception) {
        false
    }

    fun guardarAgruparTicket(valor: Boolean) {
        try {
            settingsFile.write(CLAVE_AGRUPAR, valor.toString())
        } catch (_: Exception) {
            Logger.getLogger(javaClass.name).warning("No se pudo guardar la preferencia de agrupar el ticket")
        }
    }

    private companion object {
        const val CLAVE_LISTA = "impresoras"
        const val CLAVE_ANTERIOR = "impresora"
        const val CLAVE_CAJON = "abrirCajonAlCobrar"
        const val CLAVE_AGRUPAR = "agruparTicketPorCategoria"
    }
}
