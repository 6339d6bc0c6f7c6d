package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout

/**
 * Impresión de etiquetas, en etiquetadora o en hoja.
 */
interface ImpresionEtiquetas {
    /** Imprime una etiqueta (× cantidad) en la etiquetadora. */
    suspend fun imprimirEtiquetadora(
        contenido: EtiquetaContenido,
        diseno: PlantillaLayout,
        tamanoEtiqueta: TamanoEtiqueta,
        cantidad: Int
    ): Result<Unit>

    /** Imprime las etiquetas en una hoja, opcionalmente con guías de corte. */
    suspend fun imprimirHoja(
        contenido: EtiquetaContenido,
        diseno: PlantillaLayout,
        tamanoEtiqueta: TamanoEtiqueta,
        tamanoHoja: TamanoHoja,
        cantidad: Int,
        guiasCorte: Boolean,
        estiloGuia: EstiloGuiaCorte,
        presentacionId: Long
    ): Result<Unit>

    /** Consulta la información de la etiquetadora. */
    suspend fun consultarEtiquetadora(): Result<EtiquetadoraInfo>
}
