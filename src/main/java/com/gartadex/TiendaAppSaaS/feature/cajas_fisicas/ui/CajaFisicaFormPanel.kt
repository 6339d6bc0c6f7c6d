/*
 * Renders the side panel for creating or editing a cobro station (Estación de Cobro) from a
 * CajasFisicasUiState, and reports every user action through CajaFormCallbacks. Form values live
 * in state.form. Each edit goes through callbacks.onUpdate as a function that copies the current
 * CajaFisicaFormState into a new one, and the section composables ModoDispositivo and MetodosCobro
 * receive that same update function. The panel has a fixed header and a fixed footer around a body
 * that shows one of three things: shimmer placeholders while the edit data or funding sources
 * load, an error view when loading failed, or the scrollable form. The helpers Campo,
 * CampoDesplegable, SelectorFuente, Nota and AvisoBloque draw the fields and notices, and only
 * CampoDesplegable keeps local UI state, which is whether its menu is open. The mode EDITAR locks
 * the code field and adds warnings about device changes.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.model.CajaFisicaPanelMode
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/**
 * Fixed sample list of two active funding sources, one of type CAJA_OPERATIVA with id 1 and one of
 * type BANCO with id 2, in the same shape that SelectorFuente lists.
 */
private val fuentesPreview = listOf(
    FuenteDineroComboResponse(
        id = 1L,
        codigo = "CAJA_PRINCIPAL",
        nombre = "Caja principal",
        tipoFuente = "CAJA_OPERATIVA",
        activa = true
    ),
    FuenteDineroComboResponse(
        id = 2L,
        codigo = "BANCO_BI",
        nombre = "Banco Industrial",
        tipoFuente = "BANCO",
        activa = true
    )
)

/**
 * Entry composable of the panel; it reads everything from state and changes nothing directly, and
 * puedeUsarEsteEquipo only decides whether the "Usar este equipo" button appears in FIJO mode.
 */
