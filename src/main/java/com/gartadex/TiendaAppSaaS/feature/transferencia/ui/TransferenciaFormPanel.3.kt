package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.CampoSelector
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.SeccionHeader
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Sección de ítems del formulario de transferencia: buscador de productos,
// selector de presentación, cantidad y botón para agregar la línea.
@Composable
private fun SeccionItems(
    state: TransferenciasUiState,
    aritmetica: AritmeticaDecimal,
    bloqueado: Boolean,
    callbacks: TransferenciaFormCallbacks,
) {
    val cs = AppTheme.colorScheme
    val formState = state.form
    val editorProducto = formState.editorProducto
    val presSel = formState.editorPresentacionSeleccionada

    SeccionHeader(AppIcons.Inventory2, "Productos", "Agrega los ítems a transferir")

    // Buscador de productos
    CampoAgregarProducto(formState, bloqueado, callbacks)

    // Selector de presentación
    if (formState.editorCargandoPresentaciones) {
        // While presentations load, this row replaces the selector, quantity field, availability
        // and add button, so no line can be added mid-load.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppCircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = Dimens.ProgressStroke,
            )
            AppText(
                text = "Cargando presentaciones…",
                style = AppTheme.typography.labelMedium,
                color = cs.onSurfaceVariant,
            )
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
            verticalAlignment = Alignment.Top,
        ) {
            // Both fields take weight 1f, so the selector and the quantity field split the row
            // width equally.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // The selector shows the chosen presentation as name and unit. With nothing chosen
                // it shows "Sin presentaciones" for an empty list, otherwise "Seleccionar". The
                // menu is disabled when the list is empty.
                CampoSelector(
                    label = "Presentación *",
                    valor = presSel?.let { "${it.nombre} (${it.unidadAbrev})" }
                        ?: if (formState.editorPresentaciones.isEmpty()) "Sin presentaciones" else "Seleccionar",
                    icon = AppIcons.Category,
                    options = formState.editorPresentaciones.map { p ->
                        AppMenuOption(
                            label = "${p.nombre} (${p.unidadAbrev})",
                            onClick = { callbacks.onPresentacion(p.id) },
                            isSelected = p.id == formState.editorPresentacionId,
                        )
                    },
                    enabled = !bloqueado && formState.editorPresentaciones.isNotEmpty(),
                )
            }
            // Quantity stays disabled until a presentation is chosen, so a number is never entered
            // without a unit to apply it to.
            AppTextField(
                value = formState.editorCantidad,
                onValueChange = { callbacks.onCantidadChanged(it) },
                label = "Cantidad *",
                modifier = Modifier.weight(1f),
                errorText = formState.editorErrorCantidad,
                suffix = { AppText("u", color = cs.onSurfaceVariant) },
                enabled = !bloqueado && formState.editorPresentacionId != null,
                isError = formState.editorErrorCantidad != null,
                textAlign = TextAlign.End,
            )
        }

        // Disponible editor
        if (presSel != null && editorProducto != null) {
            // Shown only when both a product and a presentation are selected. It receives the raw
            // quantity text, not a parsed number.
            DisponibleEditor(
                disponibleBase = editorProducto.disponibleBase,
                pres = presSel,
                cantidadTexto = formState.editorCantidad,
                aritmetica = aritmetica,
            )
        }

        // Botón + Agregar
        AppButton(
            onClick = callbacks.onAgregarLinea,
            modifier = Modifier.fillMaxWidth(),
            enabled = !bloqueado &&
                formState.editorPresentacionId != null &&
                formState.editorCantidad.isNotBlank(),
        ) { AppText("+ Agregar") }
    }

    // Error de líneas
    formState.errorLineas?.let {
        // This sits outside the loading branch, so a lines error stays visible while presentations
        // load.
        AppText(
            text = it,
            style = AppTheme.typography.labelSmall,
            color = cs.error,
            modifier = Modifier.padding(start = 4.dp),
        )
    }
}
