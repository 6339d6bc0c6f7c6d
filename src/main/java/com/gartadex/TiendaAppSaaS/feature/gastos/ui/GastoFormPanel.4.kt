package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

@Preview(name = "Registrar gasto", widthDp = 560, heightDp = 1000)
@Composable
private fun GastoFormNuevoPreview() {
    TiendaAppSaaSTheme {
        GastoFormPanel(
            form = GastoFormState(fecha = "2026-07-12"),
            catalogos = GastoFormCatalogos(
                clasificaciones = listOf(
                    GastoClasificacion(1, 1, "Gastos Operativos", "OPE", "Regulares"),
                    GastoClasificacion(2, 1, "Gastos Administrativos", "ADM", "Regulares")
                )
            ),
            callbacks = GastoFormCallbacks({}, {}, {}, {}, {}, {}, {}, {}, {}),
            isSaving = false,
            isCatalogosLoading = false,
            confirmarEnlace = false
        )
    }
}

/**
 * Saving and catalog loading are both on, with empty catalogs, to show the blocked state alongside
 * visible errors.
 */
@Preview(name = "Registrar gasto con errores", widthDp = 560, heightDp = 900)
@Composable
private fun GastoFormErroresPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        GastoFormPanel(
            form = GastoFormState(
                fecha = "2026-10-02",
                descripcion = "Servicio importado",
                monto = "1440000",
                formaPago = FormaPago.EFECTIVO,
                clasificacionNombre = "RHEPA Ciencias Naturales",
                cuentaContableNombre = "72490 Construcciones en proceso - Área 999",
                cuentaContableError = "Selecciona una subcuenta válida.",
                errorsVisible = true,
                enviando = true
            ),
            catalogos = GastoFormCatalogos(),
            callbacks = GastoFormCallbacks({}, {}, {}, {}, {}, {}, {}, {}, {}),
            isSaving = true,
            isCatalogosLoading = true,
            confirmarEnlace = false
        )
    }
}

@Preview(name = "Editar gasto", widthDp = 560, heightDp = 760)
@Composable
private fun GastoFormEditarPreview() {
    TiendaAppSaaSTheme {
        GastoFormPanel(
            form = GastoFormState(
                titulo = "Editar Gasto",
                fecha = "2026-07-12",
                descripcion = "Pago de prueba",
                monto = "15000",
                formaPago = FormaPago.TRANSFERENCIA,
                comprobante = TipoComprobante.NOTA_CREDITO,
                referencia = "Transferencia BN"
            ),
            catalogos = GastoFormCatalogos(),
            callbacks = GastoFormCallbacks({}, {}, {}, {}, {}, {}, {}, {}, {}),
            isSaving = false,
            isCatalogosLoading = false,
            confirmarEnlace = true
        )
    }
}
@Composable
private fun CloseIcon(cs: ColorScheme) {
    AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
}

/**
 * Cancel is disabled while bloqueado, so onCancelar cannot fire then.
 */
@Composable
private fun CancelButton(callbacks: GastoFormCallbacks, bloqueado: Boolean, cs: ColorScheme) {
    AppIconButton(
        onClick = callbacks.onCancelar,
        enabled = !bloqueado
    ) {
        CloseIcon(cs)
    }
}

@Composable
private fun ColumnScope.SeccionCliente(
    form: GastoFormState,
    foco: FocusRequester,
    bloqueado: Boolean,
    update: ((GastoFormState) -> GastoFormState) -> Unit,
    esEdicion: Boolean,
    esEspecie: Boolean,
    callbacks: GastoFormCallbacks
) {

    // Input longer than 255 characters is cut to the first 255, so a long paste is truncated
    // rather than rejected. The counter under the field shows length/255 until an error exists;
    // the error text then replaces both the example and the counter. The change lambda is
    // remembered per update, so recompositions reuse the same instance.
    AppTextField(
        value = form.descripcion,
        // Typing a new title also clears the previous validation error.
        onValueChange = remember(update) {
            { v: String -> update { it.copy(descripcion = v.take(255), descripcionError = null) } }
        },
        modifier = Modifier.fillMaxWidth().focusRequester(foco),
        label = "Título del gasto *",
        supportingText = form.descripcionError ?: "Ejemplo: Compra de insumos de limpieza, Pago de alquiler.  ${form.descripcion.length}/255",
        enabled = !bloqueado,
        error = form.descripcionError != null,
        fontWeight = FontWeight.SemiBold
    )


    // The category and subcuenta pickers are hidden only when editing a gasto in especie; a new
    // gasto always shows them, whatever esEspecie says.
    if (!esEdicion || !esEspecie) {
        // This picker always passes a null error, so a category validation message is never shown
        // here; only the subcuenta below shows its error.
        CampoSelector(
            valor = form.clasificacionNombre,
            etiqueta = "Categoría *",
            icono = AppIcons.category,
            error = null,
            habilitado = !bloqueado,
            onSeleccionar = callbacks.onSeleccionarCuenta, // Abre selector de categorías
            titulo = "Seleccionar categoría",
            ayuda = "Ejemplo: Gastos Operativos, Gastos Administrativos."
        )

        // In edit mode the help text warns that changing the subcuenta records who corrected it
        // and when.
        CampoSelector(
            valor = form.cuentaContableNombre,
            etiqueta = "Subcuenta *",
            icono = AppIcons.folder,
            error = form.cuentaContableError,
            habilitado = !bloqueado,
            onSeleccionar = callbacks.onSeleccionarSubcuenta,
            titulo = "Seleccionar subcuenta",
            ayuda = if (esEdicion)
                "Si la cambias, el gasto guarda quién la corrigió y cuándo."
            else
                "Cuenta específica dentro de la categoría seleccionada."
        )
    }
}

/**
 * References are kept to at most 150 characters by dropping the excess.
 */
private fun updateReferencia(update: ((GastoFormState) -> GastoFormState) -> Unit, v: String) {
    update { it.copy(referencia = v.take(150)) }
}
