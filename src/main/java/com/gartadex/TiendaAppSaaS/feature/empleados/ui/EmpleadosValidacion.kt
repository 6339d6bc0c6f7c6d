package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoContrato
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoEmpleado

// Piezas que el formulario y el detalle de empleado llaman y que no existían en ninguna parte.

/** Valida un nombre o apellido: null si es válido; si no, el valor y el mensaje (con "NOMBRE"). */
internal fun validarNombres(valor: String): Pair<String, String>? = when {
    valor.isBlank() -> valor to "El NOMBRE es obligatorio"
    valor.any { it.isDigit() } -> valor to "El NOMBRE no puede llevar números"
    else -> null
}

/** Deja solo los dígitos, como mucho [limite]. */
internal fun soloNumerosLimite(valor: String, limite: Int): String = valor.filter { it.isDigit() }.take(limite)

internal fun actualizarDepartamento(update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit, valor: String) {
    update { it.copy(departamento = valor.take(50).replaceFirstChar { c -> c.uppercaseChar() }) }
}

internal fun copiarConTipoEmpleado(tipo: TipoEmpleado, form: EmpleadoFormState): EmpleadoFormState = form.copy(tipoEmpleado = tipo)

internal fun copiarConTipoContrato(tipo: TipoContrato, form: EmpleadoFormState): EmpleadoFormState = form.copy(tipoContrato = tipo)

/** Una fila de dato del detalle; sin valor no se dibuja. */
@Composable
internal fun CampoSolo(
    label: String,
    value: String?,
    icon: ImageVector,
    valueFontFamily: FontFamily? = null,
    maxLines: Int = 1,
) {
    if (value.isNullOrBlank()) return
    InfoFila(icon = icon, label = label, valor = value, mono = valueFontFamily == FontFamily.Monospace)
}
