package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/**
 * Formulario de creación / edición de fuentes de dinero.
 */
@Composable
fun FuenteFormPanel(
    state: FuentesUiState,
    callbacks: FuenteFormCallbacks,
    modifier: Modifier = Modifier,
) {
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography
    val form = state.form
    // Any mode other than EDITAR counts as creation, so the panel falls back to the creation
    // layout for every other mode.
    val esNuevo = state.panelMode != FuentePanelMode.EDITAR
    // While a save is in progress, inputs, close, cancel and save are all disabled.
    val bloqueado = state.isSubmitting
    val update = callbacks.onUpdate

    val focoNombre = remember { FocusRequester() }
    val focoComision = remember { FocusRequester() }

    // Ctrl+S / Cmd+S guarda el formulario.
    val onPreviewKey = remember(callbacks) {
        { event: KeyEvent ->
            if (
                event.type == KeyEventType.KeyDown &&
                event.key == Key.S &&
                (event.isCtrlPressed || event.isMetaPressed)
            ) {
                // Returning true consumes the key event, so a focused text field does not also
                // receive the S as typed input.
                callbacks.onGuardar()
                true
            } else {
                // Any other key returns false, so typing and other shortcuts still reach the
                // focused child.
                false
            }
        }
    }

    // The preview handler on the root column sees every key event while focus is anywhere inside
    // the panel, before the focused field handles it.
    Column(
        modifier = modifier.onPreviewKeyEvent(onPreviewKey),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Encabezado con botón cerrar ───────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    end = Dimens.spaceMedium,
                    top = Dimens.spaceLarge,
                    bottom = Dimens.spaceLarge,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the titles the remaining width, so the close button stays pinned at
            // the end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                AppText(
                    text = if (esNuevo) "Nueva Fuente de Dinero" else "Editar Fuente de Dinero",
                    style = typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = colorScheme.onSurface,
                )
                AppText(
                    text = (
                        if (esNuevo) {
                            "Configura una fuente financiera que represente el origen o destino del dinero dentro del sistema."
                        } else {
                            "Actualiza la configuración permitida para esta fuente financiera sin modificar su tipo ni su código interno."
                        }
                        ),
                    style = typography.bodySmall,
                    color = colorScheme.onSurfaceVariant,
                )
            }
            AppTooltip(tooltip = "Cerrar (Esc)") {
                // Closing is disabled during a save, so the panel cannot be dismissed mid-submit.
                AppIconButton(
                    onClick = callbacks.onCerrar,
                    enabled = !bloqueado,
                    icon = AppIcons.close,
                )
            }
        }

        // ── Cuerpo scrollable ─────────────────────────────────────────────
        when {
            // Loading is checked before the error, so a previous error is hidden while a reload is
            // in progress.
            state.isLoadingEdicion -> {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    // These placeholders stand in for the form sections while the record being
                    // edited is loading.
                    ShimmerBlock(height = 60.dp)
                    ShimmerBlock(height = 220.dp)
                    ShimmerBlock(height = 120.dp)
                }
            }
            // An edit load error replaces the whole body, and retry is delegated to onReintentar.
            state.edicionError != null -> {
                ErrorStateView(
                    message = state.edicionError,
                    onRetry = callbacks.onReintentar,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                )
            }
            else -> {
                // weight(1f) bounds the body to the height left between header and footer, which
                // verticalScroll needs. It also keeps the footer actions visible when content is
                // long. Padding comes after the scroll, so it is part of the scrolled content.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // En edición el foco inicial va al nombre.
                    LaunchedEffect(esNuevo) {
                        // Focus is only requested in edit mode. Keying the effect on esNuevo makes
                        // it run again if the mode changes while the body is shown.
                        if (!esNuevo) {
                            // requestFocus throws if the requester is not attached to a composed
                            // node, so a failure here is swallowed rather than crashing the panel.
                            runCatching { focoNombre.requestFocus() }
                        }
                    }

                    // Error general del formulario.
                    state.formError?.let { ErrorGuardado(mensaje = it) }

                    // ── Info ──────────────────────────────────────────────
                    AppText(
                        text = (
                            if (esNuevo) {
                                "Las fuentes de dinero permiten registrar de dónde provienen los fondos y hacia dónde se dirigen en las operaciones del sistema."
                            } else {
                                "En edición solo se permiten cambios sobre el nombre, descripción y comportamiento operativo de la fuente."
                            }
                            ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(AppTheme.shapes.large)
                            .background(colorScheme.secondaryContainer.copy(alpha = 0.35f))
                            .padding(Dimens.spaceLarge),
                        style = typography.bodySmall,
                        color = colorScheme.onSecondaryContainer,
                    )

                    // ── Tipo de fuente (readonly en edición) ─────────────
                    Column(
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                            verticalAlignment = Alignment.Bottom,
                        ) {
                            // In edit mode the type is shown as a read-only text field with a
                            // no-op onChange. A null type shows an empty value.
                            if (!esNuevo) {
                                AppTextField(
                                    value = form.tipoFuente?.etiqueta.orEmpty(),
                                    onChange = { },
                                    label = "Tipo de fuente",
                                    modifier = Modifier.weight(1f),
                                    readOnly = true,
                                )
                            } else {
                                // The type can only be chosen when creating. The remembered
                                // callback keeps the same instance as long as update does not
                                // change.
                                CampoTipo(
                                    tipo = form.tipoFuente,
                                    isError = form.tipoFuenteError != null,
                                    enabled = !bloqueado,
                                    modifier = Modifier.weight(1f),
                                    onChange = remember(update) {
                                        { tipo ->
                                            update {
                                                // Choosing a type clears its error, so the message
                                                // goes away as soon as the user picks a value.
                                                copy(tipoFuente = tipo, tipoFuenteError = null)
                                            }
                                        }
                                    },
                                )
                            }

                            // The icon tile is sized to controlHeight, and the row aligns to the
                            // bottom, so the tile lines up with the input box rather than with its
                            // label.
                            Box(
                                modifier = Modifier
                                    .size(Dimens.controlHeight)
                                    .clip(AppTheme.shapes.large)
                                    .background(colorScheme.primaryContainer),
                                contentAlignment = Alignment.Center,
                            ) {
                                AppIcon(
                                    icon = iconoFormulario(form.tipoFuente),
                                    tint = colorScheme.onPrimaryContainer,
                                    modifier = Modifier.size(Dimens.smallIconSize),
                                )
                            }
                        }

                        // The type error text only renders while tipoFuenteError is non-null.
                        form.tipoFuenteError?.let { error ->
                            AppText(
                                text = error,
                                style = typography.bodySmall,
                                color = colorScheme.error,
                            )
                        }

                        // The help text depends on both the mode and the selected type, and a null
                        // type gets a generic message.
                        AppText(
                            text = (
                                if (esNuevo) {
                                    ayudaTipoCreacion(form.tipoFuente)
                                } else {
                                    ayudaTipoEdicion(form.tipoFuente)
                                }
                                ),
                            style = typography.bodySmall,
                            color = colorScheme.onSurfaceVariant,
                        )
                    }

                    // ── Ajustes POS (solo bancos) ─────────────────────────
                    if (form.tipoFuente == TipoFuente.BANCO) {
                        // POS settings only appear for BANCO. Creation wraps them in a group with
                        // a focus requester, and edit uses the standalone field. For other types
                        // nothing is rendered, and the form values are left as they are.
                        if (esNuevo) {
                            Grupo {
                                comisionPosContenido(
                                    form = form,
                                    bloqueado = bloqueado,
                                    update = update,
                                    focoComision = focoComision,
                                )
                            }
                        } else {
                            ComisionPosField(
                                form = form,
                                enabled = !bloqueado,
                                update = update,
                            )
                        }
                    }

                    // ── Código interno ────────────────────────────────────
                    if (esNuevo) {
                        // The code is editable only when creating. In edit mode it is shown
                        // read-only with a no-op onChange.
                        Campo(
                            valor = form.codigo,
                            onChange = remember(update) { { v -> update { copy(codigo = v) } } },
                            label = "Código interno",
                            error = form.codigoError,
                            hint = "Ejemplo: CAJA_PRINCIPAL, BANCO_BI o BOVEDA_GENERAL.",
                            enabled = !bloqueado,
                        )
                    } else {
                        AppTextField(
                            value = form.codigo,
                            onChange = {},
                            label = "Código interno",
                            supportText = "El código interno identifica la fuente dentro del sistema y no puede editarse.",
                            modifier = Modifier.fillMaxWidth(),
                            readOnly = true,
                        )
                    }

                    // ── Nombre visible ────────────────────────────────────
                    Campo(
                        valor = form.nombre,
                        onChange = remember(update) { { v -> update { copy(nombre = v) } } },
                        label = "Nombre visible",
                        error = form.nombreError,
                        hint = "Este nombre aparecerá en reportes, ventas y movimientos financieros.",
                        enabled = !bloqueado,
                        modifier = Modifier.focusRequester(focoNombre),
                    )

                    // ── Descripción ───────────────────────────────────────
                    Campo(
                        valor = form.descripcion,
                        onChange = remember(update) { { v -> update { copy(descripcion = v) } } },
                        label = "Descripción (opcional)",
                        hint = (
                            if (esNuevo) {
                                "Puedes agregar notas adicionales para recordar el uso de esta fuente."
                            } else {
                                "Se pueden agregar notas adicionales para describir mejor el uso de esta fuente."
                            }
                            ),
                        enabled = !bloqueado,
                        singleLine = false,
                    )

                    // ── Grupo de opciones ─────────────────────────────────
                    Grupo {
                        grupoContenido(
                            esNuevo = esNuevo,
                            form = form,
                            bloqueado = bloqueado,
                            update = update,
                            colorScheme = colorScheme,
                        )
                    }

                    // This spacer leaves room below the last group, so it does not sit flush
                    // against the footer when scrolled to the end.
                    Spacer(Modifier.height(Dimens.spaceMedium))
                }
            }
        }

        // ── Pie con acciones ───────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel is separate from close but follows the same rule of being disabled during a
            // save.
            AppTextButton(
                onClick = callbacks.onCancelar,
                enabled = !bloqueado,
            ) {
                AppText(text = "Cancelar")
            }
            // Save stays disabled while submitting, while edit data is loading, and while the edit
            // load has failed, because no valid form is shown in those states.
            AppButton(
                onClick = callbacks.onGuardar,
                enabled = !bloqueado && !state.isLoadingEdicion && state.edicionError == null,
            ) {
                // The button content receives bloqueado so it can reflect the saving state.
                botonGuardarContenido(bloqueado = bloqueado, colorScheme = colorScheme, esNuevo = esNuevo)
            }
        }
    }
}