@Composable
fun CajaFisicaFormPanel(
    state: CajasFisicasUiState,
    callbacks: CajaFormCallbacks,
    puedeUsarEsteEquipo: Boolean,
    modifier: Modifier = Modifier
) {
    val cs = AppTheme.colorScheme
    val tipo = AppTheme.typography
    val form = state.form
    // Any panel mode other than EDITAR is treated as creation, so the titles, notes and the
    // editable code field all follow this single flag.
    val esEdicion = state.panelMode == CajaFisicaPanelMode.EDITAR
    // While a submit is in flight, this flag disables every text field, switch and selector, and
    // also the close, cancel and save buttons, so the form cannot change or be dismissed in the
    // middle of a save.
    val bloqueado = state.isSubmitting
    // The update function takes a transformer rather than a new value; for example, typing "Caja
    // 2" in the name field calls update { it.copy(nombre = "Caja 2") }, which keeps all other form
    // fields as they were.
    val update = callbacks.onUpdate
    // Remembered so the same requester survives recompositions; it is attached to the code field
    // during creation and to the name field during edit, so exactly one field carries it when the
    // form is shown.
    val focusPrincipal = remember { FocusRequester() }

    // Cuando el contenido está listo, el cursor entra solo al primer campo editable
    // (el código solo si se puede editar; si no, el nombre).
    val cargando = state.isLoadingEdicion || state.isLoadingFuentes
    // Keyed on cargando, so the effect restarts whenever loading starts or ends; on the switch
    // from true to false it moves focus into the form that has just been composed, and it also
    // runs on the first composition when nothing is loading.
    LaunchedEffect(cargando) {
        if (!cargando) {
            // runCatching absorbs any exception from requestFocus; this matters when edicionError
            // is set, because the error view replaces the form and then no field carries
            // focusPrincipal.
            runCatching { focusPrincipal.requestFocus() }
        }
    }

    // The handler sits on the outermost Column, so it covers the header, body and footer alike;
    // the save condition here must stay the same as the enabled condition of the save button, and
    // any other key returns false and passes through unchanged.
    Column(
        modifier = modifier.onPreviewKeyEvent { evento ->
            if (evento.type == KeyEventType.KeyDown &&
                evento.key == Key.S && (evento.isCtrlPressed || evento.isMetaPressed)
            ) {
                // Ctrl+S, or Cmd+S on Mac, saves from anywhere in the panel when the save button is
                // enabled. The preview pass sees the key before the focused text field does.
                // Returning true consumes it so the field never receives it. Only KeyDown counts,
                // so one press saves once.
                if (!bloqueado && !cargando && state.edicionError == null) callbacks.onGuardar(); true
            } else false
        }
    ) {
        // ── Cabecera fija con título, subtítulo y cerrar ───────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceLarge
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1f lets the title and subtitle take all remaining width, which keeps the
            // close button pinned to the right edge even when the subtitle wraps.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                AppText(
                    text = if (esEdicion) "Editar Estación de Cobro" else "Nueva Estación de Cobro",
                    style = tipo.titleLarge,
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold
                )
                AppText(
                    text = if (esEdicion)
                        "Modifica la configuración de esta estación. El código interno no puede cambiarse una vez creada."
                    else
                        "Las estaciones de cobro representan los puntos físicos desde donde se realizan ventas o cobros dentro del sistema.",
                    style = tipo.bodySmall,
                    color = cs.onSurfaceVariant
                )
            }
            // The close button calls the same onCancelar as the footer's Cancelar button, and like
            // it, it is disabled while bloqueado is true.
            AppTooltip(text = "Cerrar (Esc)") {
                AppIconButton(
                    icon = AppIcons.close,
                    onClick = callbacks.onCancelar,
                    enabled = !bloqueado,
                    contentDescription = "Cerrar"
                )
            }
        }

        when {
            // The branches are checked in order, so loading wins: the shimmer shows even if
            // edicionError is already set, and the error view appears only after loading ends;
            // each branch takes weight 1f so the footer stays at the bottom.
            cargando -> Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
            ) {
                ShimmerBlock(height = 60.dp)
                ShimmerBlock(height = 220.dp)
                ShimmerBlock(height = 180.dp)
            }

            // In this branch the save button and Ctrl+S are both inactive because edicionError is
            // not null, so retrying through onReintentar is the only way forward besides closing.
            state.edicionError != null -> ErrorStateView(
                description = state.edicionError,
                onRefresh = callbacks.onReintentar,
                modifier = Modifier.weight(1f).fillMaxWidth()
            )

            else -> Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)
            ) {
                // A save error from formError is shown at the top of the scrollable body, above
                // the note, while the per-field errors show inside their own fields.
                state.formError?.let { ErrorGuardado(it) }

                Nota(
                    if (esEdicion)
                        "Solo se permite editar el nombre, ubicación, modo de dispositivo y métodos de cobro. El código queda fijo."
                    else
                        "Cada estación puede representar una caja registradora, computadora de ventas o terminal POS utilizada por un cajero."
                )

                // ── 1. Identificación ───────────────────────────────
                if (esEdicion) {
                    // In edit mode the code is shown read-only and onValueChange does nothing, so
                    // no keystroke reaches update and form.codigo keeps the loaded value.
                    AppTextField(
                        value = form.codigo,
                        onValueChange = {},
                        label = "Código interno",
                        supportingText = "El código interno no puede modificarse después de crear la estación.",
                        readOnly = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                } else {
                    // During creation the code is an ordinary Campo; when codigoError is set, its
                    // text replaces the hint as the placeholder and the field is drawn as an
                    // error.
                    Campo(
                        valor = form.codigo,
                        onChange = { v -> update { it.copy(codigo = v) } },
                        label = "Código interno",
                        hint = "Identificador único dentro de la empresa. Ejemplo: CAJA-01, POS-VENTAS, ESTACION-3.",
                        error = form.codigoError,
                        enabled = !bloqueado,
                        icono = AppIcons.tag,
                        // Si el código es editable, el cursor entra a él primero.
                        modifier = Modifier.focusRequester(focusPrincipal)
                    )
                }
                Campo(
                    valor = form.nombre,
                    onChange = { v -> update { it.copy(nombre = v) } },
                    label = "Nombre visible",
                    hint = "Este nombre aparecerá en ventas, reportes y control de cajas.",
                    error = form.nombreError,
                    enabled = !bloqueado,
                    icono = AppIcons.store,
                    // Si el código no es editable (edición), el cursor entra aquí.
                    modifier = if (esEdicion) Modifier.focusRequester(focusPrincipal) else Modifier
                )
                // No error argument is passed, so Campo falls back to null and the location field
                // is never shown as an error.
                Campo(
                    valor = form.ubicacionDescriptiva,
                    onChange = { v -> update { it.copy(ubicacionDescriptiva = v) } },
                    label = "Ubicación (opcional)",
                    hint = "Ejemplo: Mostrador principal, área de farmacia, caja 2.",
                    enabled = !bloqueado,
                    icono = AppIcons.place
                )

                // ── 3. Configuración del dispositivo ────────────────
                ModoDispositivo(
                    form = form,
                    esEdicion = esEdicion,
                    bloqueado = bloqueado,
                    puedeUsarEsteEquipo = puedeUsarEsteEquipo,
                    update = update,
                    onUsarEsteEquipo = callbacks.onUsarEsteEquipo
                )

                // ── 5. Métodos de cobro habilitados ─────────────────
                MetodosCobro(state = state, esEdicion = esEdicion, bloqueado = bloqueado, update = update)

                // Extra space at the end of the scrolling column, so the last section does not sit
                // flush against the fixed footer when scrolled to the bottom.
                Spacer(Modifier.height(Dimens.spaceMedium))
            }
        }

        // ── Pie fijo con acciones ──────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppTextButton(onClick = callbacks.onCancelar, enabled = !bloqueado) {
                AppText(text = "Cancelar")
            }
            // Enabled only when not submitting, not loading and without a load error, which is the
            // same condition the Ctrl+S handler checks.
            AppButton(
                onClick = callbacks.onGuardar,
                enabled = !bloqueado && !cargando && state.edicionError == null
            ) {
                // The spinner is drawn next to the label only while submitting; the button is
                // disabled during that time, so it shows progress without allowing a second save.
                if (bloqueado) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = cs.onPrimary
                    )
                }
                AppText(
                    text = if (esEdicion) "Guardar cambios" else "Crear estación",
                    color = cs.onPrimary
                )
            }
        }
    }
}

