package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

// Small state transforms for the form fields, their update callbacks, and the icons shown beside them.

private fun nombreLimitado(v: String, m: EmpleadoFormState): EmpleadoFormState =
    m.copy(nombres = mayusculaPorPalabraEmpleado(v.take(50)), nombresError = null)

/**
 * The transform is applied to the current state, so an edit changes only this field and its error.
 */
private fun onNombreChange(update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit, it: String) {
    update { m -> nombreLimitado(it, m) }
}

@Composable
private fun PersonIcon(cs: ColorScheme) { AppIcon(AppIcons.Person, contentDescription = null, tint = cs.onSurfaceVariant) }

/**
 * The 50-character cut applies to the raw input, before mayusculaPorPalabraEmpleado runs. Every
 * edit clears apellidosError.
 */
private fun apellidoLimitado(v: String, m: EmpleadoFormState): EmpleadoFormState =
    m.copy(apellidos = mayusculaPorPalabraEmpleado(v.take(50)), apellidosError = null)

private fun onApellidoChange(update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit, it: String) {
    update { m -> apellidoLimitado(it, m) }
}

@Composable
private fun ApellidoPersonIcon(cs: ColorScheme) { AppIcon(AppIcons.Person, contentDescription = null, tint = cs.onSurfaceVariant) }

/**
 * Non-digits are dropped before the 13-character cut, so pasting "12-345" keeps "12345" and
 * separators never use up the limit. No error field is cleared here.
 */
private fun documentoDigitos(v: String, m: EmpleadoFormState): EmpleadoFormState =
    m.copy(documento = v.filter { it.isDigit() }.take(13))

private fun onDocumentoChange(update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit, it: String) {
    update { m -> documentoDigitos(it, m) }
}

@Composable
private fun BadgeIcon(cs: ColorScheme) { AppIcon(AppIcons.Badge, contentDescription = null, tint = cs.onSurfaceVariant) }

/**
 * Any character is kept; only the length is capped at 20.
 */
private fun telefonoLimitado(v: String, m: EmpleadoFormState): EmpleadoFormState =
    m.copy(telefono = v.take(20))

private fun onTelefonoChange(update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit, it: String) {
    update { m -> telefonoLimitado(it, m) }
}

@Composable
private fun PhoneIcon(cs: ColorScheme) { AppIcon(AppIcons.Phone, contentDescription = null, tint = cs.onSurfaceVariant) }

/**
 * Trimming runs before the 100-character cut, so surrounding spaces never count toward it. Every
 * edit clears emailError.
 */
private fun emailLimitado(v: String, m: EmpleadoFormState): EmpleadoFormState =
    m.copy(email = v.trim().take(100), emailError = null)

private fun onEmailChange(update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit, it: String) {
    update { m -> emailLimitado(it, m) }
}

@Composable
private fun EmailIcon(cs: ColorScheme) { AppIcon(AppIcons.Email, contentDescription = null, tint = cs.onSurfaceVariant) }

/**
 * Only the first character is uppercased and there is no length cap. An empty value stays empty.
 */
private fun capitalizado(v: String, m: EmpleadoFormState): EmpleadoFormState =
    m.copy(cargo = v.replaceFirstChar { it.uppercaseChar() })

private fun onCapitalizadoChange(update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit, it: String) {
    update { m -> capitalizado(it, m) }
}
