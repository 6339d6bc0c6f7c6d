package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

/** Etiquetas de los pasos del wizard de importación. */
enum class PasoImportacion(val titulo: String) {
    /**
     * Declaration order sets each step's ordinal, so reordering changes it.
     */
    ARCHIVO("Archivo"), COLUMNAS("Columnas"), REVISION("Revisión"), IMPORTAR("Importar")
}
