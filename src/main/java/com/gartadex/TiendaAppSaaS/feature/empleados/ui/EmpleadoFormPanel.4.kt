package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoContrato
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoEmpleado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun Explicacion(texto: String) {
    val cs = AppTheme.colorScheme
    // Clip comes before background so the tint follows the rounded shape. Padding comes after
    // background so the tinted area wraps the text with space inside it.
    AppText(
        text = texto,
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.secondaryContainer.copy(alpha = 0.35f))
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        style = AppTheme.typography.bodySmall,
        color = cs.onSecondaryContainer,
    )
}

/**
 * This `when` covers every TipoEmpleado value with no else branch, so a new enum value will not
 * compile until it gets a description here.
 */
private fun descripcionTipoEmpleado(tipo: TipoEmpleado): String = when (tipo) {
    TipoEmpleado.FORMAL -> "Contrato escrito con prestaciones de ley (IGSS, bono 14, aguinaldo). Ideal para personal de planta con jornada continua."
    TipoEmpleado.JORNAL -> "Pago por día o por jornada, sin prestaciones continuas. Común en carga, limpieza, campo o tareas puntuales."
    TipoEmpleado.INFORMAL -> "Colaborador eventual sin vínculo laboral formal. Útil para registrar apoyo esporádico o transitorio."
}

/**
 * This `when` covers every TipoContrato value with no else branch, so a new contract type must get
 * its text here before the code compiles.
 */
private fun descripcionTipoContrato(tipo: TipoContrato): String = when (tipo) {
    TipoContrato.COMPLETO -> "Jornada ordinaria completa (8 h/día, 48 h/semana). El empleado cubre el horario habitual del negocio."
    TipoContrato.PARCIAL -> "Medio tiempo o jornada reducida. Ejemplo: 4 h/día, solo fines de semana o turno nocturno parcial."
    TipoContrato.TEMPORAL -> "Contrato por plazo fijo o proyecto. Ejemplo: temporada navideña, cosecha, evento especial o refuerzo puntual."
}

/**
 * Splits on single spaces only, so runs of spaces survive as empty words and keep the original
 * spacing. Each word is lowercased before its first letter is raised, e.g. "juan CARLOS" becomes
 * "Juan Carlos". An empty string stays empty.
 */
fun mayusculaPorPalabraEmpleado(v: String): String =
    v.split(" ").joinToString(" ") { palabra ->
        palabra.lowercase().replaceFirstChar { c -> c.uppercase() }
    }

@Preview(name = "Registrar empleado", widthDp = 560, heightDp = 1100)
@Composable
private fun EmpleadoFormNuevoPreview() {
    TiendaAppSaaSTheme {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.scrim.copy(alpha = 0.4f)) {
            EmpleadoFormPanel(
                titulo = "Registrar empleado",
                submitLabel = "Registrar empleado",
                datos = EmpleadoFormData(
                    nombres = "Juan Carlos",
                    apellidos = "Pérez López",
                    dpi = "1234567890101",
                    telefono = "5555 1234",
                    direccion = "Zona 1, Ciudad de Guatemala",
                    fechaNacimiento = "1990-05-15",
                    fechaContratacion = "2026-07-06",
                    foto = null,
                    tipoEmpleado = TipoEmpleado.FORMAL,
                    tipoContrato = TipoContrato.COMPLETO,
                    salarioMensual = "3500.00",
                    cuentaBancaria = "1234567890",
                    bancoPago = "Banco Industrial",
                    beneficios = "IGSS, bono 14",
                ),
                bloqueado = false,
                callbacks = EmpleadoFormCallbacks({}, {}, { _, _ -> }, {}, {}, { _, _ -> }, {}, {}, {}),
            )
        }
    }
}

@Preview(name = "Registrar empleado con errores", widthDp = 560, heightDp = 1000)
@Composable
private fun EmpleadoFormErroresPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.scrim.copy(alpha = 0.4f)) {
            EmpleadoFormPanel(
                titulo = "Registrar empleado",
                submitLabel = "Registrar empleado",
                datos = EmpleadoFormData(
                    tipoEmpleado = TipoEmpleado.JORNAL,
                    tipoContrato = TipoContrato.PARCIAL,
                ),
                erroresValidacion = mapOf(
                    "nombres" to "Requerido",
                    "fechaContratacion" to "Debe ser YYYY-MM-DD",
                    "salarioMensual" to "Debe ser mayor a 0",
                ),
                error = "Complete al menos nombres y fecha de contratación",
                bloqueado = false,
                callbacks = EmpleadoFormCallbacks({}, {}, { _, _ -> }, {}, {}, { _, _ -> }, {}, {}, {}),
            )
        }
    }
}

/**
 * Reading `.value` inside composition subscribes the caller, so changing the date being picked
 * recomposes it.
 */
private fun fechaEnEleccion(eligiendoFecha: MutableState<FechaEmpleado?>) =
    eligiendoFecha.value

private fun desplegableAbierto(abierto: MutableState<Boolean>) =
    abierto.value

/**
 * Null means no date is being picked.
 */
private fun cambiarFechaEnEleccion(eligiendoFecha: MutableState<FechaEmpleado?>, empleado: FechaEmpleado?) {
    eligiendoFecha.value = empleado
}

private fun cambiarDesplegableAbierto(abierto: MutableState<Boolean>, valor: Boolean) {
    abierto.value = valor
}

// Close button of the panel header; disabled while the form is blocked.
@Composable
private fun BotonCerrarPanel(callbacks: EmpleadoFormCallbacks, bloqueado: Boolean, cs: ColorScheme) {
    AppIconButton(onClick = callbacks.onCancelar, enabled = !bloqueado) {
        AppIcon(AppIcons.Close, "Cerrar", tint = cs.onSurfaceVariant)
    }
}
