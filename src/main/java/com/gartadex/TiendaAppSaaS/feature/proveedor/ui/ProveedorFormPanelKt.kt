/*
 * Each section reads the current ProveedorFormState and reports edits through update, which takes
 * a function from the old state to the new one, so each edit is a copy call that changes only its
 * own fields. The bloqueado flag disables the controls in these sections. Cancel and photo actions
 * leave through ProveedorFormCallbacks rather than through update.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

// Composables that fill the sections of the supplier form: the cancel button, the photo, the name
// fields, the tax ID field and the handlers that update the form state.
@Composable
internal fun BotonCancelar(callbacks: ProveedorFormCallbacks, bloqueado: Boolean, cs: ColorScheme) {
    AppIconButton(callbacks.onCancelar, enabled = !bloqueado) { ContenidoBotonCancelar(cs) }
}
@Composable
internal fun ColumnScope.SeccionFoto(state: ProveedorUiState, form: ProveedorFormState, bloqueado: Boolean, callbacks: ProveedorFormCallbacks) {
    val detalle = state.detalle
    // The photo control is disabled while blocked and also while subiendoImagen is true, so a
    // second upload cannot start mid-upload; a null detalle passes no image URL.
    FotoProveedor(
        urlImagen = detalle?.urlImagen, nombre = form.nombre,
        enabled = !bloqueado && !state.subiendoImagen, subiendo = state.subiendoImagen,
        onSubir = callbacks.onSubirImagen, onAviso = callbacks.onAvisoImagen
    )
}

@Composable
internal fun ColumnScope.SeccionNombres(form: ProveedorFormState, update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, bloqueado: Boolean, foco: FocusRequester) {
    // The focusRequester lets the caller move focus to the name field using foco.
    Campo(
        form.nombre,
        // Editing the name also clears its validation error
        remember(update) { { v: String -> update { it.copy(nombre = v, nombreError = null) } } }, "Nombre *",
        "Nombre principal del proveedor. Obligatorio y único por empresa.",
        form.nombreError,
        enabled = !bloqueado,
        modifier = Modifier.focusRequester(foco)
    )
    // Each handler is remembered keyed on update, so a new lambda is built only when update itself
    // changes.
    Campo(
        form.razonSocial,
        remember(update) { { v: String -> update { it.copy(razonSocial = v) } } }, "Razón social",
        null,
        enabled = !bloqueado
    )
    Campo(
        form.nombreComercial,
        remember(update) { { v: String -> update { it.copy(nombreComercial = v) } } }, "Nombre comercial",
        null,
        enabled = !bloqueado
    )
}

@Composable
internal fun ColumnScope.SeccionNit(form: ProveedorFormState, update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, bloqueado: Boolean) {
    Campo(
        form.nit,
        remember(update) { { v: String -> update { it.copy(nit = v.uppercase()) } } }, "NIT (opcional)",
        "Número de Identificación Tributaria. Único por empresa si se proporciona.",
        enabled = !bloqueado
    )
}
/**
 * Sets activo through the same transform style that update expects.
 */
private fun ActualizarActivo(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, v: Boolean) { update { it.copy(activo = v) } }
/**
 * Returns a copy with only regimenFiscal replaced, leaving estado unchanged.
 */
private fun conRegimenFiscal(r: RegimenFiscalProveedor, estado: ProveedorFormState) = estado.copy(regimenFiscal = r)
/**
 * The accepts-invoice choice is stored in the emiteFactura field.
 */
private fun ActualizarAceptaFactura(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, v: Boolean) { update { it.copy(emiteFactura = v) } }
