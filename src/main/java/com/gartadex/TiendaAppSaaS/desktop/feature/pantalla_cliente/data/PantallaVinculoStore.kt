package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.data

import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.VinculoPantalla
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.UUID

private const val CLAVE_POS_UUID = "pos_uuid"
private const val CLAVE_UUID = "vinculo.pantalla_uuid"
private const val CLAVE_NOMBRE = "vinculo.nombre"
private const val CLAVE_TIPO = "vinculo.tipo"
private const val CLAVE_TOKEN_HASH = "vinculo.token_hash"
private const val CLAVE_VINCULADA_EN = "vinculo.vinculada_en"

/**
 * Almacén local del vínculo POS ↔ pantalla de cliente (única pantalla).
 *
 * Guarda en `pantalla_cliente.properties`:
 *  - `pos_uuid`: identificador estable de esta instalación del ERP (16 hex,
 *    generado una vez).
 *  - `vinculo.*`: el vínculo activo (null si no hay vínculo).
 *
 * Comparte el archivo con [PreferenciasSegundoMonitor] a través de
 * [PantallaClienteArchivo], que serializa los accesos.
 *
 * **Seguridad:** el token nunca aparece aquí; solo su hash.
 */
class PantallaVinculoStore(
    private val archivo: PantallaClienteArchivo = PantallaClienteArchivo(),
) {

    /**
     * Identificador estable de esta instalación del ERP. Se genera al primer
     * acceso y persiste.
     */
    val posUuid: String by lazy {
        // Generated only when the key is absent or blank: the 32 hex digits of a random UUID
        // without dashes, cut to the first 16.
        archivo.leer(CLAVE_POS_UUID)?.takeIf { it.isNotBlank() }
            ?: UUID.randomUUID().toString().replace("-", "").take(16)
                .also { archivo.escribir(mapOf(CLAVE_POS_UUID to it)) }
    }

    /**
     * Read once at construction, so later edits to the file by other instances are not seen here.
     */
    private val _vinculo = MutableStateFlow(leerVinculo())
    val vinculo: StateFlow<VinculoPantalla?> = _vinculo.asStateFlow()

    private fun leerVinculo(): VinculoPantalla? {
        // A link needs both its uuid and its token hash; if either is missing or blank there is no
        // link.
        val uuid = archivo.leer(CLAVE_UUID)?.takeIf { it.isNotBlank() } ?: return null
        val tokenHash = archivo.leer(CLAVE_TOKEN_HASH)?.takeIf { it.isNotBlank() } ?: return null
        return VinculoPantalla(
            pantallaUuid = uuid,
            nombre = archivo.leer(CLAVE_NOMBRE).orEmpty(),
            tipo = archivo.leer(CLAVE_TIPO).orEmpty(),
            tokenHash = tokenHash,
            vinculadaEn = archivo.leer(CLAVE_VINCULADA_EN)?.toLongOrNull() ?: 0L,
        )
    }

    fun guardar(vinculo: VinculoPantalla) {
        // The file is written before the state is published, so a failed write leaves the flow
        // unchanged.
        archivo.escribir(
            mapOf(
                CLAVE_UUID to vinculo.pantallaUuid,
                CLAVE_NOMBRE to vinculo.nombre,
                CLAVE_TIPO to vinculo.tipo,
                CLAVE_TOKEN_HASH to vinculo.tokenHash,
                CLAVE_VINCULADA_EN to vinculo.vinculadaEn.toString(),
            ),
        )
        _vinculo.value = vinculo
    }

    /**
     * Removes only the vinculo.* keys; pos_uuid and the monitor.* preferences stay.
     */
    fun borrar() {
        archivo.escribir(
            emptyMap(),
            setOf(CLAVE_UUID, CLAVE_NOMBRE, CLAVE_TIPO, CLAVE_TOKEN_HASH, CLAVE_VINCULADA_EN),
        )
        _vinculo.value = null
    }
}
