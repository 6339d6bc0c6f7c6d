package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester

/**
 * Anclas de scroll para el modal de edicion: un [BringIntoViewRequester] por campo.
 */
private class AnclasEdicion {
    /**
     * The error message has its own anchor, so the modal can scroll to it like any field.
     */
    val error = BringIntoViewRequester()
    val nombre = BringIntoViewRequester()
    val nombreTicket = BringIntoViewRequester()
    val unidad = BringIntoViewRequester()
    val departamento = BringIntoViewRequester()
    val categoria = BringIntoViewRequester()
    val codigo = BringIntoViewRequester()
}
