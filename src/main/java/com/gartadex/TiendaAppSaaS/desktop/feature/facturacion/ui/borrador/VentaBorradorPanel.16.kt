package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.TipoVentaChips
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppTicketPaper

/**
 * Body of the draft-sale panel. esModoEdicion switches every field between editable and read-only.
 * puedeDescartar goes to the header and puedeAgregar to the ticket.
 */
@Composable
private fun VentaBorradorContentBody(
    esModoEdicion: Boolean,
    state: VentaBorradorUiState,
    actions: VentaBorradorAcciones,
    puedeDescartar: Boolean,
    puedeAgregar: Boolean,
    cs: ColorScheme,
) {
    // The outer Box exists so the notice overlay can be stacked on top of the whole Column,
    // including the header and footer.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Keyed on all three inputs, so a new handler is built whenever the edit mode, the state
        // or the actions change. Without these keys the handler would keep reading the state
        // captured on first composition.
        val keyHandler = remember(esModoEdicion, state, actions) {
            VentaBorradorKeyHandler(esModoEdicion, state, actions)
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .onKeyEvent(keyHandler),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // HEADER
            BorradorHeader(state, esModoEdicion, puedeDescartar, actions)

            // PROGRESS DE ENVÍO (ENCABEZADO)
            if (state.isSubmittingEncabezado) {
                // Shown in addition to the body, not instead of it, so the form stays visible
                // while the header is being submitted.
                AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            if (state.cargando) {
                // weight(1f) gives the spinner all the height left between the header and the
                // footer, so the footer stays at the bottom while loading.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) { AppCircularProgressIndicator() }
            } else {
                // CUERPO (con scroll)
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // 1. Cliente
                    SeccionCliente(state, esModoEdicion, actions)

                    // 2. Alias para Consumidor Final (nombre de referencia del documento)
                    if (state.esClienteCF) {
                        // Only shown for a Consumidor Final client. It stays visible outside edit
                        // mode but is disabled.
                        AppTextField(
                            value = state.nombreReferencia,
                            onValueChange = actions.onReferencia,
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = "Alias / Nombre para este documento",
                            label = VentaBorradorPanelLambdas.aliasLabel,
                            enabled = esModoEdicion,
                        )
                    }

                    // 3. Tipo venta. Editar → selector (chips); si no, solo lectura.
                    if (esModoEdicion) {
                        // Edit mode gets selectable chips. Otherwise the sale type is only shown
                        // as text.
                        TipoVentaChips(
                            tipoSeleccionado = state.tipoVenta,
                            onSelectTipo = actions.onTipoVenta,
                        )
                    } else {
                        TipoVentaLectura(state.tipoVenta)
                    }

                    // 4. Notas
                    SeccionNotas(
                        observacion = state.observacion,
                        onObservacion = actions.onObservacion,
                        comentario = state.comentario,
                        onComentario = actions.onComentario,
                        esModoEdicion = esModoEdicion,
                    )

                    // 5. Método de pago
                    SeccionMetodoPago(
                        tipoPago = state.tipoPagoSeleccionado,
                        esModoEdicion = esModoEdicion,
                        onMetodo = actions.onMetodo,
                    )

                    // 6. Configuración del borrador (fecha)
                    CfgPanelBorrador(state, esModoEdicion, actions.onFecha)

                    // 7. Dirección de entrega (si aplica)
                    if (state.mostrarDireccion) {
                        AppTextField(
                            value = state.direccionEntrega,
                            onValueChange = actions.onDireccion,
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = "Dirección de entrega",
                            label = VentaBorradorPanelLambdas.direccionLabel,
                            enabled = esModoEdicion,
                        )
                    }

                    // 8. Ticket de productos
                    AppTicketPaper {
                        VentaBorradorTicketContent(
                            state,
                            esModoEdicion,
                            puedeAgregar,
                            actions,
                        )
                    }
                }
            }

            // FOOTER
            BarraInferior(state, esModoEdicion, actions)
        }

        // Aviso: la venta ya fue procesada por otro usuario. El scrim tapa el panel
        // y consume los clics para bloquearlo.
        state.avisoProcesadaPorOtro?.let { mensaje ->
            val bloqueo = remember { MutableInteractionSource() }
            // matchParentSize covers the whole panel without changing how the outer Box is
            // measured. The clickable has no indication and a no-op click, so it swallows pointer
            // clicks before they reach the panel underneath. The remembered empty lambda keeps the
            // same instance across recompositions.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(cs.scrim.copy(alpha = 0.45f))
                    .clickable(
                        interactionSource = bloqueo,
                        indication = null,
                        onClick = remember { {} },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The outer padding keeps the card away from the scrim edges, and widthIn caps it
                // at 320dp. Clip runs before background so the surface colour takes the rounded
                // shape. The inner padding then spaces the content inside the card.
                Column(
                    modifier = Modifier
                        .padding(32.dp)
                        .widthIn(max = 320.dp)
                        .clip(AppTheme.shapes.large)
                        .background(cs.surface)
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // No content description, because the message text below already carries the
                    // meaning.
                    AppIcon(
                        icon = AppIcons.info,
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = cs.primary,
                    )
                    Spacer(Modifier.height(12.dp))
                    AppText(
                        text = mensaje,
                        style = AppTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(6.dp))
                    AppText(
                        text = "Cerrando…",
                        style = AppTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
