/*
 * Connects the label-template domain repository to the remote API service and converts between
 * domain layouts and request and response types. Listing and saving go through SafeApiCall. The
 * private toModelo extension turns each response into a PlantillaEtiquetaGuardada and rejects
 * records without a non-blank uuid. Saving falls back to the submitted data when the response
 * cannot be converted, and deletion treats a backend 404 as success. No state is kept besides the
 * injected api.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.data.repository

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.api.PlantillaEtiquetaApiService
import com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.request.ElementoEtiquetaRequest
import com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.request.GuardarPlantillaEtiquetaRequest
import com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.response.ElementoEtiquetaJson
import com.gartadex.TiendaAppSaaS.feature.etiquetas.data.remote.response.PlantillaEtiquetaResponse
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaPlantillaRepository
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.PlantillaEtiquetaGuardada
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.ElementoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout

class EtiquetaPlantillaRepositoryImpl(
    private val api: PlantillaEtiquetaApiService
) : EtiquetaPlantillaRepository {

    override suspend fun listar(): List<PlantillaEtiquetaGuardada> {
        // Templates whose uuid is null or blank are dropped silently rather than failing the whole
        // list, so the result can be shorter than the server's list.
        return SafeApiCall.executeGet("listarPlantillasEtiqueta") { api.listar() }
            .mapNotNull { it.toModelo() }
    }

    override suspend fun guardar(
        uuid: String,
        nombre: String,
        layout: PlantillaLayout,
    ): PlantillaEtiquetaGuardada {
        val response = SafeApiCall.execute("guardarPlantillaEtiqueta") {
            // The uuid goes as a separate argument and the body carries the layout flattened into
            // size, margin and element requests, with the margin widened to Double.
            api.guardar(
                uuid,
                GuardarPlantillaEtiquetaRequest(
                    nombre = nombre,
                    anchoMm = layout.tamano.anchoMm,
                    altoMm = layout.tamano.altoMm,
                    etiquetaTamano = layout.tamano.etiqueta,
                    margen = layout.margen.toDouble(),
                    elementos = layout.elementos.map { ElementoEtiquetaRequest.from(it) },
                ),
            )
        }
        // Si la respuesta no trae un uuid válido, reconstruimos el modelo desde lo que enviamos.
        return response.toModelo() ?: PlantillaEtiquetaGuardada(
            uuid = uuid,
            nombre = nombre,
            anchoMm = layout.tamano.anchoMm,
            altoMm = layout.tamano.altoMm,
            etiquetaTamano = layout.tamano.etiqueta,
            margen = layout.margen.toDouble(),
            elementos = layout.elementos,
        )
    }

    override suspend fun eliminar(uuid: String) {
        try {
            // Any other failure raised by SafeApiCall propagates to the caller.
            SafeApiCall.execute("eliminarPlantillaEtiqueta") { api.eliminar(uuid) }
        } catch (e: UnauthorizedException) {
            // Caught first so an authorization failure always propagates and never reaches the 404
            // check below.
            throw e
        } catch (e: BackendException) {
            // Una plantilla que ya no existe en el backend se da por eliminada.
            if (e.statusCode != 404) throw e
        }
    }

    private fun PlantillaEtiquetaResponse.toModelo(): PlantillaEtiquetaGuardada? {
        // A null or blank uuid makes the whole conversion return null, which callers treat as an
        // unusable record.
        val idFinal = uuid?.takeIf { it.isNotBlank() } ?: return null
        // Missing label size becomes empty, a missing margin gets a fixed default, and null
        // entries in elementos are skipped.
        return PlantillaEtiquetaGuardada(
            uuid = idFinal,
            nombre = nombre,
            anchoMm = anchoMm,
            altoMm = altoMm,
            etiquetaTamano = etiquetaTamano.orEmpty(),
            margen = margen ?: 0.01,
            elementos = elementos.mapNotNull { it?.toDomain() },
        )
    }
}
