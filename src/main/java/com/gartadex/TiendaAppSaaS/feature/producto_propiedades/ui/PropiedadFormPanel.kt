package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.R
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.PropiedadPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLoadingIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconoSelectorDialog

private const val MAX_NOMBRE = 100
private const val MAX_UNIDAD = 50

/**
 * Panel lateral para crear, editar o consultar una propiedad.
 *
 * Reglas:
 *   - Focus inicial al nombre en ALTA: LaunchedEffect con panelMode como key.
 *   - Submit se bloquea con `state.isSubmitting` o mientras carga el detalle en edicion.
 */
@Composable
fun PropiedadFormPanel(
    state: PropiedadesUiState,
    callbacks: PropiedadFormCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val esEdicion = state.panelMode == PropiedadPanelMode.EDITAR
    val form = state.form
    // The spinner shows only in edit mode while the detail loads and the loaded propiedad's id
    // still differs from selectedId. A reload of the already selected item keeps the form visible.
    val cargandoEdicion =
        esEdicion && state.isLoadingDetalle &&
            state.propiedad?.id != state.selectedId
    // Any of these states disables the header, fields and footer. Cancel in the footer is still
    // enabled while the detail loads.
    val bloqueado = state.isSubmitting || cargandoEdicion
    val update = callbacks.onUpdate

    // Editing only requires a non-blank name. Creating relies on form.esValidoCrear.
    val valido = if (esEdicion) form.nombre.isNotBlank() else form.esValidoCrear

    // Estado del selector modal de icono
    var mostrarSelectorIcono by remember { mutableStateOf(false) }

    // It is remembered so the same requester survives recompositions and stays attached to the
    // name field.
    val focoNombre = remember { FocusRequester() }

    // En alta se enfoca el nombre; si el campo aun no esta adjunto, el fallo se ignora
    LaunchedEffect(state.panelMode) {
        // panelMode is the effect key, so the effect restarts on each mode change and reads
        // esEdicion for the new mode.
        if (!esEdicion) {
            runCatching { focoNombre.requestFocus() }
        }
    }

    AppElevatedCard(modifier = modifier) {
        val rootDesc = stringResource(R.string.a11y_producto_propiedades_form_root)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .semantics { contentDescription = rootDesc }
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // ------- Encabezado del panel -------
            PanelEncabezado(
                esEdicion = esEdicion,
                momentoActivo = state.momentoActivo,
                bloqueado = bloqueado,
                onCerrar = callbacks.onCerrarPanel,
            )

            // ------- Estado: cargando detalle -------
            when {
                // The spinner takes the place of the form body. The fixed 180dp box keeps the card
                // from collapsing.
                cargandoEdicion -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(180.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        AppLoadingIndicator()
                    }
                }

                else -> {
                    PanelCuerpoFormulario(
                        esEdicion = esEdicion,
                        form = form,
                        bloqueado = bloqueado,
                        focoNombre = focoNombre,
                        colorScheme = cs,
                        typography = ty,
                        onUpdate = update,
                        onAbrirSelectorIcono = { mostrarSelectorIcono = true },
                    )
                }
            }

            // ------- Pie de accion -------
            PanelAccionesPie(
                esEdicion = esEdicion,
                bloqueado = bloqueado,
                habilitado = valido && !cargandoEdicion,
                cancelarHabilitado = !state.isSubmitting,
                onCancelar = callbacks.onCancelarPanel,
                onGuardar = callbacks.onGuardar,
            )
        }
    }

    // -------------------------------------------------------------------------
    // Selector modal de icono
    // -------------------------------------------------------------------------
    if (mostrarSelectorIcono) {
        // The dialog is drawn outside the card. Choosing an icon writes the key into the form and
        // closes the dialog. A blank name gives a null subtitle.
        IconoSelectorDialog(
            iconoSeleccionado = form.icono,
            onIconoSeleccionado = { clave ->
                update { it.copy(icono = clave) }
                mostrarSelectorIcono = false
            },
            onDismiss = { mostrarSelectorIcono = false },
            titulo = "\u00cdcono de propiedad",
            subtitulo = form.nombre.ifBlank { null },
            badgeLabel = "Especificaciones de producto",
        )
    }
}
