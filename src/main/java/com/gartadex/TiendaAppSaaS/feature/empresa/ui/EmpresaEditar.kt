/*
 * A Compose form for editing the company profile. EmpresaEditarPanel reads the form from
 * EmpresaUiState and sends every edit to viewModel.updateForm as a transform of the current
 * EmpresaFormState; each field lambda copies the form with one change, and some edits also clear
 * that field's error. Saving, cancelling, color preview and reset go to ViewModel methods.
 * HorarioServicioSection and ColorSeedSelector get an enabled flag and callbacks instead of the
 * ViewModel, and FranjaEditable keeps its own picker state in remember.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.parseColorSeed
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaFormState
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaUiState
import com.gartadex.TiendaAppSaaS.feature.empresa.model.RegimenFiscal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppColorPickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTimePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor

/**
 * Edición de los datos de la empresa (EMPRESA_EDITAR): identificación, datos fiscales, contacto,
 * localización, horario de servicio y color de marca. Guarda con [EmpresaViewModel.intentarGuardar].
 */
@Composable
internal fun EmpresaEditarPanel(state: EmpresaUiState, viewModel: EmpresaViewModel) {
    val form = state.form
    // bloqueado is passed as !bloqueado to every field and button, so the form is frozen while a
    // save is in flight.
    val bloqueado = state.isSubmitting
    // Each edit is a function from the current form to the next one, handed to updateForm.
    val update: ((EmpresaFormState) -> EmpresaFormState) -> Unit = viewModel::updateForm
    // Al salir de la edición se quita la vista previa del color que no se guardó.
    DisposableEffect(viewModel) { onDispose { viewModel.revertirPreviewTema() } }

    Column(modifier = Modifier.fillMaxSize()) {
        EncabezadoDetalle(
            icono = AppIcons.edit,
            titulo = "Editar información",
            subtitulo = "Datos, contacto, horario y color",
            onVolver = viewModel::volver,
        ) {
            AppTextButton(onClick = viewModel::volver, enabled = !bloqueado) { AppText("Cancelar") }
            // Save needs both no save in progress and a form with changes, and its label switches
            // to Guardando... while submitting.
            AppButton(onClick = viewModel::intentarGuardar, enabled = !bloqueado && state.formConCambios) {
                AppText(if (bloqueado) "Guardando..." else "Guardar")
            }
        }
        // weight(1f) gives the scrolling body all the height left under the header, so the header
        // stays in place while the fields scroll.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = Dimens.spaceExtraLarge * 2, end = Dimens.spaceExtraLarge * 2, bottom = Dimens.spaceExtraLarge * 2),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        ) {
            SeccionEmpresa(AppIcons.badge, "Identificación", "Nombre comercial, NIT y nombre fiscal") {
                // Typing in the name clears its error at once, so a validation message disappears
                // on the next keystroke.
                AppTextField(
                    form.nombreComercial, { v -> update { it.copy(nombreComercial = v, nombreComercialError = null) } },
                    Modifier.fillMaxWidth(), label = "Nombre comercial *", supportingText = form.nombreComercialError,
                    isError = form.nombreComercialError != null, enabled = !bloqueado,
                )
                // NIT is trimmed on every keystroke, so leading or trailing spaces never reach the
                // form; for example, ' 123 ' is stored as '123'. Correo, idioma and zona horaria
                // are trimmed the same way.
                AppTextField(form.nit, { v -> update { it.copy(nit = v.trim()) } }, Modifier.fillMaxWidth(), label = "NIT", enabled = !bloqueado)
                AppTextField(form.nombreFiscal, { v -> update { it.copy(nombreFiscal = v) } }, Modifier.fillMaxWidth(), label = "Nombre fiscal", enabled = !bloqueado)
            }
            SeccionEmpresa(AppIcons.accountBalance, "Fiscal", "Régimen y dirección fiscal") {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    // The Sin régimen fiscal chip stands for null, and regimenFiscal holds one
                    // value, so exactly one chip is selected at a time.
                    AppFilterChip(form.regimenFiscal == null, { update { it.copy(regimenFiscal = null) } }, { AppText("Sin régimen fiscal") }, enabled = !bloqueado)
                    RegimenFiscal.entries.forEach { r ->
                        AppFilterChip(form.regimenFiscal == r, { update { it.copy(regimenFiscal = r) } }, { AppText(r.label) }, enabled = !bloqueado)
                    }
                }
                // singleLine = false lets the fiscal address wrap onto several lines.
                AppTextField(form.direccionFiscal, { v -> update { it.copy(direccionFiscal = v) } }, Modifier.fillMaxWidth(), label = "Dirección fiscal", singleLine = false, enabled = !bloqueado)
            }
            SeccionEmpresa(AppIcons.contactPhone, "Contacto", "Teléfono y correo electrónico") {
                AppTextField(
                    form.telefonoContacto, { v -> update { it.copy(telefonoContacto = v) } }, Modifier.fillMaxWidth(), label = "Teléfono",
                    leadingIcon = { AppIcon(AppIcons.Phone, null, Modifier.size(18.dp)) }, enabled = !bloqueado,
                )
                AppTextField(
                    form.correoContacto, { v -> update { it.copy(correoContacto = v.trim()) } }, Modifier.fillMaxWidth(), label = "Correo",
                    leadingIcon = { AppIcon(AppIcons.Email, null, Modifier.size(18.dp)) }, enabled = !bloqueado,
                )
            }
            SeccionEmpresa(AppIcons.place, "Localización", "Idioma y zona horaria") {
                AppTextField(form.idioma, { v -> update { it.copy(idioma = v.trim()) } }, Modifier.fillMaxWidth(), label = "Idioma", placeholder = "es", enabled = !bloqueado)
                AppTextField(form.zonaHoraria, { v -> update { it.copy(zonaHoraria = v.trim()) } }, Modifier.fillMaxWidth(), label = "Zona horaria", placeholder = "America/Guatemala", enabled = !bloqueado)
            }
            SeccionEmpresa(AppIcons.Schedule, "Acceso", "Restringe el uso de la app por horario") {
                HorarioServicioSection(form, !bloqueado, update)
            }
            SeccionEmpresa(AppIcons.Palette, "Personalización", "Color de marca de la empresa") {
                // cambiado compares with the saved profile ignoring case, so #ff0000 against
                // #FF0000 counts as unchanged. A null form color against a missing profile or a
                // missing saved color also counts as unchanged.
                ColorSeedSelector(
                    colorSeed = form.colorSeed,
                    enabled = !bloqueado,
                    temaEnPreview = state.temaEnPreview,
                    cambiado = !form.colorSeed.equals(state.perfil?.colorSeed, ignoreCase = true),
                    onColor = { hex -> update { it.copy(colorSeed = hex) } },
                    onProbar = viewModel::previsualizarColor,
                    onRestablecer = viewModel::restablecerColor,
                )
            }
        }
    }
}

