package com.gartadex.TiendaAppSaaS.core.imagen

import kotlinx.coroutines.flow.StateFlow

/**
 * Almacén local de la foto de perfil, una por usuario.
 */
interface FotoPerfilLocal {
    /** Fotos guardadas, por id de usuario. */
    val fotos: StateFlow<Map<Long, String>>

    /** Nombre con el que está guardada la foto de [usuarioId], o null si no hay ninguna. */
    fun nombreGuardado(usuarioId: Long): String?

    /** Guarda, con el [nombre] bajo el que se pedirá luego, el archivo que descargó [url]. */
    suspend fun descargar(usuarioId: Long, nombre: String, url: String)

    /** Borra la foto guardada de [usuarioId], si la tiene. */
    suspend fun borrar(usuarioId: Long)
}

/**
 * Nombre de archivo de una URL o nombre: lo que sigue a la última '/', sin lo que venga tras un '?'.
 */
fun nombreArchivoFoto(urlONombre: String): String =
    urlONombre.substringBefore('?').substringAfterLast('/')
