package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Client section of the employee form: names, DPI, birth date, phone, email and address.
@Composable
private fun ColumnScope.seccionCliente(
    form: EmpleadoFormState, bloqueado: Boolean, update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit,
    foco: FocusRequester, cs: ColorScheme, eligiendoFecha: MutableState<FechaEmpleado?>,
) {
    // Both fields use weight(1f), so each takes half the row.
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // foco is attached here, so requesting it focuses the first-name field.
        AppTextField(
            form.nombres,
            { valor ->
                update {
                    // An error is only recomputed while one is already shown, so typing never
                    // raises a new error. Once validarNombres returns null for the new value, the
                    // error clears.
                    previous ->
                    previous.copy(
                        nombres = valor,

                        nombresError = previous.nombresError?.let { validarNombres(valor)?.second },
                    )

                }
            },

            modifier = Modifier
                .weight(1f)
                .focusRequester(foco),
            label = "Nombres *",

            supportingText = form.nombresError ?: "Ejemplo: Juan Carlos, María Elena.",

            leadingIcon = {
                Icon(AppIcons.person, contentDescription = null, tint = cs.onSurfaceVariant)
            },

            enabled = !bloqueado,

            isError = form.nombresError != null,
        )

        AppTextField(
            form.apellidos,
            { valor ->
                update {
                    // This uses the same rule as nombres, but the message has "NOMBRE" swapped for
                    // "APELLIDO" so it names the surname field. Unlike nombres, there is no
                    // fallback hint when no error is present.
                    previous ->
                    previous.copy(
                        apellidos = valor,

                        apellidosError = previous.apellidosError?.let { validarNombres(valor)?.second?.replace("NOMBRE", "APELLIDO") },
                    )

                }
            },

            modifier = Modifier.weight(1f),
            label = "Apellidos *",

            supportingText = form.apellidosError,

            leadingIcon = {
                Icon(AppIcons.person, contentDescription = null, tint = cs.onSurfaceVariant)
            },

            enabled = !bloqueado,

            isError = form.apellidosError != null,
        )

    }

    // DPI: solo dígitos; se filtra en el cambio
    AppTextField(
        form.dpi, { update { previous -> previous.copy(dpi = soloNumerosLimite(it, 13)) } },
        modifier = Modifier.fillMaxWidth(), label = "DPI (opcional)",
        supportingText = "Documento Personal de Identificación — 13 dígitos. Único por empresa.  ${form.dpi.length}/13",
        leadingIcon = {
            Icon(AppIcons.badge, contentDescription = null, tint = cs.onSurfaceVariant)
        },
        enabled = !bloqueado,
    )

    // The click only sets eligiendoFecha to NACIMIENTO. fechaNacimiento is not changed here.
    CampoFecha(
        form.fechaNacimiento, "Fecha de nacimiento (opcional)",
        AppIcons.cake, null, enabled = !bloqueado, vacio = "Sin definir",
        ayudaVacia = "Selecciona la fecha en el calendario.",
    ) { eligiendoFecha.value = FechaEmpleado.NACIMIENTO }

    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // The phone is stored exactly as typed, with no digit filter or length limit, unlike DPI.
        AppTextField(
            form.telefono, { update { previous -> previous.copy(telefono = it) } },
            modifier = Modifier.weight(1f), label = "Teléfono (opcional)",
            supportingText = "Ejemplo: 5555-1234. Puede ser móvil o fijo.",
            leadingIcon = {
                Icon(AppIcons.phone, contentDescription = null, tint = cs.onSurfaceVariant)
            },
            enabled = !bloqueado,
        )

        // Any edit drops emailError straight away, so a stale message never sits beside changed
        // text.
        AppTextField(
            form.email, { update { previous -> previous.copy(email = it, emailError = null) } },
            modifier = Modifier.weight(1f), label = "Correo electrónico (opcional)",
            supportingText = form.emailError ?: "Puede usarse para notificaciones o para crear acceso al sistema.",
            leadingIcon = {
                Icon(AppIcons.email, contentDescription = null, tint = cs.onSurfaceVariant)
            },
            enabled = !bloqueado, isError = form.emailError != null,
        )

    }

    // Address may wrap, showing 2 to 4 lines.
    AppTextField(
        form.direccion, { update { previous -> previous.copy(direccion = it) } },
        modifier = Modifier.fillMaxWidth(), label = "Dirección (opcional)",
        singleLine = false,
        minLines = 2,
        maxLines = 4,
        supportingText = "Colonia, calle, número de casa o apartamento.",
        enabled = !bloqueado,
    )

}