/** Horario de servicio: activar la restricción, días, una o dos franjas, tolerancia y gracia de caja. */
@Composable
internal fun HorarioServicioSection(
    form: EmpresaFormState,
    enabled: Boolean,
    onUpdate: ((EmpresaFormState) -> EmpresaFormState) -> Unit,
) {
    val cs = AppTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            AppText("Restringir por horario", style = AppTheme.typography.bodyLarge, color = cs.onSurface)
            AppText("Fuera de las franjas se bloquea el acceso a la app.", style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
        }
        // Turning the restriction on or off clears any horario error.
        AppSwitch(form.horarioRestringido, { v -> onUpdate { it.copy(horarioRestringido = v, horarioError = null) } }, enabled = enabled)
    }
    // With the restriction off, the section stops after the switch. Days, time slots and minutes
    // are hidden but keep their values in the form, and horarioError is not shown.
    if (!form.horarioRestringido) return
    SelectorDiasSemana(form.horarioDias, { d -> onUpdate { it.copy(horarioDias = d, horarioError = null) } }, enabled)
    FranjaEditable(
        "Franja principal", form.horarioInicio1, form.horarioFin1, enabled,
        { v -> onUpdate { it.copy(horarioInicio1 = v, horarioError = null) } },
        { v -> onUpdate { it.copy(horarioFin1 = v, horarioError = null) } },
    )
    if (form.horarioFranja2Visible) {
        FranjaEditable(
            "Segunda franja", form.horarioInicio2, form.horarioFin2, enabled,
            { v -> onUpdate { it.copy(horarioInicio2 = v, horarioError = null) } },
            { v -> onUpdate { it.copy(horarioFin2 = v, horarioError = null) } },
        )
        // Removing the second time slot hides it and empties its start and end, so a hidden slot
        // carries no times.
        AppTextButton(
            onClick = { onUpdate { it.copy(horarioFranja2Visible = false, horarioInicio2 = "", horarioFin2 = "", horarioError = null) } },
            enabled = enabled,
        ) { AppText("Quitar segunda franja") }
    } else {
        // Adding only makes the slot visible, and its times start as whatever the form holds,
        // which is empty after a removal.
        AppTextButton(onClick = { onUpdate { it.copy(horarioFranja2Visible = true) } }, enabled = enabled) {
            AppIcon(AppIcons.Add, null, Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            AppText("Agregar segunda franja")
        }
    }
    // Minute changes copy the new value but, unlike day and time-slot edits, leave horarioError as
    // it is.
    AjusteMinutos(
        AppIcons.hourglassTop, "Tolerancia", "Minutos de margen antes y después de cada franja",
        form.horarioToleranciaMin, 60, 5, { m -> onUpdate { it.copy(horarioToleranciaMin = m) } }, enabled,
    )
    AjusteMinutos(
        AppIcons.pointOfSale, "Gracia con caja abierta", "Minutos que sigue el acceso con la caja abierta tras el cierre",
        form.horarioGraciaCajaMin, 240, 15, { m -> onUpdate { it.copy(horarioGraciaCajaMin = m) } }, enabled,
    )
    // The error is drawn last, under all horario controls, and only while the restriction is on.
    form.horarioError?.let { AppText(it, style = AppTheme.typography.bodySmall, color = cs.error) }
}

