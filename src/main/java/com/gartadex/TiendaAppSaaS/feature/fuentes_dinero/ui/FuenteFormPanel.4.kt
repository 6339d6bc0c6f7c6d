package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

private fun abiertoValue(abierto: MutableState<Boolean>): Boolean = abierto.value

private fun setAbierto(abierto: MutableState<Boolean>, value: Boolean) { abierto.value = value }

@Preview(name = "Nueva fuente", widthDp = 520, heightDp = 1000)
@Composable
private fun FuenteFormNuevaPreview() {
    TiendaAppSaaSTheme { }
}

@Preview(name = "Editar fuente", widthDp = 520, heightDp = 1000)
@Composable
private fun FuenteFormEditarPreview() {
    TiendaAppSaaSTheme(mode = ThemeMode.DARK) {}
}

@Composable
private fun FuenteFormCancelarButton(
    callbacks: FuenteFormCallbacks,
    bloqueado: Boolean,
    cs: ColorScheme,
) {
    AppIconButton(onClick = callbacks.onCancelar, enabled = !bloqueado) { AppIcon(AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant) }
}

/** Ignora el texto recibido. */
private fun ignorarTexto(it: String) {}

/**
 * Only tipo changes; every other field keeps its value.
 */
private fun seleccionarTipo(update: ((FuenteFormState) -> FuenteFormState) -> Unit, tipo: TipoFuente) =
    update { it.copy(tipo = tipo) }

@Composable
private fun ColumnScope.GrupoComisionPos(
    form: FuenteFormState,
    bloqueado: Boolean,
    update: ((FuenteFormState) -> FuenteFormState) -> Unit,
    focoComision: FocusRequester,
) {
    Interruptor(
        icono = AppIcons.accountBalance,
        titulo = "Cobra con POS (tarjeta)",
        descripcion = "Actívalo si esta cuenta recibe cobros con tarjeta. Configura el % que te descuenta el banco.",
        activo = form.aplicaComisionPos,
        enabled = !bloqueado,
        onChange = { encendido ->
            update {
                it.copy(
                    aplicaComisionPos = encendido,
                    // Al encender, el campo arranca vacío; al apagar, vuelve a "0".
                    porcentajeComisionPos = if (encendido) "" else "0",
                )
            }
        },
    )
    // While the switch is off, the field is left out of composition entirely.
    if (form.aplicaComisionPos) {
        // Keyed on Unit, this runs once each time the field enters composition, which happens each
        // time the switch turns on, not on every keystroke. The effect runs after composition is
        // applied, so the requester below is already attached.
        LaunchedEffect(Unit) { focoComision.requestFocus() }
        ComisionPosField(
            form = form,
            enabled = !bloqueado,
            update = update,
            modifier = Modifier.focusRequester(focoComision),
        )
    }
}

/**
 * Extra input is cut off, not rejected: pasting 40 characters keeps the first 30.
 */
private fun actualizarNombre(update: ((FuenteFormState) -> FuenteFormState) -> Unit, v: String) = update { it.copy(nombre = v.take(30)) }

/**
 * Same cut-off, at 100 characters.
 */
private fun actualizarDescripcion(update: ((FuenteFormState) -> FuenteFormState) -> Unit, v: String) = update { it.copy(descripcion = v.take(100)) }

/**
 * Same cut-off, at 500 characters for notes.
 */
private fun actualizarNotas(update: ((FuenteFormState) -> FuenteFormState) -> Unit, v: String) = update { it.copy(notas = v.take(500)) }