// Sección del formulario para el modo de dispositivo: selector de modo, avisos
// y los campos de identificación del dispositivo en modo FIJO.
@Composable
private fun ModoDispositivo(
    form: CajaFisicaFormState,
    esEdicion: Boolean,
    bloqueado: Boolean,
    puedeUsarEsteEquipo: Boolean,
    update: ((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit,
    onUsarEsteEquipo: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Builds the device section: a heading, the mode selector, a note about the current mode, up
    // to two warning blocks, and the device fields when the mode is FIJO.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(
                "Modo de dispositivo",
                color = cs.onSurface,
                style = ty.titleMedium,
            )
            AppText(
                "Define cómo se vincula la estación con los dispositivos físicos.",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
        // The field box shows the raw form.modoDispositivo string, such as "FIJO", while the menu
        // shows the formatted labels; selection compares and writes the raw uppercase value, and
        // error is always false, so this selector is never drawn as an error.
        CampoDesplegable(
            label = "Modo",
            valor = form.modoDispositivo,
            icono = null,
            error = false,
            enabled = !bloqueado,
            opciones = listOf("FLEXIBLE", "FIJO").map { modo ->
                // Etiqueta con la primera letra en mayúscula: "Flexible", "Fijo".
                AppMenuOption(
                    label = modo.lowercase().replaceFirstChar { it.uppercase() },
                    onClick = { update { it.copy(modoDispositivo = modo) } },
                    selected = form.modoDispositivo == modo,
                )
            },
        )
        // The note text follows form.esFijo rather than the modoDispositivo string, and it uses
        // muted surfaceVariant colors instead of Nota's default secondary colors.
        Nota(
            if (form.esFijo)
                "Modo FIJO: esta estación estará vinculada a un único dispositivo específico."
            else
                "Modo FLEXIBLE: cualquier dispositivo autorizado podrá operar esta estación.",
            cs.surfaceVariant.copy(alpha = 0.4f),
            cs.onSurfaceVariant,
        )
        // Shown only in edit mode when a station that was saved as FIJO with a non-blank UUID is
        // now set to flexible; for example, original FIJO with a stored UUID and current FLEXIBLE
        // shows it, while original FIJO with a blank UUID does not.
        if (esEdicion && !form.esFijo &&
            form.modoDispositivoOriginal == "FIJO" &&
            !form.dispositivoUuidOriginal.isNullOrBlank()
        ) {
            AvisoBloque(
                icono = AppIcons.warning,
                titulo = "Atención: el dispositivo anterior quedará inoperable",
                textos = listOf(
                    "Al guardar en modo FLEXIBLE, esta estación desvinculará el dispositivo actual. El dispositivo anterior ya no podrá autenticarse ni operar en esta estación.",
                    "Este cambio se realiza generalmente cuando el dispositivo fue robado, dañado o reemplazado definitivamente.",
                ),
                fondo = cs.errorContainer,
                color = cs.onErrorContainer,
            )
        }
        // Shown for every edit in flexible mode, including stations that were already flexible, so
        // after a switch from FIJO to FLEXIBLE both warning blocks appear one after the other.
        if (esEdicion && !form.esFijo) {
            AvisoBloque(
                icono = AppIcons.computer,
                titulo = "Este cambio permite acceso desde cualquier dispositivo",
                textos = listOf(
                    "En modo FLEXIBLE, cualquier dispositivo puede operar esta estación como cajero, siempre que el usuario que inicia sesión sea el mismo que abrió o fue registrado en la apertura de caja activa.",
                    "Si la estación tiene una apertura activa en este momento, el cajero en turno no se verá interrumpido. El cambio afecta únicamente a nuevas sesiones o dispositivos que intenten ingresar después de guardar.",
                ),
                fondo = cs.tertiaryContainer,
                color = cs.onTertiaryContainer,
            )
        }
        // The device fields appear only in FIJO mode; switching to FLEXIBLE only hides them,
        // because the mode selector writes modoDispositivo alone and leaves dispositivoUuid and
        // nombreDispositivo in the form.
        if (form.esFijo) {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                Campo(
                    valor = form.dispositivoUuid,
                    onChange = { v -> update { it.copy(dispositivoUuid = v) } },
                    label = "UUID del dispositivo",
                    hint = "Este identificador permite vincular la estación a un dispositivo específico.",
                    error = form.dispositivoUuidError,
                    enabled = !bloqueado,
                    icono = AppIcons.qrCode2,
                )
                // The button passes no value of its own, so the UUID field changes only if the
                // caller of onUsarEsteEquipo updates form.dispositivoUuid.
                if (puedeUsarEsteEquipo) {
                    AppTonalButton(
                        onUsarEsteEquipo,
                        enabled = !bloqueado,
                    ) {
                        AppText("Usar este equipo")
                    }
                }
            }
            // Placed outside the inner column, so this field uses the section's wider spacing
            // rather than the small gap between the UUID field and its button.
            Campo(
                valor = form.nombreDispositivo,
                onChange = { v -> update { it.copy(nombreDispositivo = v) } },
                label = "Nombre del dispositivo",
                hint = "Ejemplo: Tablet Caja 1, POS Mostrador.",
                error = form.nombreDispositivoError,
                enabled = !bloqueado,
                icono = AppIcons.computer,
            )
        }
    }
}