// Una franja: inicio y fin, cada uno abre el selector de hora.
@Composable
private fun FranjaEditable(
    etiqueta: String,
    inicio: String,
    fin: String,
    enabled: Boolean,
    onInicio: (String) -> Unit,
    onFin: (String) -> Unit,
) {
    // One nullable flag drives a single picker for both buttons: null means closed, true means
    // editing the start and false means editing the end.
    var eligiendo by remember { mutableStateOf<Boolean?>(null) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppIcon(AppIcons.AccessTime, null, Modifier.size(18.dp))
        AppText(etiqueta, modifier = Modifier.weight(1f), style = AppTheme.typography.bodyMedium)
        // Each button shows hora12 of its value, or Inicio or Fin when hora12 gives null.
        AppOutlinedButton(onClick = { eligiendo = true }, enabled = enabled) { AppText(hora12(inicio) ?: "Inicio") }
        AppText("–")
        AppOutlinedButton(onClick = { eligiendo = false }, enabled = enabled) { AppText(hora12(fin) ?: "Fin") }
    }
    // The picker opens on the chosen end's current value. A selection goes to onInicio or onFin
    // and closes it, and dismissing closes it with no change.
    eligiendo?.let { esInicio ->
        AppTimePickerDialog(
            inicial = if (esInicio) inicio else fin,
            titulo = if (esInicio) "$etiqueta: inicio" else "$etiqueta: fin",
            onDismiss = { eligiendo = null },
            onSelect = { hora -> if (esInicio) onInicio(hora) else onFin(hora); eligiendo = null },
        )
    }
}

/** Color de marca: elegirlo, quitarlo, probarlo en la app o volver al guardado. */
@Composable
internal fun ColorSeedSelector(
    colorSeed: String?,
    enabled: Boolean,
    temaEnPreview: Boolean,
    cambiado: Boolean,
    onColor: (String?) -> Unit,
    onProbar: () -> Unit,
    onRestablecer: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // When parseColorSeed gives null, the swatch falls back to surfaceContainerHigh and the picker
    // starts at the theme primary.
    val color = parseColorSeed(colorSeed)?.let(::Color)
    var eligiendo by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // The swatch and the Elegir color button open the same picker, and both follow enabled.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(AppTheme.shapes.large)
                .background(color ?: cs.surfaceContainerHigh)
                .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.large)
                .clickable(enabled = enabled) { eligiendo = true },
        )
        // Shows the stored seed text as it is, or Tema por defecto when there is none.
        AppText(colorSeed ?: "Tema por defecto", modifier = Modifier.weight(1f), color = cs.onSurface)
        AppOutlinedButton(onClick = { eligiendo = true }, enabled = enabled) { AppText("Elegir color") }
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Quitar color appears only when a color is set, and it sends null to onColor.
        if (colorSeed != null) AppTextButton(onClick = { onColor(null) }, enabled = enabled) { AppText("Quitar color") }
        // Probar en la app stays disabled while colorSeed is null.
        AppOutlinedButton(onClick = onProbar, enabled = enabled && colorSeed != null) { AppText("Probar en la app") }
        // Restablecer shows while a preview is active or the form color differs from the saved
        // one.
        if (temaEnPreview || cambiado) AppTextButton(onClick = onRestablecer, enabled = enabled) { AppText("Restablecer") }
    }
    if (eligiendo) {
        // Only the hex from the picker is kept; the Color argument is ignored, and the dialog
        // closes after a choice.
        AppColorPickerDialog(
            colorInicial = color ?: cs.primary,
            onDismiss = { eligiendo = false },
            onColorSeleccionado = { _, hex -> onColor(hex); eligiendo = false },
        )
    }
}
