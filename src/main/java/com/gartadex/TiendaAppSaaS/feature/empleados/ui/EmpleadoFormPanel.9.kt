package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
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
import kotlinx.datetime.LocalDate

// -- Mayusculas automaticas en campos de texto --------------------------------

/** Convierte la primera letra de cada palabra a mayuscula; el resto queda igual. */
private fun mayusculaPorPalabraEmpleado(text: String): String =
    text.split(" ").joinToString(" ") { palabra ->
        if (palabra.isNotEmpty()) "${palabra[0].uppercaseChar()}${palabra.substring(1)}" else palabra
    }

// -- helpers de UI -------------------------------------------------------------

/** Contenido central del botón Guardar/Registrar: con spinner si está [bloqueado], texto si no. */
@Composable
private fun RowScope.BotonGuardarContenido(
    bloqueado: Boolean,
    esEdicion: Boolean,
    cs: ColorScheme
) {
    // While blocked, a 16dp spinner and a fixed label replace the action text.
    if (bloqueado) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Guardando...")
    } else {
        // Edit mode and new registration differ only in this label.
        AppText(if (esEdicion) "Guardar cambios" else "Registrar")
    }
}

// -- mapeo de fechas -----------------------------------------------------------

/** Escribe la fecha elegida en su campo; al cambiar la fecha de ingreso se limpia su error. */
private fun EmpleadoFormState.actualizarFecha(
    campo: FechaEmpleado,
    fecha: LocalDate
): EmpleadoFormState =
    if (campo == FechaEmpleado.NACIMIENTO) copy(fechaNacimientoTexto = fecha.toString())
    else copy(fechaIngresoTexto = fecha.toString(), errorFechaIngreso = null)

/** Handler del selector de fecha: cierra el diálogo y actualiza el campo correspondiente. */
private fun alElegirFecha(
    campo: FechaEmpleado,
    fecha: LocalDate,
    eligiendoFecha: MutableState<FechaEmpleado?>,
    update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit
) {
    // Setting the value to null means no date field is being picked, which closes the picker
    // before the form changes.
    eligiendoFecha.value = null
    // The update receives a transform rather than a finished state, so the new date is applied to
    // the current form. The date is stored as ISO text (yyyy-MM-dd), and only the hire date clears
    // its error.
    update { it.actualizarFecha(campo, fecha) }
}
