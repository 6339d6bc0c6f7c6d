package com.gartadex.TiendaAppSaaS.desktop.impresion

import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.MarcaImpresora
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.RolImpresora
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * Lo que persiste una impresora configurada.
 *
 * @property id Identificador único.
 * @property nombre Nombre visible.
 * @property tipo Qué tipo de conexión usa, como texto: <c>WINDOWS</c>, <c>RED</c> o <c>ARCHIVO</c>.
 * @property cola Nombre de la cola de Windows, cuando <c>tipo</c> es <c>WINDOWS</c>.
 * @property host Host o IP, cuando <c>tipo</c> es <c>RED</c>.
 * @property puerto Puerto TCP, cuando <c>tipo</c> es <c>RED</c>.
 * @property marca Marca ([MarcaImpresora]), como texto.
 * @property rol Rol operativo ([RolImpresora]), como texto.
 * @property activa Indica si está activa.
 */
@Serializable
data class ImpresoraGuardada(
    val id: String = UUID.randomUUID().toString(),
    val nombre: String,
    val tipo: String,
    val cola: String? = null,
    val host: String? = null,
    val puerto: Int = 9100,
    val marca: String = MarcaImpresora.EPSON.name,
    val rol: String = RolImpresora.PRINCIPAL.name,
    val activa: Boolean = false,
) {
    /** Rol tipado, cayendo a principal si el texto guardado no corresponde a ninguno. */
    val rolImpresora: RolImpresora
        get() = RolImpresora.entries.firstOrNull { it.name == rol } ?: RolImpresora.PRINCIPAL

    /** Marca tipada, cayendo a Epson si el texto guardado no corresponde a ninguna. */
    val marcaImpresora: MarcaImpresora
        get() = MarcaImpresora.entries.firstOrNull { it.name == marca } ?: MarcaImpresora.EPSON

    /** Si su marca es la genérica. */
    val esGenerica: Boolean get() = marcaImpresora == MarcaImpresora.GENERICA

    /**
     * Convierte esta entrada en una [ConexionImpresora] usable, o null si quedó incompleta
     * (por ejemplo, una RED sin host, o tipo ARCHIVO sin modo desarrollo).
     */
    val conexion: ConexionImpresora?
        get() = when (tipo) {
            "WINDOWS" -> cola?.takeIf { it.isNotBlank() }?.let { ConexionImpresora.ColaWindows(it) }
            "RED" -> host?.takeIf { it.isNotBlank() }?.let { ConexionImpresora.Red(it, puerto) }
            "ARCHIVO" -> if (SistemaImpresion.modoDesarrollo) ConexionImpresora.Archivo else null
            else -> null
        }

    /**
     * The tipo strings written here must match the ones conexion checks, or the entry reads back
     * as null. Each call gets a new random id and activa false, so saving the same connection
     * twice makes two inactive entries. A blank cola or host is stored as given, but conexion
     * later turns it into null.
     */
    companion object {
        /** Crea una entrada desde una [ConexionImpresora]. */
        fun de(
            conexion: ConexionImpresora,
            nombre: String,
            marca: MarcaImpresora,
            rol: RolImpresora,
        ): ImpresoraGuardada = when (conexion) {
            is ConexionImpresora.ColaWindows -> ImpresoraGuardada(
                nombre = nombre, tipo = "WINDOWS", cola = conexion.nombre,
                marca = marca.name, rol = rol.name,
            )
            is ConexionImpresora.Red -> ImpresoraGuardada(
                nombre = nombre, tipo = "RED", host = conexion.host,
                puerto = conexion.puerto, marca = marca.name, rol = rol.name,
            )
            // Only the mode is stored: cola and host stay null and puerto keeps its default.
            // Reading it back through conexion gives null unless SistemaImpresion.modoDesarrollo
            // is true at that moment.
            ConexionImpresora.Archivo -> ImpresoraGuardada(
                nombre = nombre, tipo = "ARCHIVO", marca = marca.name, rol = rol.name,
            )
        }
    }
}
