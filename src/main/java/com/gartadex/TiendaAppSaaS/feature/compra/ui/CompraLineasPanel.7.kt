package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior

@Composable
internal fun EditarLineaDialog(
    linea: CompraDetalleLineaResponse,
    form: EditLineaCompraFormState,
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    onApplyPresentation: (CompraPresentacionLocalResponse) -> Unit,
    fechaHoy: String,
    estadoCompra: EstadoCompra?,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onSave: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A null estado counts as editable. Only PAGADA and ANULADA block editing of the base fields.
    val puedeEditarBase = estadoCompra != EstadoCompra.PAGADA && estadoCompra != EstadoCompra.ANULADA
    // This is recomputed only when the line type or the reference date changes, not on every
    // keystroke.
    val pideVencimiento = remember(form.tipoLinea, fechaHoy) {
        lineaPideFechaVencimiento(
            tipoLinea = form.tipoLinea,
            fechaActual = fechaHoy
        )
    }
    // Only these three line types take a tax or charge. For any other type, the tax field and the
    // tax row in the summary are both hidden.
    val admiteImpuesto = remember(form.tipoLinea) {
        form.tipoLinea == "NORMAL" ||
            form.tipoLinea == "BONIFICACION_MISMO_PRODUCTO" ||
            form.tipoLinea == "OTRO"
    }
    // When the purchase is paid or cancelled and the cost is locked, the dialog is read-only. The
    // confirm button reads "Cerrar", only dismisses, and skips validation, so it stays enabled
    // even for a form that could not be saved.
    val mostrarSoloVistaBloqueada = !puedeEditarBase && form.costoBloqueado

    // This is local UI state only. The picker is drawn outside the main dialog and toggled by this
    // flag, so it is lost if the dialog leaves composition.
    var eligiendoFecha by remember { mutableStateOf(false) }

    // Back presses and outside taps are ignored while saving, so the dialog cannot close halfway
    // through a save. Cancel is disabled for the same reason.
    AccionCompraDialog(
        onDismissRequest = { if (!isSaving) onDismiss() },
        title = "Editar línea",
        confirmText = if (mostrarSoloVistaBloqueada) "Cerrar" else "Guardar",
        dismissText = "Cancelar",
        onConfirm = if (mostrarSoloVistaBloqueada) onDismiss else onSave,
        confirmLoading = isSaving,
        confirmEnabled = !isSaving && (mostrarSoloVistaBloqueada || !seDesactivaGuardarEdicionLinea(form, pideVencimiento)),
        dismissEnabled = !isSaving,
        icon = AppIcons.editNote,
        iconContainerColor = cs.primaryContainer,
        iconTint = cs.primary
    ) {
        // weight with fill = false lets the body shrink to its content. It still keeps the body
        // inside the dialog's space, so long forms scroll instead of pushing the buttons off
        // screen.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // Tarjeta informativa: nombre + pill del tipo.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.medium)
                    .background(cs.surfaceContainerLow)
                    .padding(Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppIcon(
                    icon = AppIcons.inventory2,
                    contentDescription = null,
                    tint = cs.onSurfaceVariant,
                    modifier = Modifier.size(16.dp)
                )
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        text = linea.nombreProducto.orEmpty(),
                        style = ty.bodyMedium,
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    if (!linea.nombrePresentacion.isNullOrBlank()) {
                        AppText(
                            text = linea.nombrePresentacion,
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant
                        )
                    }
                }
                // The pill shows the type from the loaded line (linea), while the rest of the form
                // branches on form.tipoLinea.
                TipoLineaPill(tipo = linea.tipoLinea)
            }

            AppTextField(
                value = form.cantidad,
                onValueChange = { value -> update { it.copy(cantidad = value, error = null) } },
                label = "Cantidad *",
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.End,
                isError = form.cantidadError != null,
                errorMsg = form.cantidadError,
                enabled = !isSaving,
                leadingIcon = {
                    AppIcon(
                        icon = AppIcons.inventory2,
                        contentDescription = null,
                        tint = cs.onSurfaceVariant
                    )
                }
            )

            // A locked cost hides both the subtotal switch and the cost inputs. Only quantity,
            // discount, tax and the extra fields stay editable.
            if (!form.costoBloqueado) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        AppText(
                            text = "Ingresar por subtotal",
                            style = ty.labelLarge,
                            color = cs.onSurface
                        )
                        AppText(
                            text = "Escribe el subtotal de la línea y se calcula el costo unitario.",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant
                        )
                    }
                    AppSwitch(
                        checked = form.porSubtotal,
                        onCheckedChange = { checked -> update { it.copy(porSubtotal = checked, error = null) } },
                        enabled = !isSaving
                    )
                }
            }

            if (!form.costoBloqueado) {
                // In subtotal mode the user types the line subtotal in cents. The unit cost below
                // is read-only and comes from form.costoUnitario. Cost validation errors are shown
                // under the subtotal field instead.
                if (form.porSubtotal) {
                    AppMoneyField(
                        valueCentavos = form.subtotalCents,
                        onValueChange = { v -> update { it.copy(subtotalCents = v) } },
                        label = "Subtotal *",
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isSaving,
                        isError = form.costoUnitarioError != null,
                        errorMsg = form.costoUnitarioError,
                        clearBehavior = ClearBehavior.SET_NULL,
                        textAlign = TextAlign.End
                    )
                    // If the cost text does not parse as a number, a dash is shown instead of a
                    // formatted cost.
                    val costo = numeroOrNull(form.costoUnitario)
                    AppText(
                        text = "Costo unitario: ${costo?.let { qCosto(it) } ?: "—"}",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant
                    )
                } else {
                    AppTextField(
                        value = form.costoUnitario,
                        onValueChange = { value -> update { it.copy(costoUnitario = value, error = null) } },
                        label = "Costo unitario *",
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.End,
                        isError = form.costoUnitarioError != null,
                        errorMsg = form.costoUnitarioError,
                        enabled = !isSaving
                    )
                }
            }

            // The discount is either a percentage or a fixed amount in cents. In percentage mode,
            // the amount it works out to is passed in for display.
            DescuentoCampo(
                label = "Descuento comercial",
                esMonto = form.descuentoComercialEsMonto,
                porcentajeFormateado = form.descuentoComercialPct,
                montoCentavos = form.descuentoComercialMontoCents,
                porcentajeCalculadoCentavos = form.descuentoPctCalculadoCents,
                enabled = !isSaving,
                onToggleMonto = { esMonto ->
                    update { it.copy(descuentoComercialEsMonto = esMonto, error = null) }
                },
                onPorcentajeChange = { v ->
                    update { it.copy(descuentoComercialPct = v, error = null) }
                },
                onMontoChange = { v ->
                    update { it.copy(descuentoComercialMontoCents = v, error = null) }
                }
            )

            if (admiteImpuesto) {
                ImpuestoLineaField(
                    valor = form.impuestoCents,
                    onChange = { v -> update { it.copy(impuestoCents = v, error = null) } },
                    enabled = !isSaving,
                    label = "Impuesto o cargo"
                )
            }

            // The summary card appears only once a subtotal has been calculated. The total row
            // also needs its own calculated value.
            form.subtotalCalculadoCents?.let { sub ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.medium)
                        .background(cs.surfaceContainerLow)
                        .padding(Dimens.spaceMedium),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
                ) {
                    FilaResumenLinea("Subtotal", formatCurrencyWithSymbol(centavosADecimal(sub)), false)
                    // A zero, negative or missing discount shows no row rather than "- 0".
                    val desc = form.descuentoComercialCents?.takeIf { it > 0 }
                    if (desc != null) {
                        FilaResumenLinea("Descuento", "- ${formatCurrencyWithSymbol(centavosADecimal(desc))}", false)
                    }
                    // admiteImpuesto is checked again here, so a tax value left over from
                    // switching to a type without tax is not shown.
                    val imp = form.impuestoCents?.takeIf { it > 0 && admiteImpuesto }
                    if (imp != null) {
                        FilaResumenLinea("Impuesto o cargo", formatCurrencyWithSymbol(centavosADecimal(imp)), false)
                    }
                    form.totalCalculadoCents?.let { total ->
                        FilaResumenLinea(
                            "Total de la línea",
                            formatCurrencyWithSymbol(centavosADecimal(total)),
                            destacado = true
                        )
                    }
                }
            }

            // The bonus quantity field is only offered for a bonus of the same product.
            if (form.tipoLinea == "BONIFICACION_MISMO_PRODUCTO") {
                AppTextField(
                    value = form.cantidadBonificada,
                    onValueChange = { value ->
                        update { it.copy(cantidadBonificada = value, error = null) }
                    },
                    label = "Cantidad bonificada",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.End,
                    enabled = !isSaving,
                    leadingIcon = {
                        AppIcon(
                            icon = AppIcons.inventory2,
                            contentDescription = null,
                            tint = cs.onSurfaceVariant
                        )
                    }
                )
            }

            // A blank or null date shows the "Sin fecha" placeholder. fechaCorta is only called on
            // a non-blank value.
            if (pideVencimiento) {
                CampoLinea(
                    label = "Fecha vencimiento (referencial)",
                    value = if (form.fechaVencimientoReferencial.isNullOrBlank()) {
                        ""
                    } else {
                        fechaCorta(form.fechaVencimientoReferencial)
                    },
                    icon = AppIcons.calendarToday,
                    null,
                    enabled = !isSaving,
                    onClick = { eligiendoFecha = true },
                    placeholder = "Sin fecha"
                )
            }

            // Lines of type OTRO require a reason. Its error is shown under the field.
            if (form.tipoLinea == "OTRO") {
                AppTextField(
                    value = form.motivoLinea,
                    onValueChange = { value -> update { it.copy(motivoLinea = value, error = null) } },
                    label = "Motivo *",
                    leadingIcon = {
                        AppIcon(
                            icon = AppIcons.editNote,
                            contentDescription = null,
                            tint = cs.onSurfaceVariant
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 2,
                    maxLines = 4,
                    isError = form.motivoLineaError != null,
                    errorMsg = form.motivoLineaError,
                    enabled = !isSaving
                )
            }

        }
    }

    // Clearing the date stores an empty string, not null. Both are treated as "no date" above, and
    // the picker receives "" for either.
    if (eligiendoFecha) {
        AppDatePickerDialog(
            selectedDateIso = form.fechaVencimientoReferencial.orEmpty(),
            onDismiss = { eligiendoFecha = false },
            onConfirm = { iso ->
                update { it.copy(fechaVencimientoReferencial = iso, error = null) }
                eligiendoFecha = false
            },
            onClear = {
                update { it.copy(fechaVencimientoReferencial = "", error = null) }
                eligiendoFecha = false
            }
        )
    }
}
