package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.model.CajaFisicaPanelMode
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

private val fuentesPreview = listOf(
    FuenteDineroComboResponse(
        id = 1L,
        codigo = "CAJA_PRINCIPAL",
        nombre = "Caja principal",
        tipo = "CAJA_OPERATIVA",
        activo = true
    ),
    FuenteDineroComboResponse(
        id = 2L,
        codigo = "BANCO_BI",
        nombre = "Banco Industrial",
        tipo = "BANCO",
        activo = true
    )
)

/**
 * Side panel to create or edit an estación de cobro. The header and footer stay fixed, and the
 * middle area switches between a loading placeholder, a load error and the scrollable form.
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
    val esEdicion = state.panelMode == CajaFisicaPanelMode.EDITAR
    // While submitting, fields, close, cancel and save are all disabled, so the form cannot change
    // mid-save.
    val bloqueado = state.isSubmitting
    val update = callbacks.onUpdate
    // Remembered so the same requester survives recomposition. Attaching a new instance each time
    // would lose the focus request.
    val focusPrincipal = remember { FocusRequester() }

    // Cuando el contenido está listo, el cursor entra solo al primer campo editable
    // (el código solo si se puede editar; si no, el nombre).
    val cargando = state.isLoadingEdicion || state.isLoadingFuentes
    // Keyed on the loading flag, so this runs on first composition and again each time loading
    // flips. Focus is requested only once loading is false.
    LaunchedEffect(cargando) {
        if (!cargando) {
            // When edicionError is set, the error view replaces the form, so no field holds
            // focusPrincipal. requestFocus on an unattached requester throws, and runCatching
            // keeps that from crashing the panel.
            runCatching { focusPrincipal.requestFocus() }
        }
    }

    Column(
        modifier = modifier.onPreviewKeyEvent { evento ->
            if (evento.type == KeyEventType.KeyDown &&
                evento.key == Key.S && (evento.isCtrlPressed || evento.isMetaPressed)
            ) {
                // Ctrl+S, or Cmd+S on Mac, saves from anywhere in the panel. The preview pass sees
                // the key before the focused text field does. Returning true consumes it so the
                // field never receives it. Only KeyDown counts, so one press saves once.
                callbacks.onGuardar(); true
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
            // weight(1f) lets long titles wrap without pushing the close button out of the row.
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
            // Order matters: loading wins over error, so an error shows only after loading ends.
            // Each branch takes weight(1f) so header and footer keep their height and the body
            // fills the rest.
            cargando -> Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
            ) {
                // Placeholder heights only roughly match the sections that will load.
                ShimmerBlock(height = 60.dp)
                ShimmerBlock(height = 220.dp)
                ShimmerBlock(height = 180.dp)
            }

            state.edicionError != null -> ErrorStateView(
                error = state.edicionError,
                onRetry = callbacks.onReintentar,
                modifier = Modifier.weight(1f).fillMaxWidth()
            )

            else -> Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)
            ) {
                // Save errors appear above the fields. A load error (edicionError) instead
                // replaces the whole body.
                state.formError?.let { ErrorGuardado(it) }

                Nota(
                    if (esEdicion)
                        "Solo se permite editar el nombre, ubicación, modo de dispositivo y métodos de cobro. El código queda fijo."
                    else
                        "Cada estación puede representar una caja registradora, computadora de ventas o terminal POS utilizada por un cajero."
                )

                // ── 1. Identificación ───────────────────────────────
                if (esEdicion) {
                    // In edit mode the code is shown but cannot change. onValueChange ignores
                    // input, and this field takes no focus requester.
                    AppTextField(
                        value = form.codigo,
                        onValueChange = {},
                        label = "Código interno",
                        supportingText = "El código interno no puede modificarse después de crear la estación.",
                        readOnly = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                } else {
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

                // Extra space so the last section does not sit flush against the fixed footer when
                // scrolled to the end.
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
            // Saving needs the edit data and fuentes loaded without an edit error. A formError
            // does not disable it, so the user can correct the form and save again.
            AppButton(
                onClick = callbacks.onGuardar,
                enabled = !bloqueado && !cargando && state.edicionError == null
            ) {
                // The spinner appears next to the label, not in its place, so the button keeps its
                // text while saving.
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
