package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.legal

import androidx.compose.runtime.Composable

/** Muestra el contenido legal sin ninguna acción al elegir un documento. */
internal val LegalContentOne: @Composable () -> Unit = {
    LegalContent {}
}

/**
 * Same as LegalContentOne: shows the legal content, and choosing a document does nothing.
 */
internal val LegalContentTwo: @Composable () -> Unit = {
    LegalContent {}
}
