/*
 * Renders the form for recording a money movement (income, expense, transfer or adjustment) on the
 * currently selected money source, using only the values in FuentesUiState. The panel keeps no
 * form data of its own. Every edit goes back through callbacks.onUpdate as a copy of
 * state.movimientoForm, and the caller recomposes it with the new state. From the state it works
 * out the source detail, the possible transfer destinations and an insufficient-balance flag,
 * which together control validation text and whether registering is allowed. CampoDesplegable and
 * opcionesDestino build the dropdown selectors, and the description is cut to 255 characters on
 * every change.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// Panel para registrar un movimiento sobre la fuente de dinero seleccionada.
@Composable
fun MovimientoFormPanel(
    state: FuentesUiState,
    callbacks: MovimientoFormCallbacks,
    puedeTipo: (TipoMovimientoForm) -> Boolean,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // form is re-read on each recomposition, so whatever the callbacks write through update
    // appears here on the next pass.
    val form = state.movimientoForm
    val update = callbacks.onUpdate
    // While a submit is running, this flag disables every input, the back and cancel actions, the
    // refresh button and Registrar, so the form cannot change mid-request.
    val guardando = state.isSubmittingMovimiento

    // El detalle sólo vale si corresponde a la fuente seleccionada.
    val detalle = state.detalle?.takeIf { state.selectedId != null && it.id == state.selectedId }
    // Destinos = otras fuentes de la lista; se excluye la de origen por id.
    val destinos = state.items.filter { it.id != state.selectedId }
    // Aritmética de saldo en centavos enteros.
    val saldoCents = detalle?.saldoActual?.aCentavos() ?: 0L
    // An empty amount (null) counts as zero, so an empty field never triggers the
    // insufficient-balance state.
    val montoCents = form.montoCents ?: 0L
    // The check runs only for types whose reduceSaldo is true, and it uses a strict comparison in
    // whole cents. Example: a balance of 100.00 gives 10000 cents; an amount of 10050 is flagged,
    // but exactly 10000 is not. When detalle is null, saldoCents is 0, so any positive amount on a
    // reducing type is flagged. The flag turns the money field red, replaces its help text with
    // the available balance and blocks both Registrar and the shortcut.
    val saldoInsuficiente =
        form.tipo.reduceSaldo && montoCents > 0L && montoCents > saldoCents

    // Enfoca el monto al entrar, para escribir el importe sin tener que hacer clic.
    val enfoqueMonto = remember { FocusRequester() }
    // Keyed on Unit, this runs once when the panel enters composition, not on every recomposition.
    // runCatching absorbs any exception from requestFocus, so a failed focus request does not
    // break the panel.
    LaunchedEffect(Unit) { runCatching { enfoqueMonto.requestFocus() } }

    // Atajo Ctrl/Cmd+S = Registrar (no registra si el saldo es insuficiente).
    Column(
        modifier
            .onPreviewKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown &&
                    e.key == Key.S &&
                    (e.isCtrlPressed || e.isMetaPressed)
                ) {
                    // The shortcut checks only saldoInsuficiente, not guardando, isDetalleLoading
                    // or whether detalle is present as the Registrar button does.
                    if (!saldoInsuficiente) callbacks.onRegistrar()
                    // Returning true consumes Ctrl/Cmd+S even when nothing is registered, so the
                    // key press never reaches the focused text field.
                    true
                } else false
            },
    ) {
        // ── HEADER ─────────────────────────────────────────────────────────────
        Row(
            Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceMedium,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceLarge,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.Top,
        ) {
            AppTooltip("Volver (Esc)") {
                // Back is disabled during a submit so the user cannot leave while the request is
                // in flight.
                AppIconButton(onClick = callbacks.onVolver, enabled = !guardando) {
                    AppIcon(AppIcons.arrowBack, "Atrás", tint = cs.onSurface)
                }
            }
            // weight(1f) gives the title block all the width left between the back button and the
            // refresh button, so long text wraps instead of pushing the refresh button off screen.
            Column(
                Modifier.weight(1f).padding(top = 4.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                AppText(
                    "Nuevo movimiento",
                    color = cs.onSurface,
                    style = ty.titleLarge,
                    fontWeight = FontWeight.Bold,
                )
                AppText(
                    "Registra un ingreso, egreso, transferencia o ajuste sobre la fuente de " +
                        "dinero seleccionada.",
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
            }
            // Refresca el saldo de la fuente; se deshabilita mientras refresca o registra.
            AppToolbarButton(
                icon = AppIcons.refresh,
                description = "Actualizar saldo",
                onClick = callbacks.onRecargarSaldo,
                enabled = !state.isDetalleLoading && !guardando,
            )
        }

        // Tira de progreso mientras el saldo se refresca.
        if (state.isDetalleLoading) {
            // The strip appears under the header while the balance refreshes. Registrar stays
            // disabled for that time, but the form fields remain editable.
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }

        // ── CUERPO (scroll) ────────────────────────────────────────────────────
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        ) {
            // ── error del registro ---------------------------------------------
            state.movimientoError?.let { ErrorGuardado(it) }

            // ── Fuente actual (desde el detalle) --------------------------------
            if (detalle == null) {
                // The placeholder also appears when the loaded detail belongs to another source,
                // because takeIf above discards a detail whose id differs from selectedId.
                ShimmerBlock(60.dp)
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    // The field is display-only: onValueChange ignores input, readOnly is set and
                    // limpiable is false, so there is no clear action. A null balance is shown as
                    // zero.
                    AppTextField(
                        value = "${detalle.nombre} - ${(detalle.saldoActual ?: Decimal.ZERO).formatCurrencyWithSymbol()}",
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth(),
                        label = "Fuente actual",
                        supportingText = "Pulsa Actualizar saldo para actualizar el saldo de esta fuente. " +
                            "Los datos del movimiento se conservan.",
                        leadingIcon = {
                            AppIcon(AppIcons.accountBalanceWallet, null, tint = cs.onSurfaceVariant)
                        },
                        readOnly = true,
                        limpiable = false,
                    )
                }
            }

            // ── Tipo de movimiento ---------------------------------------------
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // Every TipoMovimientoForm entry is listed. Types for which puedeTipo returns
                // false stay visible but are disabled and show a lock icon. Choosing a type copies
                // only tipo, so the amount, description and any chosen destination are kept when
                // switching types.
                CampoDesplegable(
                    label = "Tipo de movimiento",
                    valor = form.tipo.etiqueta,
                    icono = AppIcons.swapHoriz,
                    error = false,
                    enabled = !guardando,
                    opciones = TipoMovimientoForm.entries.map { tipo ->
                        val permitido = puedeTipo(tipo)
                        // selected marks the option that matches the current form type.
                        AppMenuOption(
                            label = tipo.etiqueta,
                            onClick = { update { it.copy(tipo = tipo) } },
                            selected = tipo == form.tipo,
                            enabled = permitido,
                            trailingIcon = if (permitido) null else AppIcons.lock,
                        )
                    },
                )
                // Ayuda del tipo elegido, sobre un tinte secundario.
                AppText(
                    form.tipo.ayuda,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.large)
                        .background(cs.secondaryContainer.copy(alpha = 0.35f))
                        .padding(10.dp),
                    color = cs.onSecondaryContainer,
                    style = ty.bodySmall,
                )
            }

            // ── Monto ------------------------------------------------------------
            // Avisa si el monto supera el saldo disponible en los tipos que reducen saldo.
            AppMoneyField(
                cents = form.montoCents,
                onCentsChange = { cents ->
                    update { it.copy(montoCents = cents) }
                },
                label = "Monto *",
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(enfoqueMonto),
                enabled = !guardando,
                isError = form.montoError != null || saldoInsuficiente,
                supportingText = form.montoError
                    ?: if (saldoInsuficiente) {
                        "Saldo insuficiente. Disponible: " +
                            (detalle?.saldoActual ?: Decimal.ZERO).formatCurrencyWithSymbol()
                    } else {
                        "Ingresa el monto exacto de la operación en quetzales."
                    },
                clearBehavior = ClearBehavior.SET_NULL,
                textAlign = TextAlign.End,
            )

            // ── Fuente destino (sólo transferencia) --------------------------
            if (form.tipo == TipoMovimientoForm.TRANSFERENCIA) {
                // This block only appears for transfers. A destination chosen earlier stays in the
                // form after switching to another type; it is just no longer shown.
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    // When no destination name is set, the field shows a placeholder and vacio
                    // greys it out. The options come from destinos, meaning every listed source
                    // except the selected one.
                    CampoDesplegable(
                        label = "Fuente destino *",
                        valor = form.nombreFuenteDestino.ifBlank { "Selecciona una fuente" },
                        icono = AppIcons.arrowForward,
                        error = form.fuenteDestinoError != null,
                        enabled = !guardando,
                        opciones = opcionesDestino(destinos, form.fuenteDestinoId) { f ->
                            update { it.copy(fuenteDestinoId = f.id, nombreFuenteDestino = f.nombre) }
                        },
                        vacio = form.nombreFuenteDestino.isBlank(),
                    )
                    // A destination error replaces the help text and uses the error color,
                    // matching the red label and border that error = true gives the selector.
                    AppText(
                        text = form.fuenteDestinoError
                            ?: "Selecciona la fuente que recibirá los fondos. " +
                                "El monto se descontará de la fuente actual.",
                        color = if (form.fuenteDestinoError != null) cs.error
                        else cs.onSurfaceVariant,
                        style = ty.bodySmall,
                    )
                }
            }

            // ── Descripción ---------------------------------------------------
            // Obligatoria u opcional según el tipo; se recorta a 255 caracteres.
            AppTextField(
                value = form.descripcion,
                onValueChange = { update { f -> f.copy(descripcion = it.take(255)) } },
                modifier = Modifier.fillMaxWidth(),
                label = if (form.descripcionObligatoria) "Descripción *" else "Descripción (opcional)",
                supportingText = form.descripcionError ?: if (form.tipo == TipoMovimientoForm.SALDO_INICIAL) {
                    "Si se deja vacío se registrará como \"Saldo inicial\"."
                } else {
                    "Agrega una referencia o nota que identifique este movimiento. " +
                        "Útil para auditorías o consultas futuras."
                },
                leadingIcon = { AppIcon(AppIcons.notes, null, tint = cs.onSurfaceVariant) },
                enabled = !guardando,
                isError = form.descripcionError != null,
                singleLine = false,
                minLines = 2,
                maxLines = 4,
            )
        }

        // ── FOOTER: Cancelar + Registrar ───────────────────────────────────────
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel uses the same onVolver callback as the back arrow in the header.
            AppTextButton(onClick = callbacks.onVolver, enabled = !guardando) {
                AppText("Cancelar")
            }
            // All four conditions must hold. Example: if a balance refresh is running, or the
            // detail is still null, Registrar stays disabled even with a valid amount and
            // description.
            AppButton(
                onClick = callbacks.onRegistrar,
                enabled = !guardando && !saldoInsuficiente &&
                    !state.isDetalleLoading && detalle != null,
            ) {
                // While saving, a small spinner and a spacer are placed before the label inside
                // the already disabled button.
                if (guardando) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = cs.onPrimary,
                        strokeWidth = Dimens.progressStroke,
                    )
                    // The spacer keeps a fixed gap between the spinner and the label text.
                    Spacer(Modifier.width(Dimens.spaceMedium))
                }
                AppText("Registrar")
            }
        }
    }
}

// Opciones del desplegable de fuente destino (sólo transferencia). Cada etiqueta
// muestra "nombre  saldo" para que el usuario distinga fuentes con el mismo nombre,
// y se marca la elegida.
private fun opcionesDestino(
    destinos: List<FuenteDineroComboResponse>,
    elegido: Long?,
    onElegir: (FuenteDineroComboResponse) -> Unit,
): List<AppMenuOption> =
    if (destinos.isEmpty()) {
        // An empty destination list yields one disabled option, so the menu opens with an
        // explanation instead of being blank.
        listOf(AppMenuOption(label = "No hay otras fuentes disponibles", onClick = {}, enabled = false))
    } else {
        // Options keep the order of destinos. Each label joins the name and formatted balance with
        // two spaces, with a null balance shown as zero. An option is marked selected only when
        // elegido is not null and equals its id.
        destinos.map { f ->
            AppMenuOption(
                label = "${f.nombre}  ${(f.saldoActual ?: Decimal.ZERO).formatCurrencyWithSymbol()}",
                onClick = { onElegir(f) },
                selected = elegido != null && f.id == elegido,
            )
        }
    }

// Campo de selección de solo lectura con desplegable. El menú se ancla al campo;
// el valor se muestra en gris cuando está vacío.
@Composable
private fun CampoDesplegable(
    label: String,
    valor: String,
    icono: androidx.compose.ui.graphics.vector.ImageVector,
    error: Boolean,
    enabled: Boolean,
    opciones: List<AppMenuOption>,
    vacio: Boolean = false,
) {
    val cs = AppTheme.colorScheme
    // The open state is local to each CampoDesplegable instance and is kept across recompositions.
    // Clicking the row sets it to true, and the menu's onDismiss sets it back to false.
    var abierto by remember { mutableStateOf(false) }
    // La etiqueta va siempre arriba del campo.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The label turns to the error color together with the border, so a validation error is
        // visible above the field as well.
        AppText(
            text = label,
            color = if (error) cs.error else cs.onSurface,
            style = AppTheme.typography.labelLarge,
        )
    // The Box holds the row and the menu together, so AppDropdownMenu is positioned relative to
    // the selector row.
    Box {
        // Selector de solo lectura que abre un desplegable al tocarlo. El borde rojo
        // indica el error de validación.
        val bordeColor = if (error) cs.error else appDividerColor
        // Modifier order matters here. clip comes before background and border so both follow the
        // small shape. The hover, pointer and clickable modifiers come before padding, so the
        // whole row, including its inner padding, reacts to clicks.
        androidx.compose.foundation.layout.Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .background(cs.surface)
                .border(Dimens.borderWidth, bordeColor, AppTheme.shapes.small)
                .appHover(enabled)
                // Muestra la manita con puntero/ratón para marcar que se puede hacer clic.
                .desktopPointer(enabled)
                .clickable(enabled = enabled) { abierto = true }
                .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A caller-supplied icon, decorative only (no content description), sized to
            // smallIconSize like the trailing arrow.
            AppIcon(
                icono,
                null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.onSurfaceVariant,
            )
            // weight(1f) lets the value fill the space between the two icons. A single line with
            // an ellipsis keeps long source names from making the row taller.
            AppText(
                text = valor,
                modifier = Modifier.weight(1f),
                color = if (vacio) cs.onSurfaceVariant else cs.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.bodyMedium,
            )
            // The expand arrow is decorative and has no content description.
            AppIcon(
                AppIcons.expandMore,
                null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.onSurfaceVariant,
            )
        }
        // The options are passed exactly as the caller built them; disabled and selected entries
        // come from each AppMenuOption.
        AppDropdownMenu(
            expanded = abierto,
            onDismiss = { abierto = false },
            options = opciones,
        )
    }
    }
}

/**
 * The preview fixes selectedId to 1 and passes no detail or items, so those take the state's
 * defaults. puedeTipo returns true, so every type appears enabled.
 */
@Preview(name = "Nuevo movimiento", widthDp = 540, heightDp = 860)
@Composable
private fun MovimientoFormPreview() {
    TiendaAppSaaSTheme {
        Surface(Modifier.fillMaxSize(), color = AppTheme.colorScheme.background) {
            // All callbacks are no-ops, so edits in the preview do nothing and the form stays at
            // its initial values.
            MovimientoFormPanel(
                state = FuentesUiState(
                    selectedId = 1L,
                    isDetalleLoading = false,
                    isSubmittingMovimiento = false,
                ),
                callbacks = MovimientoFormCallbacks(
                    onVolver = {},
                    onRecargarSaldo = {},
                    onUpdate = {},
                    onRegistrar = {},
                ),
                puedeTipo = { true },
                modifier = Modifier.width(540.dp),
            )
        }
    }
}
