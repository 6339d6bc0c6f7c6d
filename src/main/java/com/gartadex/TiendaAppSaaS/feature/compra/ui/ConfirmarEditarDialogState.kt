/*
 * Holds the correlativo carried by the edit confirmation dialog state.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

data class ConfirmarEditarDialogState(val correlativo: String)
