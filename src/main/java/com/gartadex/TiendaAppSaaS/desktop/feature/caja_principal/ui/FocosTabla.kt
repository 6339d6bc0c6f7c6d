/*
 * Holds focus handles for the search field and the table, created with each instance.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.ui.focus.FocusRequester

internal class FocosTabla {
    val buscador = FocusRequester()
    val tabla = FocusRequester()
}
