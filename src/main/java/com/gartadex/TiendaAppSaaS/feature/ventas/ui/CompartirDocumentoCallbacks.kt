package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir

/** Callbacks del compartir pasados como un paquete. Las acciones sobre el archivo
 *  (copiar, abrir, mostrar en carpeta, guardar como) se aplican al archivo ya generado. */
data class CompartirDocumentoCallbacks(
    val onFormato: (FormatoCompartir) -> Unit = {},
    val onCopiar: (ArchivoCompartible) -> Boolean = { false },
    val onAbrir: (ArchivoCompartible) -> Unit = {},
    val onMostrarEnCarpeta: (ArchivoCompartible) -> Unit = {},
    val onGuardarComo: (ArchivoCompartible) -> Unit = {},
    val onEnviado: (String) -> Unit = {},
    val onCerrarAviso: () -> Unit = {},
    val onDismiss: () -> Unit = {},
    val onImprimir: () -> Unit = {},
)