/**
 * Builds the payment-method section: cash is always on and is tied to a cash source, while card
 * and transfer each have a switch and a bank-source selector that appears only when the method is
 * on.
 */
@Composable
private fun MetodosCobro(
    state: CajasFisicasUiState,
    esEdicion: Boolean,
    bloqueado: Boolean,
    update: ((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val form = state.form
    // Card and transfer both depend on this one flag and share the same fuentesBanco list, so with
    // no bank sources both switches are disabled and both show the SinCuenta message.
    val hayBancos = state.fuentesBanco.isNotEmpty()

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(text = "Métodos de cobro permitidos", style = ty.titleMedium, color = cs.onSurface)
            AppText(
                text = if (esEdicion)
                    "Activa o desactiva los métodos de pago. Al desactivar uno se desvincula su fuente asociada."
                else
                    "Selecciona los métodos de pago que podrán utilizarse en esta estación.",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant
            )
        }

        // ── Efectivo (siempre activo, ligado a la caja operativa) ───────────
        MetodoPago(label = "Efectivo", activo = true, enabled = false, onChange = {})
        // The cash selector appears only when there are cash sources; with an empty list nothing
        // is drawn here, and so fuenteEfectivoError has no place to show either.
        if (state.fuentesEfectivo.isNotEmpty()) {
            SelectorFuente(
                label = "Caja operativa",
                seleccionada = form.fuenteEfectivoId,
                fuentes = state.fuentesEfectivo,
                error = form.fuenteEfectivoError,
                enabled = !bloqueado,
                onElegir = { id -> onFuenteEfectivoElegida(update, id) }
            )
        }

        // ── Tarjeta ──────────────────────────────────────────────────────────
        AppDivider()
        // Flipping the switch changes only permiteTarjeta; fuenteTarjetaId and fuenteTarjetaError
        // stay as they are, so turning the method back on shows the source that was chosen before.
        MetodoPago(
            label = "Tarjeta",
            activo = form.permiteTarjeta,
            enabled = hayBancos && !bloqueado,
            onChange = { update { it.copy(permiteTarjeta = !it.permiteTarjeta) } }
        )
        // Without bank accounts the switch is disabled but still shows form.permiteTarjeta, and
        // the message takes the place of the selector.
        if (!hayBancos) {
            SinCuenta("tarjeta")
        } else if (form.permiteTarjeta) {
            SelectorFuente(
                label = "Cuenta bancaria para tarjeta",
                seleccionada = form.fuenteTarjetaId,
                fuentes = state.fuentesBanco,
                error = form.fuenteTarjetaError,
                enabled = !bloqueado,
                onElegir = { id -> onFuenteTarjetaElegida(update, id) }
            )
        }

        // ── Transferencia ───────────────────────────────────────────────────
        AppDivider()
        // Same pattern as card: the switch flips only permiteTransferencia and leaves
        // fuenteTransferenciaId untouched.
        MetodoPago(
            label = "Transferencia",
            activo = form.permiteTransferencia,
            enabled = hayBancos && !bloqueado,
            onChange = { update { it.copy(permiteTransferencia = !it.permiteTransferencia) } }
        )
        if (!hayBancos) {
            SinCuenta("transferencia")
        } else if (form.permiteTransferencia) {
            // Uses the same bank list as the card selector, so one account can be chosen for both
            // methods.
            SelectorFuente(
                label = "Cuenta bancaria para transferencia",
                seleccionada = form.fuenteTransferenciaId,
                fuentes = state.fuentesBanco,
                error = form.fuenteTransferenciaError,
                enabled = !bloqueado,
                onElegir = { id -> onFuenteTransferenciaElegida(update, id) }
            )
        }
    }
}

