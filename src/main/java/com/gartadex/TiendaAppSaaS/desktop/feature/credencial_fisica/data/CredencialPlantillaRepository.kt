/*
 * Keeps a company's credential templates on the backend and exposes them as a StateFlow that each
 * operation replaces after re-listing the server. Every public operation runs under one Mutex, so
 * loading, saving and deleting never interleave. cargar needs an active session and should run
 * first: it migrates any local JSON file for the company, then fills the list. guardar and
 * eliminar look templates up in that list, so they depend on a prior refresh.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data.remote.GuardarPlantillaCredencialRequest
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data.remote.PlantillaCredencialApiService
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data.remote.PlantillaCredencialResponse
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialLayout
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialPlantillaGuardada
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Plantillas de credencial persistidas en el **API** por empresa,
 * con JSON en disco solo para migrar plantillas locales.
 */
class CredencialPlantillaRepository(
    private val directorioServidor: Path,
    private val sessionManager: SessionManager,
    private val api: PlantillaCredencialApiService,
) {

    /**
     * Unknown keys in the local file are ignored, so extra fields don't make migration fail.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val mutex = Mutex()

    /**
     * Ids in this list are positions after sorting, not server ids, so they shift whenever
     * templates are added, renamed or removed.
     */
    private val _plantillas = MutableStateFlow<List<CredencialPlantillaGuardada>>(emptyList())
    val plantillas: StateFlow<List<CredencialPlantillaGuardada>> = _plantillas.asStateFlow()

    private fun archivoLocal(empresaId: Long): Path =
        directorioServidor.resolve("credenciales").resolve("plantillas_empresa_$empresaId.json")

    /**
     * Throws IllegalStateException when no user info is present, which stops cargar before any
     * file or network access.
     */
    private fun empresaId(): Long =
        sessionManager.userInfo.value?.empresaId
            ?: error("No hay sesión activa.")

    suspend fun cargar() = mutex.withLock {
        val id = empresaId()
        migrarArchivoLocal(id)
        refrescar()
    }

    suspend fun guardar(nombre: String, layout: CredencialLayout, uuidPreferido: String?): String =
        mutex.withLock {
            val actuales = _plantillas.value
            // A uuid match takes priority over a name match, and names match ignoring case, so
            // "Alumno" and "alumno" count as the same template.
            val porUuid = uuidPreferido?.let { u -> actuales.firstOrNull { it.uuid == u } }
            val porNombre = actuales.firstOrNull { it.nombre.equals(nombre, ignoreCase = true) }
            // When the preferred uuid and the name point at different templates, the one holding
            // the name is deleted to avoid a duplicate. For example, saving uuid A under B's name
            // deletes B, then overwrites A.
            if (porUuid != null && porNombre != null && porNombre.uuid != porUuid.uuid) {
                eliminarRemoto(porNombre.uuid)
            }
            val destino = porUuid ?: porNombre
            // With no match, a fresh random uuid creates a new template; otherwise the matched
            // template is overwritten.
            val uuid = destino?.uuid ?: UUID.randomUUID().toString()
            SafeApiCall.execute("guardarPlantillaCredencial") {
                api.guardar(
                    uuid,
                    GuardarPlantillaCredencialRequest(
                        nombre,
                        layout.tamano.anchoMm,
                        layout.tamano.altoMm,
                        layout
                    )
                )
            }
            refrescar()
            // Returns the uuid actually used, which may differ from uuidPreferido.
            uuid
        }

    suspend fun eliminar(plantillaId: Long) = mutex.withLock {
        // An id not in the current list is a silent no-op.
        val p = _plantillas.value.firstOrNull { it.id == plantillaId } ?: return@withLock
        eliminarRemoto(p.uuid)
        refrescar()
    }

    private suspend fun refrescar() {
        val remotas: List<PlantillaCredencialResponse> =
            SafeApiCall.executeGet("listarPlantillasCredencial") { api.listar() }
        // Entries without a uuid or design are dropped, and the rest are sorted by lowercased name
        // and numbered from 1. For example, "beta" and "Alfa" become Alfa=1 and beta=2.
        _plantillas.value = remotas
            .filter { !it.uuid.isNullOrBlank() && it.diseno != null }
            .sortedBy { it.nombre.orEmpty().lowercase() }
            .mapIndexed { i, r ->
                val diseno = r.diseno!!
                CredencialPlantillaGuardada(
                    i + 1L,
                    r.uuid!!,
                    r.nombre.orEmpty(),
                    diseno.tamano.dimensionCm,
                    r.diseno
                )
            }
    }

    /**
     * Unauthorized errors always propagate; any other backend error propagates unless its status
     * is 404.
     */
    private suspend fun eliminarRemoto(uuid: String) {
        try {
            SafeApiCall.execute("eliminarPlantillaCredencial") { api.eliminar(uuid) }
        } catch (e: UnauthorizedException) {
            throw e
        } catch (e: BackendException) {
            // Una plantilla que ya no existe en el servidor cuenta como eliminada.
            if (e.statusCode != 404) throw e
        }
    }

    private suspend fun migrarArchivoLocal(empresaId: Long) {
        val f = archivoLocal(empresaId)
        val locales = withContext(Dispatchers.IO) {
            // A missing file returns early, while an unreadable or malformed file decodes to an
            // empty list, counts as migrated, and gets renamed.
            if (!Files.exists(f)) return@withContext null
            runCatching {
                json.decodeFromString(
                    ListSerializer(PlantillaArchivo.serializer()),
                    Files.readString(f)
                )
            }.getOrDefault(emptyList())
        } ?: return

        val remotas: List<PlantillaCredencialResponse> =
            SafeApiCall.executeGet("listarPlantillasCredencial") { api.listar() }
        val nombresRemotos = remotas.mapNotNull { it.nombre?.lowercase() }.toMutableSet()
        var todoOk = true
        for (p in locales) {
            val clave = p.nombre.lowercase()
            // Names already on the server are skipped, and each successful upload adds its name,
            // so later duplicates in the file are skipped too.
            if (clave in nombresRemotos) continue
            val ok = runCatching {
                SafeApiCall.execute("guardarPlantillaCredencial") {
                    api.guardar(
                        UUID.randomUUID().toString(),
                        GuardarPlantillaCredencialRequest(
                            p.nombre,
                            p.layout.tamano.anchoMm,
                            p.layout.tamano.altoMm,
                            p.layout
                        )
                    )
                }
            }.isSuccess
            // A failed upload doesn't stop the loop; it only keeps the file in place, so the next
            // cargar retries and skips names already uploaded.
            if (ok) nombresRemotos.add(clave) else todoOk = false
        }
        if (todoOk) {
            withContext(Dispatchers.IO) {
                // Renaming to .migrado keeps the content but stops later migrations, replacing any
                // earlier migrated copy.
                Files.move(
                    f,
                    f.resolveSibling("${f.fileName}.migrado"),
                    StandardCopyOption.REPLACE_EXISTING
                )
            }
        }
    }
}