// ── Helpers de texto e icono ──────────────────────────────────────────────

private fun ayudaTipoCreacion(tipo: TipoFuente?) = when (tipo) {
    // The else branch also covers a null type, prompting the user to pick one before any
    // type-specific text is shown.
    TipoFuente.BOVEDA -> "La bóveda representa dinero almacenado físicamente o fondos de reserva."
    TipoFuente.CAJA_OPERATIVA -> "Las cajas operativas se utilizan para movimientos diarios como ventas o pagos."
    TipoFuente.BANCO -> "Utiliza esta opción cuando el dinero se maneja en una cuenta bancaria."
    else -> "Selecciona el tipo de fuente según el origen o manejo del dinero."
}

/**
 * Every branch states that the type is fixed, which matches the read-only type field shown in edit
 * mode.
 */
private fun ayudaTipoEdicion(tipo: TipoFuente?) = when (tipo) {
    TipoFuente.BOVEDA -> "La bóveda representa dinero resguardado físicamente y su clasificación no puede cambiarse en edición."
    TipoFuente.CAJA_OPERATIVA -> "La caja operativa se usa en movimientos diarios y mantiene su tipo original después de creada."
    TipoFuente.BANCO -> "La fuente pertenece a una cuenta bancaria y su tipo queda fijo luego de ser creada."
    else -> "El tipo de fuente no puede modificarse desde esta pantalla."
}

/**
 * A null type and any type other than BANCO or BOVEDA, including CAJA_OPERATIVA, fall back to the
 * wallet icon.
 */
private fun iconoFormulario(tipo: TipoFuente?) = when (tipo) {
    TipoFuente.BANCO -> AppIcons.accountBalance
    TipoFuente.BOVEDA -> AppIcons.lock
    else -> AppIcons.accountBalanceWallet
}