/**
 * A single switch row for one payment method; the new checked value is discarded, and onChange
 * toggles the flag from the current form state, so the switch always shows activo as the form
 * holds it.
 */
@Composable
private fun MetodoPago(label: String, activo: Boolean, enabled: Boolean, onChange: () -> Unit) {
    // Un método deshabilitado e inactivo se muestra atenuado.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
    ) {
        AppSwitch(checked = activo, onCheckedChange = { onChange() }, enabled = enabled)
        // Cash is passed as enabled false but activo true, so it is not dimmed and keeps full
        // opacity even though it cannot be toggled.
        AppText(
            text = label,
            style = AppTheme.typography.bodyMedium,
            color = AppTheme.colorScheme.onSurface,
            modifier = if (!enabled && !activo) Modifier.alpha(0.5f) else Modifier,
        )
    }
}

/**
 * Hint shown in place of a bank selector; the method name is inserted into the sentence, so
 * "tarjeta" produces "...para cobrar con tarjeta. Créala en Fuentes de dinero."
 */
@Composable
private fun SinCuenta(metodo: String) {
    AppText(
        text = "Necesitas una cuenta bancaria para cobrar con $metodo. " + "Créala en Fuentes de dinero.",
        style = AppTheme.typography.labelSmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

// Dropdown selector for a funding source; shows the error text below it when present.
@Composable
private fun SelectorFuente(
    label: String,
    seleccionada: Long?,
    fuentes: List<FuenteDineroComboResponse>,
    error: String?,
    enabled: Boolean,
    onElegir: (Long) -> Unit
) {
    // Looks up the selected id in the list; the result is null both when nothing is selected and
    // when the stored id is not among the given sources.
    val actual = fuentes.firstOrNull { it.id == seleccionada }
    // Display text for the closed field, for example "Caja principal (CAJA_PRINCIPAL)"; when no
    // source matches, the field shows "Seleccionar..." instead.
    val texto = actual?.let { "${it.nombre} (${it.codigo})" }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The menu labels use the name, two spaces and then the code without parentheses, for
        // example "Banco Industrial  BANCO_BI"; vacio is true when no source matches, which draws
        // the placeholder text in the muted color.
        CampoDesplegable(
            label = label, valor = texto ?: "Seleccionar...", icono = AppIcons.accountBalance,
            error = error != null, enabled = enabled,
            opciones = fuentes.map { AppMenuOption(label = "${it.nombre}  ${it.codigo}", onClick = { onElegir(it.id) }, selected = it.id == seleccionada) },
            vacio = texto == null
        )
        // The error text is drawn below the dropdown, while CampoDesplegable only turns its label
        // and border red.
        error?.let { AppText(text = it, color = AppTheme.colorScheme.error, style = AppTheme.typography.labelSmall) }
    }
}

/**
 * Wraps AppTextField with an optional leading icon and full width, and routes the error text into
 * the placeholder.
 */
@Composable
private fun Campo(
    valor: String,
    onChange: (String) -> Unit,
    label: String,
    hint: String,
    error: String? = null,
    enabled: Boolean,
    icono: ImageVector? = null,
    modifier: Modifier = Modifier
) {
    // Remains null when no icon is given, so AppTextField then receives no leading-icon slot at
    // all rather than an empty one.
    val leadingIcon = icono?.let { ic ->
        @Composable {
            Icon(
                imageVector = ic, contentDescription = null,
                tint = AppTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(Dimens.iconSizeMedium)
            )
        }
    }
    // When an error is set, its text takes the place of the hint as the placeholder, so a field in
    // error shows only the error message there and never both.
    AppTextField(
        value = valor,
        onValueChange = onChange,
        label = label,
        placeholder = error ?: hint,
        isError = error != null,
        enabled = enabled,
        leadingIcon = leadingIcon,
        modifier = modifier.fillMaxWidth()
    )
}

@Composable
private fun Nota(
    texto: String,
    fondo: Color = AppTheme.colorScheme.secondaryContainer.copy(alpha = 0.35f),
    color: Color = AppTheme.colorScheme.onSecondaryContainer,
) {
    // Clip comes before background so the fill follows the rounded shape, and padding comes after
    // background so the padding is drawn inside the colored area.
    AppText(
        text = texto,
        style = AppTheme.typography.bodySmall,
        color = color,
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(fondo)
            .padding(Dimens.spaceLarge),
    )
}

/**
 * Bloque de aviso con icono + título + líneas de apoyo.
 */
@Composable
private fun AvisoBloque(
    icono: ImageVector,
    titulo: String,
    textos: List<String>,
    fondo: Color,
    color: Color,
) {
    // Uses the same clip, background and padding order as Nota, so the colored box is rounded and
    // the padding falls inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(fondo)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            AppIcon(
                imageVector = icono,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = color,
            )
            AppText(
                text = titulo,
                style = AppTheme.typography.titleSmall,
                color = color,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // La primera línea va con el color pleno; las siguientes, atenuadas.
        textos.forEachIndexed { i, t ->
            AppText(
                text = t,
                style = AppTheme.typography.bodySmall,
                color = if (i == 0) color else color.copy(alpha = 0.85f),
            )
        }
    }
}

