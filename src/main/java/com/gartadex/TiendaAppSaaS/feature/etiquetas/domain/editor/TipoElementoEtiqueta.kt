package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor

/**
 * Tipos de elementos que el usuario puede maquetar en el mini-editor de etiquetas.
 */
enum class TipoElementoEtiqueta {
    NOMBRE,
    PRECIO,
    BARCODE,
    DIGITOS,
    TEXTO_LIBRE,
    UNIDAD_NOMBRE,
    UNIDAD_ABREV,
    /**
     * porDefecto never places this type, unlike the other seven.
     */
    PRESENTACION,
}
