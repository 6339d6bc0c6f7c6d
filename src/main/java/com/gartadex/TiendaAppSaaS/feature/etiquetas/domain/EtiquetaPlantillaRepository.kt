package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout

/**
 * Persistencia de plantillas de layout del editor.
 */
interface EtiquetaPlantillaRepository {
    /** Todas las plantillas guardadas. */
    suspend fun listar(): List<PlantillaEtiquetaGuardada>

    /**
     * Guarda el [layout] bajo [nombre] con el [uuid] indicado. Devuelve el registro persistido.
     */
    suspend fun guardar(
        uuid: String,
        nombre: String,
        layout: PlantillaLayout,
    ): PlantillaEtiquetaGuardada

    /** Elimina la plantilla con [uuid]. */
    suspend fun eliminar(uuid: String)
}
