package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

@Composable
private fun ColumnScope.SeccionEntrega(
    form: ProveedorFormState,
    bloqueado: Boolean,
    update: ((ProveedorFormState) -> ProveedorFormState) -> Unit,
    eligiendoHora: MutableState<String?>,
) {
    // Fields are disabled while bloqueado is true. The "entrega" key marks which section opened
    // the time picker.
    Agenda(
        seccion = "entrega",
        frecuencia = form.entregaFrecuencia,
        dias = form.diasEntrega,
        diasError = form.diasEntregaError,
        hora = form.horaEntrega,
        habilitado = !bloqueado,
        onFrecuencia = { f: String -> onEntregaFrecuencia(update, f) },
        onDias = { d: Set<Int> -> onDiasEntrega(update, d) },
        onPickerHora = { setEligiendoHora(eligiendoHora, "entrega") },
        onLimpiarDiasError = { update { sinErrorDiasEntrega(it) } },
    )
}

@Composable
private fun ColumnScope.SeccionEtiquetas(
    form: ProveedorFormState,
    update: ((ProveedorFormState) -> ProveedorFormState) -> Unit,
    bloqueado: Boolean,
) {
    Campo(
        valor = form.tagsBusqueda,
        onChange = { v: String -> onTagsChange(update, v) },
        label = "Etiquetas / tags (opcional)",
        hint = "Palabras clave separadas por coma. Ejemplo: mayorista, bebidas, importado.",
        enabled = !bloqueado,
    )
    // The counter reads the stored text, which conObservacion has already cut to 500, so it never
    // shows more than 500/500.
    AppTextField(
        value = form.observacion,
        onValueChange = { v: String -> onObservacionChange(update, v) },
        modifier = Modifier.fillMaxWidth(),
        label = "Observación (opcional)",
        enabled = !bloqueado,
        singleLine = false,
        minLines = 3,
        maxLines = 6,
        supportingText = "${form.observacion.length}/500",
    )
}

@Composable
private fun RowScope.BotonGuardarContenido(
    bloqueado: Boolean,
    cs: ColorScheme,
    esEdicion: Boolean,
) {
    // While saving, a spinner in onPrimary is drawn before "Guardando..." in place of the button
    // label.
    if (bloqueado) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Guardando...")
    } else {
        AppText(if (esEdicion) "Guardar cambios" else "Registrar")
    }
}

/**
 * When visita is false the time goes to horaEntrega, so every non-visit pick lands in the delivery
 * schedule.
 */
private fun conHoraVisita(visita: Boolean, hora: String, it: ProveedorFormState): ProveedorFormState =
    if (visita) it.copy(horaVisita = hora) else it.copy(horaEntrega = hora)

/**
 * Writes the picked time into the form before clearing the picker state, so the chosen value is
 * stored before the picker goes away.
 */
private fun onHoraSeleccionada(
    update: ((ProveedorFormState) -> ProveedorFormState) -> Unit,
    visita: Boolean,
    eligiendoHora: MutableState<String?>,
    hora: String,
) {
    update { conHoraVisita(visita, hora, it) }
    setEligiendoHora(eligiendoHora, null)
}

private fun onTagsChange(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, v: String) {
    update { conTags(v, it) }
}

private fun conTags(v: String, it: ProveedorFormState): ProveedorFormState =
    it.copy(tagsBusqueda = v)

private fun onObservacionChange(update: ((ProveedorFormState) -> ProveedorFormState) -> Unit, v: String) {
    update { conObservacion(v, it) }
}

/**
 * Caps the note at 500 characters, the same limit shown by the field's counter. A 520-character
 * paste keeps only the first 500.
 */
private fun conObservacion(v: String, it: ProveedorFormState): ProveedorFormState =
    it.copy(observacion = v.take(500))

@Composable
private fun AgendaFrecuenciaLabel(f: String) {
    AppText(frecuenciaLabel(f))
}

@Composable
private fun AgendaDiaLabel(n: Int) {
    // Day numbers start at 1.
    AppText(DIAS_LABELS[n - 1])
}
