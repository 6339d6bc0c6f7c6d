package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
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
import com.gartadex.TiendaAppSaaS.feature.bodega.model.BodegaPanelMode
import com.gartadex.TiendaAppSaaS.feature.bodega.model.TipoBodega
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
fun BodegaFormPanel(
    state: BodegasUiState,
    callbacks: BodegaFormCallbacks,
    modifier: Modifier = Modifier,
) {
    val colorScheme = AppTheme.colorScheme
    val tipografia = AppTheme.typography
    val form = state.form
    val esEdicion = state.panelMode == BodegaPanelMode.EDITAR
    val bloqueado = state.isSubmitting

    val onUpdate = callbacks.onUpdate
    // Remembered so the same requester stays attached to the first field across recompositions.
    val focoInicial = remember { FocusRequester() }
    // Ctrl+S or Cmd+S saves the form
    val gestorTeclado = remember(callbacks) {
        { evento: KeyEvent ->
            if (evento.type == KeyEventType.KeyDown && evento.key == Key.S &&
                (evento.isCtrlPressed || evento.isMetaPressed)
            ) {
                // Returning true consumes the key event, so the focused text field never receives
                // the "s" keystroke.
                callbacks.onGuardar()
                true
            } else {
                // Any other key falls through to the focused field unchanged.
                false
            }
        }
    }

    // The preview pass runs before the focused child's own key handlers, so the shortcut works
    // while the cursor is inside a text field.
    Column(
        modifier = modifier.onPreviewKeyEvent(gestorTeclado),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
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
            // The weighted text column takes the free width and leaves the close button at the
            // row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                AppText(
                    text = if (esEdicion) "Editar bodega" else "Nueva bodega",
                    style = tipografia.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = colorScheme.onSurface
                )
                AppText(
                    text = "Completa los datos de la bodega. Los campos marcados con * son obligatorios. El resto puede dejarse en blanco y completarse más adelante.",
                    style = tipografia.bodySmall,
                    color = colorScheme.onSurfaceVariant
                )
            }
            AppTooltip("Cerrar (Esc)") {
                tooltipContent(callbacks, bloqueado, colorScheme)
            }
        }

        // The weighted, scrollable middle takes the height left between header and footer, so the
        // action row stays on screen however long the form grows.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            horizontalAlignment = Alignment.Start
        ) {
            // Focus the first field when the panel opens
            LaunchedEffect(esEdicion) {
                // requestFocus throws if the requester is not yet attached to a composable;
                // runCatching drops that failure instead of crashing the panel. Keying on
                // esEdicion repeats the request when the panel switches between creating and
                // editing.
                runCatching { focoInicial.requestFocus() }
            }

            state.formError?.let { mensajeError ->
                ErrorGuardado(mensajeError)
            }

            Seccion(icono = AppIcons.Warehouse, titulo = "Identificación", subtitulo = "Datos básicos de la bodega") {
                identificacionContent(esEdicion, form, focoInicial, bloqueado, onUpdate, colorScheme, tipografia)
            }

            Seccion(icono = AppIcons.Settings, titulo = "Configuración", subtitulo = "Estado y permisos de la bodega") {
                configuracionContent(tipografia, colorScheme, esEdicion, form, bloqueado, onUpdate, this)
            }

            Spacer(Modifier.height(Dimens.spaceMedium))
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both footer buttons are disabled while isSubmitting is true.
            AppTextButton(onClick = callbacks.onCancelar, enabled = !bloqueado) {
                AppText(text = "Cancelar")
            }
            AppButton(onClick = callbacks.onGuardar, enabled = !bloqueado) {
                guardarContent(bloqueado, colorScheme, esEdicion, this)
            }
        }
    }
}

/**
 * As an expression over the enum, this when must cover every TipoBodega, so a new type does not
 * compile until it has a description.
 */
private fun descripcionTipoBodega(tipo: TipoBodega): String = when (tipo) {
    TipoBodega.SALA_VENTAS ->
        "Punto de venta directo. Su stock suma al stock de exhibición del producto y está disponible para registrar ventas."
    TipoBodega.ALMACEN ->
        "Almacenamiento interno. Su stock no suma al exhibición y no permite ventas directas por defecto. Ideal para reserva o distribución interna."
}
