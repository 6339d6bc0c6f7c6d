package com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain

data class FilaRevisada(
    val fila: Int,
    val valores: Map<CampoImportacion, String>,
    val incluir: Boolean,
    val errores: List<String>,
    val avisos: List<String>,
    /** Campos donde hubo un problema. */
    val malos: Set<CampoImportacion>,
    /** Campos que el sistema rellenó solo. */
    val calculados: Set<CampoImportacion> = emptySet(),
) {
    /**
     * Order decides the state: an excluded row stays EXCLUIDA even with errors, and any error
     * outranks avisos.
     */
    val estado: EstadoFila
        get() = when {
            !incluir -> EstadoFila.EXCLUIDA
            errores.isNotEmpty() -> EstadoFila.ERROR
            avisos.isNotEmpty() -> EstadoFila.AVISO
            else -> EstadoFila.LISTA
        }

    /** Lista, o con avisos (un aviso no bloquea). */
    val importable: Boolean get() = estado == EstadoFila.LISTA || estado == EstadoFila.AVISO

    /**
     * A field missing from valores reads as "", never null.
     */
    fun valor(campo: CampoImportacion): String = valores[campo].orEmpty()
}