// Dropdown field: a label, a bordered box that opens a menu of options, and a trailing arrow icon.
@Composable
private fun CampoDesplegable(
    label: String,
    valor: String,
    icono: ImageVector?,
    error: Boolean,
    enabled: Boolean,
    opciones: List<AppMenuOption>,
    vacio: Boolean = false
) {
    val colors = AppTheme.colorScheme
    // Each dropdown instance keeps its own open flag, which is set to true by a click on the field
    // and set to false by the menu's onDismiss.
    val abierto = remember { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The label turns red when error is true, and the border of the box does the same.
        AppText(
            text = label,
            style = AppTheme.typography.labelLarge,
            color = if (error) colors.error else colors.onSurface
        )

        Box {
            // The clickable, hover and pointer modifiers all follow enabled, so a disabled field
            // neither opens nor reacts to the mouse; the clip comes before the background and
            // border so both follow the small rounded shape.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(colors.surface)
                    .border(
                        width = Dimens.borderWidth,
                        color = if (error) colors.error else appDividerColor,
                        shape = AppTheme.shapes.small
                    )
                    .appHover(enabled = enabled)
                    .desktopPointer(enabled = enabled)
                    .clickable(enabled = enabled) { abierto.value = true }
                    .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is optional: SelectorFuente passes the account icon, while the mode
                // selector passes null and therefore shows only text.
                icono?.let {
                    AppIcon(
                        imageVector = it,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.smallIconSize),
                        tint = colors.onSurfaceVariant
                    )
                }
                // Weight 1f, a single line and ellipsis let a long value be cut short so that the
                // arrow icon stays visible at the end of the row.
                AppText(
                    text = valor,
                    modifier = Modifier.weight(1f),
                    color = if (vacio) colors.onSurfaceVariant else colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.bodyMedium
                )
                AppIcon(
                    imageVector = AppIcons.expandMore,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = colors.onSurfaceVariant
                )
            }

            // The menu sits in the same Box as the field row and receives the option list as built
            // by the caller, including each option's own onClick.
            AppDropdownMenu(
                expanded = abierto.value,
                onDismiss = { abierto.value = false },
                options = opciones
            )
        }
    }
}

// Choosing a source also clears the error shown for that source.
private fun onFuenteEfectivoElegida(update: ((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit, id: Long) {
    update { it.copy(fuenteEfectivoId = id, fuenteEfectivoError = null) }
}

// Turning a method off drops its source; turning it on keeps the one already chosen.
private fun togglePermiteTarjeta(update: ((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit) {
    // Reads permiteTarjeta before flipping it; for example, true with fuenteTarjetaId 2 becomes
    // false with a null source, while false with id 2 becomes true and keeps 2, and the error is
    // cleared in both cases.
    update {
        it.copy(
            permiteTarjeta = !it.permiteTarjeta,
            fuenteTarjetaId = if (it.permiteTarjeta) null else it.fuenteTarjetaId,
            fuenteTarjetaError = null,
        )
    }
}

/**
 * Writes the chosen bank id for card and clears its error in the same copy, so the red state
 * disappears as soon as a source is picked.
 */
private fun onFuenteTarjetaElegida(update: ((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit, id: Long) {
    update { it.copy(fuenteTarjetaId = id, fuenteTarjetaError = null) }
}

/**
 * Same rule as for card: on true with fuenteTransferenciaId 1, the method turns off and the source
 * becomes null; on false, the source is kept, and fuenteTransferenciaError is always cleared.
 */
private fun togglePermiteTransferencia(update: ((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit) {
    update {
        it.copy(
            permiteTransferencia = !it.permiteTransferencia,
            fuenteTransferenciaId = if (it.permiteTransferencia) null else it.fuenteTransferenciaId,
            fuenteTransferenciaError = null,
        )
    }
}

/**
 * Writes the chosen bank id for transfer and clears its error in one update, in the same way as
 * the card version.
 */
private fun onFuenteTransferenciaElegida(update: ((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit, id: Long) {
    update { it.copy(fuenteTransferenciaId = id, fuenteTransferenciaError = null) }
}

// The switch only signals a toggle; its new value is not used.
private fun onMetodoPagoCheckedChange(onChange: () -> Unit, checked: Boolean) {
    onChange()
}

/**
 * A decorative field icon in the muted onSurfaceVariant tint with no content description, drawn at
 * AppIcon's own default size.
 */
@Composable
private fun CampoIcono(icono: ImageVector) {
    AppIcon(
        imageVector = icono,
        contentDescription = null,
        tint = AppTheme.colorScheme.onSurfaceVariant,
    )
}

// Content of the device-replacement warning dialog.
@Composable
private fun ReemplazarDispositivoDialogContent(
    cs: ColorScheme,
    ty: Typography,
    onCancelar: () -> Unit,
    onConfirmar: () -> Unit
) {
    // Lays out the dialog body with a red warning header, a highlighted main message, a bulleted
    // list of reasons and the action row; the colors and typography come from the caller rather
    // than from AppTheme.
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            AppIcon(
                imageVector = AppIcons.warning,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = cs.error
            )
            AppText(
                text = "Advertencia: reemplazo de dispositivo",
                color = cs.error,
                fontWeight = FontWeight.Bold,
                style = ty.titleLarge
            )
        }
        // Caja destacada con el mensaje principal
        AppText(
            text = "El dispositivo actualmente vinculado a esta estación quedará " +
                   "completamente inoperable para cualquier operación.",
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.errorContainer)
                .padding(Dimens.spaceLarge),
            color = cs.onErrorContainer,
            fontWeight = FontWeight.SemiBold,
            style = ty.bodyMedium
        )
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(
                text = "Este proceso está pensado para situaciones donde el dispositivo anterior fue:",
                color = cs.onSurface,
                style = ty.bodyMedium
            )
            // Each reason is drawn as its own text line, prefixed with "• " and indented by
            // spaceMedium to sit under the lead-in sentence.
            listOf("Robado o extraviado", "Dañado o averiado", "Reemplazado definitivamente")
                .forEach { item ->
                    AppText(
                        text = "• $item",
                        modifier = Modifier.padding(start = Dimens.spaceMedium),
                        color = cs.onSurface,
                        style = ty.bodyMedium
                    )
                }
        }
        AppText(
            text = "Al confirmar, este equipo será el único autorizado para operar esta estación.",
            color = cs.onSurfaceVariant,
            style = ty.bodySmall
        )
        // Holds no state of its own: Cancelar only calls onCancelar and the destructive button
        // only calls onConfirmar, so closing the dialog and applying the change happen in the
        // caller's callbacks.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppTextButton(onClick = onCancelar) {
                AppText(text = "Cancelar")
            }
            AppButton(
                onClick = onConfirmar,
                isDestructive = true
            ) {
                AppText(text = "Reemplazar equipo")
            }
        }
    }
}
